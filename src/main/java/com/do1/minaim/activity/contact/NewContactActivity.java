/*
 * Reuses ContactActivity and registers this instance with the app manager under the parent's class
 * name, both on creation and on every resume.
 */
package com.do1.minaim.activity.contact;

import android.os.Bundle;
import android.view.View;

import com.do1.minaim.apptool.Constants;

/**
 * 联系人
 * 
 * 
 */
public class NewContactActivity extends ContactActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ContactActivity", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ContactActivity", this);
	}

	@Override
	public void onRightItemClick(View v) {
		super.onRightItemClick(v);
		// With no cached rightList entries, contacts are filled again; otherwise the existing list
		// is reused.
		if(rightList.size() == 0){
			fillContacts();
		}else{
			initList(rightList, true);
		}
	}

}
