package com.do1.minaim.apptool;

/**
 * 校验工具
 */
public class ValidUtil {

	/** 为null、空白或字符串"null" */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** 是否为11位手机号码 */
	public static boolean isMoble(String mobile) {
		return mobile != null && mobile.trim().matches("1[0-9]{10}");
	}

	/** 只保留手机号码的数字，去掉+86等前缀 */
	public static String getOnlyMobile(String mobile) {
		if (mobile == null) {
			return "";
		}
		String num = mobile.replaceAll("[^0-9]", "");
		if (num.length() > 11 && num.startsWith("86")) {
			num = num.substring(2);
		}
		return num;
	}

	/** 是否为完整的http地址 */
	public static boolean isComplete(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
