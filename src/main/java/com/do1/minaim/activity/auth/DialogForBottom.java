package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.do1.minaim.R;
import com.do1.minaim.activity.contact.Wechat;
import com.do1.minaim.apptool.ActivityNames;

/**
 * 底部弹出对话框；默认内容为导入通讯录的选择（本部门/全部），调用者可另设内容
 */
public class DialogForBottom extends Dialog implements View.OnClickListener {
	public Context mContext;

	public DialogForBottom(Context context, int theme) {
		super(context, theme);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_for_bottom);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		findViewById(R.id.input_depart).setOnClickListener(this);
		findViewById(R.id.input_company).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		if (id == R.id.input_depart || id == R.id.input_company) {
			// 本部门自动选中本部门同事(from=3)，全部由用户选择(from=2)
			Intent intent = new Intent(ActivityNames.ChooseContactActivity);
			intent.putExtra("from", id == R.id.input_depart ? "3" : "2");
			mContext.startActivity(intent);
			Wechat.clear();
		}
	}
}
