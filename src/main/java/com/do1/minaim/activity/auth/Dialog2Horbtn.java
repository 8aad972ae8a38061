package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;

/**
 * 确认对话框：提示语加"确定"(sure，由调用者设置)和"取消"(close)两个横排按钮
 */
public class Dialog2Horbtn extends Dialog {
	public Context mContext;

	public Dialog2Horbtn(Context context, int theme, String msg) {
		super(context, theme);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog2_horbtn);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		((TextView) findViewById(R.id.message)).setText(msg);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
