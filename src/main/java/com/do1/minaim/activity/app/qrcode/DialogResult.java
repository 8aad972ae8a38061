/*
 * Shows a scanned QR code's text in a dialog. setMsg tests the text against a URL-like pattern and
 * sets the title, content and cancel button to match. setSmsValidate instead uses the dialog to
 * confirm a phone number and hides the copy button.
 */
package com.do1.minaim.activity.app.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;

import java.util.regex.Pattern;

public class DialogResult extends Dialog {

    public Context mContext;
    
    public DialogResult(Context context, int theme) {
        super(context, theme);
        mContext = context;
        
        // Must come before setContentView, because Android rejects window feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scan_result);
        
        //手动设置dialog大小
        WindowManager.LayoutParams lpr = this.getWindow()
                .getAttributes();
        // Wrap-content in both directions sizes the dialog to its layout instead of the theme's
        // default.
        lpr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lpr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lpr);
    }
    
    
    public void setMsg(String msg){
        //检测抽取其中的网址，判断是否显示打开网页
        if(this.checkURL(msg) ){
            ((TextView) findViewById(R.id.title)).setText("温馨提示");
            // Only a URL match shows cancel.
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.content)).setText("检测到网址："+msg+" 是否打开？");
        }else{
            ((TextView) findViewById(R.id.title)).setText("二维码内容");
            findViewById(R.id.cancel).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.content)).setText(msg);
        }
    }
    
    /**
     * 短信
     * @param mobileNo 手机号
     */
    public void setSmsValidate(String mobileNo){
        // INVISIBLE hides the copy button but keeps its space, unlike GONE.
        findViewById(R.id.copy).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText("确认手机号码");
        ((TextView) findViewById(R.id.content)).setText("我们将发送短信验证码到这个手机号码:"+mobileNo);
    }
    
    boolean checkURL(String url){
        
        String regex="(https?://(w{3}\\.)?)?\\w+\\.\\w+(\\.[a-zA-Z]+)*(:\\d{1,5})?(/\\w*)*(\\??(.+=.*)?(&.+=.*)?)?";
        boolean isUrl = Pattern.matches(regex, url);
        return isUrl;
        
        
    }
}
