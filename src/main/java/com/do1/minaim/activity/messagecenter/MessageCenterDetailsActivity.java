/*
 * Shows a message-center item in a WebView by loading a relative url extra appended to the user's
 * file server address. Links on that same server stay in the WebView, and other links are handed
 * to the system. The header's right image opens a bottom dialog whose buttons come back through
 * onClick by their numeric ids: forward the matching chat record, copy the full link, or open it
 * in a browser. Page script can also trigger the browser action through the "obj" bridge.
 */
package com.do1.minaim.activity.messagecenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;

/**
 * 消息中心 详情
 */
public class MessageCenterDetailsActivity extends BaseActivity {

    private WebView webView;
    private String url;

    private String orignalUrl; // 原始链接地址
    private String createTime;
    private String userId;
    private String cmdId;
    /**
     * These ids are given to the dialog buttons and matched against v.getId() in onClick, so they
     * must differ from each other and from R.id.rightImage.
     */
    private static final int ID_BROWSER_OPEN = 999001;
    private static final int ID_COPY_LINK = 999002;
    private static final int ID_CANCEL = 999003;
    private static final int ID_SEND_FRIENDS = 999004;

    /** LOGO提示框 */
    private ButtonDialog logoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_center_details);
        // Each missing extra becomes "" rather than null, so the later concatenations with
        // fileServerUrl never produce the text "null".
        url = getIntent().getStringExtra("url") != null ? getIntent()
                .getStringExtra("url") : "";
        Log.d("  =====================" + url);
        orignalUrl = getIntent().getStringExtra("orignalUrl") != null ? getIntent()
                .getStringExtra("orignalUrl") : "";

        createTime = getIntent().getStringExtra("createTime") != null ? getIntent()
                .getStringExtra("createTime") : "";
        userId = getIntent().getStringExtra("userId") != null ? getIntent()
                .getStringExtra("userId") : "";
        cmdId = getIntent().getStringExtra("cmdId") != null ? getIntent()
                .getStringExtra("cmdId") : "";

        // 设置headview
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "",
                "消息详情", R.drawable.message_btn_more, "", null,
                MessageCenterDetailsActivity.this);
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(uservo.fileServerUrl + url);
        // Returning true cancels the WebView's own load in both branches. Same-server links are
        // then loaded explicitly, and others go to an external app; if no app can handle one, it
        // is only logged.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isFileServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.d("no activity for " + url);
                    }
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // 供页面脚本调用的接口对象
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void click() {
                boowserOpen();
            }
        }, "obj");

    }

    private boolean isFileServerUrl(String target) {
        Uri base = Uri.parse(uservo.fileServerUrl);
        Uri uri = Uri.parse(target);
        if (base.getHost() == null || uri.getHost() == null
                || base.getScheme() == null || uri.getScheme() == null) {
            return false;
        }
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    private void showLogoTip() {
        // A new dialog is built on each tap, and each call replaces the field that onClick later
        // dismisses.
        logoDialog = new ButtonDialog(this, R.style.dialog);
        logoDialog.show();
        logoDialog.addSubmitButton(ID_SEND_FRIENDS, "转发", this);
        logoDialog.addSubmitButton(ID_COPY_LINK, "复制链接", this);
        logoDialog.addSubmitButton(ID_BROWSER_OPEN, "在浏览器中打开", this);
        logoDialog.addCancelButton(ID_CANCEL, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoDialog.dismiss();
                    }
                });
        logoDialog.setCanceledOnTouchOutside(false);
        logoDialog.setPosition(Gravity.BOTTOM);
        logoDialog.setFullWidth();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first. The dialog branches rely on logoDialog
        // already having been set by showLogoTip.
        super.onClick(v);
        int viewId = v.getId();

        if (R.id.rightImage == viewId) {
            showLogoTip();
        } else if (ID_BROWSER_OPEN == viewId) {
            boowserOpen();
            logoDialog.dismiss();
        } else if (ID_COPY_LINK == viewId) {
            // 复制链接
            if (copyLink()) {
                ToastUtil.showLongMsg(this, "复制链接成功");
            }
            logoDialog.dismiss();
        } else if (ID_SEND_FRIENDS == viewId) {
            // The record is looked up by the cmdId extra, and its text, type and target are passed
            // so SendOtherActivity can forward the same message.
            ChatDataVO cdvo = Constants.dbManager
                    .findChatByCmdIdOrMsgId(cmdId);

            Intent intent1 = new Intent(MessageCenterDetailsActivity.this,
                    SendOtherActivity.class);
            intent1.putExtra("copyMsg", cdvo.message);
            intent1.putExtra("msgtype", cdvo.messageType);
            intent1.putExtra("targetId", cdvo.targetId);
            startActivity(intent1);
            logoDialog.dismiss();
        }
    }

    private void boowserOpen() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The same full address as the one loaded in onCreate is used, not the orignalUrl extra.
        Uri uri = Uri.parse(uservo.fileServerUrl + url);
        intent.setData(uri);
        startActivity(intent);
    }

    private boolean copyLink() {
        ClipboardManager copy = (ClipboardManager) this
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The legacy text ClipboardManager is used here. Because the method always returns true,
        // the success toast is always shown.
        copy.setText(uservo.fileServerUrl + url);
        return true;
    }
}
