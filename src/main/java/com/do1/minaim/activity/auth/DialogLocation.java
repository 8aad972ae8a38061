package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.do1.minaim.R;
import com.do1.minaim.activity.app.AppFindActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;

public class DialogLocation extends Dialog {
	public Context mContext;
	public boolean isGetCheck = false;

	public DialogLocation(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_location);
		ViewGroup.LayoutParams l = getWindow().getAttributes();
		l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		l.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes((WindowManager.LayoutParams) l);
		initItems();
	}

	public void initItems() {
		((CheckBox) findViewById(R.id.locationSelect))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isGetCheck = true;
						} else {
							isGetCheck = false;
						}
					}
				});
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.sharedProxy.putString(ShareType.IS_GET_LOCATION, "1");
				Constants.sharedProxy.commit();
				dismiss();
				((AppFindActivity) mContext).itemClick();
			}
		});

		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.sharedProxy.putString(ShareType.IS_GET_LOCATION, "2");
				Constants.sharedProxy.commit();
				dismiss();
			}
		});
	}
}
