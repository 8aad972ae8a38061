/*
 * Shows messages in a reused ProgressDialog, with an optional OK button that calls back into the
 * activity.
 */
package cn.com.do1.dqdp.android.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.do1.dqdp.android.control.BaseActivity;

public class DefaultHttpMsgBox implements IMsgTiper {
	private ProgressDialog dialog;

	public void showMsg(Context ctx, String title, String content) {
		showMsg(ctx, title, content, false);
	}

	public void showButtonMsg(final Context ctx, String title, String content) {
		showMsg(ctx, title, content, true);
	}
	
	@Override
	public void cancel() {
		dialog.cancel();
	}
	
	@Override
	public void showMsg(final Context ctx, String title, String content, boolean showButton) {
		// A new dialog is built on first use or whenever a button is wanted, after cancelling any
		// dialog still showing; otherwise the old one is reused.
		if (dialog == null || showButton) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			dialog = new ProgressDialog(ctx);
		}
		// If the reused dialog is already showing, the new title and content are dropped.
		if (!dialog.isShowing()) {
			dialog.setTitle(title);
			if(showButton) {
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the field makes the next showMsg build a fresh dialog. ctx must
						// be a BaseActivity for the callback cast.
						DefaultHttpMsgBox.this.dialog = null;
						((BaseActivity)ctx).onTipClick();
					}
				});
			}
			dialog.setMessage(content);
			dialog.show();
		}
	}// 显示消息

}
