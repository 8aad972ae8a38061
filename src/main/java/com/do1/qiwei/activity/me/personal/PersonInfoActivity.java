/*
 * Marks the personal-info guide as seen for the current app version in shared settings, and
 * registers this screen with the app manager on create and on resume.
 */
package com.do1.qiwei.activity.me.personal;

import android.os.Bundle;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;

public class PersonInfoActivity extends com.do1.minaim.activity.me.personal.PersonInfoActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean guide=Constants.sharedProxy.getBoolean(ShareType.guideMyInfo, true);
		String verison=Constants.sharedProxy.getString(ShareType.guideMyInfoVersion, "");
		// The flags are rewritten when the guide flag still holds its default true or the stored
		// version differs from getVersion(), so they are rewritten once per new version.
		if(guide || !verison.equals(getVersion())){
			Constants.sharedProxy.putBoolean(ShareType.guideMyInfo, false);
			Constants.sharedProxy.putString(ShareType.guideMyInfoVersion, this.getVersion());
			Constants.sharedProxy.commit();
		}
		// Registered under the parent class's full name, so lookups by that key find this subclass
		// instance.
		Constants.getAppManager().addActivity("com.do1.minaim.activity.me.personal.PersonInfoActivity", this);
	}
	
	/**
	 * 重新登记当前activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Constants.getAppManager().addActivity("com.do1.minaim.activity.me.personal.PersonInfoActivity", this);
	}
}
