/*
 * Shows a titleless menu dialog whose rows call back into the screen that opened it. The first row
 * asks that screen to create a group, the second zeroes the stored coordinates and makes the
 * screen quit, and cancel closes the dialog. The constructing Context must be a NearClass for the
 * row callbacks and an Activity for setFullWidth, since both are reached by casting mContext. The
 * constructor sizes the window to its content. Calling setFullWidth afterwards widens it to the
 * display and pins it to the bottom.
 */
package com.do1.minaim.activity.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.do1.minaim.R;
import com.do1.minaim.activity.app.near.NearClass;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.util.ToastUtil;

public class DialogFind extends Dialog implements View.OnClickListener {
    public Context mContext;
    public DialogFind(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_find);
        // getAttributes yields WindowManager.LayoutParams, so the cast back in setAttributes
        // holds; both sides wrap the content.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes((WindowManager.LayoutParams) params);
        initItems();
    }

    public void initItems() {
        findViewById(R.id.row1first).setOnClickListener(this);
        findViewById(R.id.row1second).setOnClickListener(this);
        findViewById(R.id.row1third).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.row1first) {
            ((NearClass) mContext).toCreateGroup();
        } else if (id == R.id.row1second) {
            // Coordinates are zeroed before quit() so the screen leaves with no stored position.
            Constants.latitude = 0;
            Constants.lontitude = 0;
            ToastUtil.showLongMsg(mContext, "位置信息清除成功");
            ((NearClass) mContext).quit();
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }

    /**
     * Casts mContext to Activity to read the display width, then anchors the window at the bottom
     * edge.
     */
    public void setFullWidth() {
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
}
