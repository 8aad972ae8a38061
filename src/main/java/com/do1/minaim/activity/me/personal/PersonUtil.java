package com.do1.minaim.activity.me.personal;

/**
 * 我的头像缓存标记
 */
public class PersonUtil {
	/** true：我的头像可用缓存；头像更换后置为false重新下载 */
	public static boolean isNotNeedUpdateLogo = true;
}
