/*
 * Shows a wrap-content dialog from the dialog_exit layout, whose message text callers fill in
 * through setMsg. The sure button does nothing but dismiss the dialog.
 */
package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;

public class DialogExit extends Dialog {
    public Context mContext;
    public DialogExit(Context context, int theme) {
        super(context, theme);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // onclick is a field initialised before this constructor body runs, so it is non-null when
        // attached here.
        findViewById(R.id.sure).setOnClickListener(onclick);
        getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * Usable any time after construction, because the content layout is inflated in the
     * constructor.
     */
    public void setMsg(String msg) {
        ((TextView) findViewById(R.id.content)).setText(msg);
    }

    public View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sure) {
                dismiss();
            }
        }
    };
}
