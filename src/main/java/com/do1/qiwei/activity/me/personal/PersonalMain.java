/*
 * Customizes the inherited personal page. It hides the header's left image and the profile info
 * rows before the base builds its items. It re-registers itself with the app manager under the
 * base class name on create and on every resume.
 */
package com.do1.qiwei.activity.me.personal;

import android.content.Intent;
import android.os.Bundle;

import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

/**
 * 我页面
 */
public class PersonalMain extends com.do1.minaim.activity.me.personal.PersonalMain {
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    aq.id(R.id.leftImage).gone();
	    Constants.getAppManager().addActivity("com.do1.minaim.activity.me.personal.PersonalMain", this);
	}

	/**
	 * 重新登记当前activity
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    Constants.getAppManager().addActivity("com.do1.minaim.activity.me.personal.PersonalMain", this);
	}
	
	/**
	 * 返回到后台
	 */
	@Override
	public void onBackPressed() {
		// After the base back handling runs, the home screen is brought up as well.
		super.onBackPressed();
		Intent i=new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	/**
	 * 隐藏资料显示
	 */
	@Override
	protected void initItems() {
		aq.id(R.id.infoline).gone();
		aq.id(R.id.myinfoLayout).gone();
		super.initItems();
	}
	
}
