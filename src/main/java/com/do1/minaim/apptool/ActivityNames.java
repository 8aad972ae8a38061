/*
 * Holds fully qualified activity class names used as match keys, and once prefixes each of them
 * with the session app id and a dot. initNames must run before the prefixed forms are compared,
 * and getName takes the prefix off again. All fields are mutable statics shared across the
 * process.
 */
package com.do1.minaim.apptool;

import com.do1.minaim.session.SessionManager;

public class ActivityNames {

	/**
	 * Set after the first initNames pass so later calls leave the names alone and the prefix is
	 * never doubled.
	 */
	static boolean inited = false;

	public static String ContactActivity = "com.do1.minaim.activity.contact.ContactActivity";

	public static String FriendsDetailActivity = "com.do1.minaim.activity.contact.addfriends.FriendsDetailActivity";

	public static String ChooseContactActivity = "com.do1.minaim.activity.contact.ChooseContactActivity";

	public static String ContactDetailActivity = "com.do1.minaim.activity.contact.ContactDetailActivity";

	public static String ContactSchoolDetailActivity = "com.do1.minaim.activity.contact.ContactSchoolDetailActivity";
	
	public static String IndexActivity = "com.do1.minaim.activity.index.IndexActivity";

	public static String Chat2Activity = "com.do1.minaim.activity.chat.Chat2Activity";

	public static String AppFindActivity = "com.do1.minaim.activity.app.AppFindActivity";

	public static String PersonalMain = "com.do1.minaim.activity.me.personal.PersonalMain";
	public static String personinfoActivity = "com.do1.minaim.activity.me.personal.PersonInfoActivity";
	
	public static String SafeLoginActivity ="com.do1.minaim.activity.safeLogin.SafeLoginActivity";
	
	public static String CodeLoginActivity = "com.do1.minaim.activity.login.CodeLoginActivity";
    
	//搜索页面
	public static String SearchActivity = "com.do1.cjh.activity.SearchActivity";
	//认证页面
	public static String AuthActivity="com.do1.minaim.activity.auth.AuthActivity";
	public static String ContactSchoolActivity = "com.do1.minaim.activity.contact.ContactSchoolDetailActivity";
    public static String AppListActivity = "com.do1.minaim.activity.app.AppListActivity";

	/** 初始化匹配名称*/
	public static void initNames() {
		// The app id read at this first call fixes the prefix; a later change to
		// SessionManager.appId does not rewrite the names.
		if (!inited) {
			// Example: with an app id of app, ContactActivity becomes
			// app.com.do1.minaim.activity.contact.ContactActivity.
			ContactActivity = getNamePrefix() + ContactActivity;
			FriendsDetailActivity = getNamePrefix() + FriendsDetailActivity;
			ChooseContactActivity = getNamePrefix() + ChooseContactActivity;
			ContactDetailActivity = getNamePrefix() + ContactDetailActivity;
			IndexActivity = getNamePrefix() + IndexActivity;
			Chat2Activity = getNamePrefix() + Chat2Activity; 
			AppFindActivity = getNamePrefix() + AppFindActivity;
			PersonalMain= getNamePrefix() + PersonalMain;
			personinfoActivity = getNamePrefix() +personinfoActivity;
			SafeLoginActivity = getNamePrefix() + SafeLoginActivity; 
            CodeLoginActivity = getNamePrefix() + CodeLoginActivity;
            ContactSchoolDetailActivity = getNamePrefix() + ContactSchoolDetailActivity;
            AuthActivity =getNamePrefix()+AuthActivity;
            SearchActivity = getNamePrefix() + SearchActivity;
            ContactSchoolActivity = getNamePrefix() + ContactSchoolActivity;
            AppListActivity =getNamePrefix()+AppListActivity;
            inited = true;
		}
	}

	/**
	 * Builds the app id followed by a dot on each call, reading SessionManager.appId as it is at
	 * that moment.
	 */
	public static String getNamePrefix() {
		return new StringBuilder().append(SessionManager.appId).append(".")
				.toString();
	}

	/** 去除前缀后的名称 */
	public static String getName(String name) {
		// String.replace strips every occurrence of the prefix, not only a leading one; a name
		// without it comes back unchanged, and a null name throws NullPointerException.
		return name.replace(getNamePrefix(), "");
	}
	
}
