package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.chat.SendOtherActivity;

/**
 * 转发确认：发送给name
 */
public class DialogSendOther extends Dialog implements View.OnClickListener {
	public Context mContext;
	private boolean isCreate;
	private int position;

	public DialogSendOther(Context context, int theme, String name, boolean isCreate, int position) {
		super(context, theme);
		mContext = context;
		this.isCreate = isCreate;
		this.position = position;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_other);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		((TextView) findViewById(R.id.content)).setText("发送给：" + name);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.sure) {
			((SendOtherActivity) mContext).sure(isCreate, position);
		}
	}
}
