/*
 * Shows a sync progress dialog that callers advance through setProgressBar. Each call moves the
 * bar and rewrites the label with the value shown in red. A value of exactly 100 closes the dialog
 * and shows a short success toast.
 */
package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.parent.util.ToastUtil;

public class DialogImport extends Dialog{
	public Context mContext;
	public ProgressBar progressBar;
	public DialogImport(Context context, int theme) {
		super(context, theme);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_import);
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);
		// The bar is looked up once, after the layout is inflated. The label, by contrast, is
		// looked up again on every call.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	/**
	 * The value is not range-checked before it is shown in the label.
	 */
	public void setProgressBar(int value){
		progressBar.setProgress(value);
		((TextView)findViewById(R.id.proText)).setText(Html.fromHtml("已同步<font color='red'>"+value+"</font>%"));
		// Only exactly 100 closes the dialog. A value of 99 leaves it open, and a jump from 98 to
		// 101 never dismisses it.
		if(value==100){
			dismiss();
			ToastUtil.showShortMsg(mContext, "导入成功");
		}
	}
}
