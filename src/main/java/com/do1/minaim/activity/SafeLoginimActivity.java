/*
 * Adapts the secure login screen for mobile-number login by clearing the organization id and
 * showing a back button and the mobile layout, then sends the user to the auth screen or the main
 * tabs after login.
 */
package com.do1.minaim.activity;

import android.content.Intent;
import android.os.Bundle;

import com.do1.minaim.activity.safeLogin.SafeLoginActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

public class SafeLoginimActivity extends SafeLoginActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.orgId = "";
		aq.id(R.id.leftImage).visible();
		aq.id(R.id.leftImage).background(R.drawable.btn_back);
		aq.id(R.id.mobileLoginLayout).visible();
		aq.id(R.id.otherLoginLayout).gone();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers under the parent class name, so lookups by SafeLoginActivity's name find this
		// instance.
		Constants.getAppManager().addActivity(SafeLoginActivity.class.getName(), SafeLoginimActivity.this);
	}
	@Override
	public void nextActivity() {
		if (welcome()) {
			Intent intent = new Intent(ActivityNames.AuthActivity);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// Selects the first tab before MainActivity opens.
			com.do1.minaim.activity.MainActivity.mTabId = com.do1.minaim.activity.MainActivity.TAB1_NAME;
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
