package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.do1.minaim.R;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.ToastUtil;

/**
 * 底部清除对话框：有targetId时清空与其的聊天记录，否则清除位置信息
 */
public class DialogClear extends Dialog implements View.OnClickListener {
	public Context mContext;
	private String targetId;

	public DialogClear(Context context) {
		this(context, R.style.dialog, null);
	}

	public DialogClear(Context context, int theme, String targetId) {
		super(context, theme);
		mContext = context;
		this.targetId = targetId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_clear);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		((Button) findViewById(R.id.sure)).setText(targetId == null ? "清除位置信息" : "清空聊天记录");
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sure) {
			if (targetId == null) {
				Constants.latitude = 0;
				Constants.lontitude = 0;
				ToastUtil.showLongMsg(mContext, "位置信息清除成功");
			} else {
				Constants.dbManager.deleteOldUser(BaseActivity.uservo.userId, targetId);
				Constants.dbManager.clearIndexMsg(BaseActivity.uservo.userId, targetId);
				ToastUtil.showShortMsg(mContext, "聊天记录已清空");
			}
		}
		dismiss();
	}
}
