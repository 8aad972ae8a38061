/*
 * Gives tab activities a bottom, full-width button dialog whose create choice opens
 * CreateTogetherActivity; every choice then dismisses the dialog.
 */
package com.do1.minaim.activity.together.base;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.common.ButtonDialog;
import com.do1.minaim.activity.together.CreateTogetherActivity;
import com.do1.minaim.parent.BaseTabActivity;

public class BaseTogether extends BaseTabActivity{
	public AQuery aq;
	/**
	 * These ids tag the dialog buttons in showRightTip and are matched in onclick, so they must
	 * stay distinct.
	 */
	public int ID_CREATE = 7001;
	public int ID_TOGETHER_CENTER = 7002;
	public int ID_SEARCH = 7003;
	public int ID_CANCEL = 7004;
	
	public ButtonDialog dialog;
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog field must already be set by showRightTip before any click reaches here.
			if(v.getId()==ID_CREATE){
				toCreateTogether();
				dialog.dismiss();
			}else if(v.getId()==ID_TOGETHER_CENTER){
				dialog.dismiss();
			}else if(v.getId()==ID_SEARCH){
				dialog.dismiss();
			}else if(v.getId()==ID_CANCEL){
				dialog.dismiss();
			}
		}
	};
	public void showRightTip() {
		// Each call builds a fresh dialog and overwrites the field, so clicks dismiss the latest
		// one.
		dialog = new ButtonDialog(this, R.style.dialog);
		dialog.show();
		dialog.addSubmitButton(ID_CREATE, "发起扎堆", onclick);
		dialog.addSubmitButton(ID_TOGETHER_CENTER, "扎堆通知中心", onclick);
		dialog.addSubmitButton(ID_SEARCH, "搜索", onclick);
		dialog.addCancelButton(ID_CANCEL, "取消", onclick);
		// Outside taps do not close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPosition(Gravity.BOTTOM);
		dialog.setFullWidth();
	}
	
	
	void toCreateTogether(){
		Intent intent=new Intent(this,CreateTogetherActivity.class);
		startActivity(intent);
		
	}
	
	

}
