/*
 * Reuses ChooseContactActivity and registers this instance with the app manager under the parent's
 * class name, on creation and again on every resume.
 */
package com.do1.minaim.activity.contact;

import android.os.Bundle;
import android.view.View;

import com.do1.minaim.apptool.Constants;

/**
 * 选择联系人
 * 
 * 
 */
public class NewChooseContactActivity extends ChooseContactActivity {


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ChooseContactActivity", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ChooseContactActivity", this);
	}
	
	@Override
	public void onRightItemClick(View v) {
		super.onRightItemClick(v);
		// An empty rightList triggers a full fill; otherwise the list is rebuilt from the entries
		// already in rightList.
		if(rightList.size() == 0){
			fillContacts();
		}else{
			initList(rightList, true);
		}
	}
}
