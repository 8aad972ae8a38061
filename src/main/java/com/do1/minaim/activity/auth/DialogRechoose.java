package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;

public class DialogRechoose extends Dialog {
	public Context mContext;

	public DialogRechoose(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rechoose);
		ViewGroup.LayoutParams l = getWindow().getAttributes();
		l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		l.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		((TextView) findViewById(R.id.content))
				.setText("您一次最多选择8人进行通话,本次\n选择人总数超过选择,请重新选择.");
		findViewById(R.id.rechoose).setOnClickListener(onClick);
		findViewById(R.id.close).setOnClickListener(onClick);
		getWindow().setAttributes((WindowManager.LayoutParams) l);
	}

	public void setMsg(String msg) {
		((TextView) findViewById(R.id.content)).setText(msg);
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.rechoose) {
				dismiss();
			} else if (i == R.id.close) {
				dismiss();
			}
		}
	};
}
