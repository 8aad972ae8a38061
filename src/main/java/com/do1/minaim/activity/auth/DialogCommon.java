/*
 * Shows an untitled dialog built from the dialog_private layout and sized to wrap its content. It
 * attaches no listeners of its own.
 */
package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.do1.minaim.R;

public class DialogCommon extends Dialog {
    public Context mContext;
    public DialogCommon(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // The no-title request has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_private);
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The cast holds because Window.getAttributes returns WindowManager.LayoutParams. The
        // edited sizes only take effect once they are passed back through setAttributes.
        getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}
