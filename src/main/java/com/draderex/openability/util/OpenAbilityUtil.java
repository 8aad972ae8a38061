package com.draderex.openability.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 终端信息与手机号校验
 */
public class OpenAbilityUtil {

	/** IMEI，取不到时为空串（报文中的字段不能为null） */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** IMSI，取不到时为空串 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDealRELEASE() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	public static String getModelName() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * 去掉空格、横线与国家码86后，11位1开头的手机号返回该号码，否则返回null
	 */
	public static String checkMobilePhone(String phone) {
		if (phone == null) {
			return null;
		}
		String number = phone.trim().replace(" ", "").replace("-", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		return number.matches("1\\d{10}") ? number : null;
	}

}
