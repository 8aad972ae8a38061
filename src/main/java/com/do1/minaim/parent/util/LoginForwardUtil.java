package com.do1.minaim.parent.util;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.apptool.ActivityNames;

/**
 * 登录界面的跳转目标
 */
public class LoginForwardUtil {

	/**
	 * @param isSafeLogin true为密码登录界面(Action名称)，false为验证码登录界面(类)
	 * @return Class或Action名称
	 */
	public static Object getLoginForwardClass(boolean isSafeLogin) {
		if (isSafeLogin) {
			return ActivityNames.SafeLoginActivity;
		}
		return LoginActivity.class;
	}
}
