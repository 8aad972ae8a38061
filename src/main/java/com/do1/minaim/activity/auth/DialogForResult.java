/*
 * Shows either a failure or a success result dialog, chosen by the type code passed to the
 * constructor. Type 2 builds the failure layout with cancel and sure buttons, both of which just
 * dismiss, and fills a reason line that includes Constants.appName. Every other type shows the
 * success layout with no listeners attached.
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
import com.do1.minaim.apptool.Constants;

public class DialogForResult extends Dialog {
	public Context mContext;
	public int type;
	public DialogForResult(Context context, int theme, int type) {
		super(context, theme);
		mContext = context;
		this.type = type;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only 2 selects the failure layout. For example, type 0 or 1 falls through to the success
		// layout.
		if (type == 2) {
			setContentView(R.layout.dialog2_fail);
			findViewById(R.id.cancle).setOnClickListener(onclick);
			findViewById(R.id.sure).setOnClickListener(onclick);
			((TextView)findViewById(R.id.tv_fail1)).setText("1、您未授权"+Constants.appName+"读取通讯录.");
		} else {
			// 默认为成功
			setContentView(R.layout.dialog2_success);
		}
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params);
	}
	public View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both buttons end the same way, by dismissing, so telling the ids apart changes
			// nothing in the result.
			if (id == R.id.cancle) {
				dismiss();
			} else if (id == R.id.sure) {
				dismiss();
			}
		}
	};
}
