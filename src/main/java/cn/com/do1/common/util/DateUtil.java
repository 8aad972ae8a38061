package cn.com.do1.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {
	/** 默认日期格式 */
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 按格式输出日期
	 * @param date 日期，为null时返回null
	 * @param pattern 格式
	 */
	public static String format(Date date, String pattern) {
		if (date == null)
			return null;
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析日期
	 * @return 解析失败返回null
	 */
	public static Date parse(String dateStr, String pattern) {
		if (AssertUtil.isEmpty(dateStr))
			return null;
		try {
			return new SimpleDateFormat(pattern).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式输出当前时间
	 */
	public static String formatCurrent(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * 按默认格式(yyyy-MM-dd)输出日期
	 */
	public static String formartDate(Date date) {
		return format(date, DEFAULT_DATE_PATTERN);
	}
}
