package cn.com.do1.common.util.string;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 是否为null或空串 */
	public static boolean isNullEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 转成小写 */
	public static String CnvSmallChr(String str) {
		return str == null ? null : str.toLowerCase();
	}

	/** 首字母小写 */
	public static String smallFirstChar(String str) {
		if (isNullEmpty(str))
			return str;
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}

	/** 按字面替换所有子串 */
	public static String replace(String src, String oldStr, String newStr) {
		if (src == null || oldStr == null || oldStr.length() == 0)
			return src;
		return src.replace(oldStr, newStr == null ? "" : newStr);
	}

	/** 按字面分隔符拆分 */
	public static String[] splitString(String str, String sep) {
		if (str == null)
			return new String[0];
		if (sep.length() == 0)
			return new String[] { str };
		List<String> list = new ArrayList<String>();
		int start = 0, idx;
		while ((idx = str.indexOf(sep, start)) >= 0) {
			list.add(str.substring(start, idx));
			start = idx + sep.length();
		}
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/** 数组转集合 */
	public static Collection Arry2Coll(String[] arr) {
		return arr == null ? new ArrayList() : new ArrayList(Arrays.asList(arr));
	}

	/**
	 * 取对象的字符串值
	 * @param value 值
	 * @param format 日期或数字的格式
	 * @param dflt 值为null时的返回值
	 */
	public static String getStringValue(Object value, String format, String dflt) {
		if (value == null)
			return dflt;
		if (format != null && format.length() > 0) {
			if (value instanceof Date)
				return new SimpleDateFormat(format).format((Date) value);
			if (value instanceof Number)
				return new DecimalFormat(format).format(value);
		}
		return value.toString();
	}

	/** Base64编码（UTF-8） */
	public static String toBase64Encode(String str) {
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
