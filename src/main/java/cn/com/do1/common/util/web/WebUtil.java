package cn.com.do1.common.util.web;

import javax.servlet.http.HttpServletRequest;

/**
 * 页面输出与请求参数工具
 */
public class WebUtil {

	/**
	 * 输出到页面的字符串：null输出空串，HTML特殊字符转义
	 */
	public static String outString(String str) {
		if (str == null)
			return "";
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * 输出到页面的字符串，超过maxLen时截断
	 */
	public static String outString(String str, int maxLen) {
		if (str != null && str.length() > maxLen)
			str = str.substring(0, maxLen);
		return outString(str);
	}

	/**
	 * 取请求参数，为空时返回默认值
	 */
	public static String getParm(HttpServletRequest request, String name, String dflt) {
		String value = request.getParameter(name);
		return ParmIsNull(value) ? dflt : value.trim();
	}

	/** 参数是否为空 */
	public static boolean ParmIsNull(String parm) {
		return parm == null || parm.trim().length() == 0;
	}
}
