/*
 * Reuses ContactDetailActivity and registers this instance with the app manager under the parent's
 * class name when created and on every resume.
 */
package com.do1.minaim.activity.contact;

import android.os.Bundle;

import com.do1.minaim.apptool.Constants;

/**
 * 联系人详情
 * 
 * 
 */
public class NewContactDetailActivity extends ContactDetailActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the parent's setup already sees the flag.
		CTL_ONLYFILL = true;
		super.onCreate(savedInstanceState);
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ContactDetailActivity", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.getAppManager().addActivity("com.do1.minaim.activity.contact.ContactDetailActivity", this);
	}
}
