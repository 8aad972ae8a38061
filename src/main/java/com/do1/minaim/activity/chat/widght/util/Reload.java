/*
 * Marks up chat text and looks up product records. reloadSay wraps $name$ tokens and long digit
 * runs in HTML anchors, parses the HTML, then hands the result to addSmileySpans. That method
 * swaps every URLSpan for a MyURLSpan and adds "system" spans over domain-like text. The name
 * helpers pick a $…$ token by position so that each link can be paired with a product, and the
 * lookups scan the shared ChatBaseActivity.listProMap.
 */
package com.do1.minaim.activity.chat.widght.util;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import com.do1.minaim.activity.chat.ChatBaseActivity;
import com.do1.minaim.apptool.ValidUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Reload {
	/**
	 * 通过顺序号得到返回产品名字
	 */
	public static String getProNameByPos(final String content, int pos) {
		String name = null;
		Pattern p = Pattern.compile("\\$.+?\\$");
		Matcher m = p.matcher(content);
		int i = 0;
		// Matches are non-greedy and keep their '$' signs: in "$A$ and $B$", pos 1 gives "$B$". A
		// pos beyond the last match gives "产品".
		while (m.find()) {
			if (i == pos) {
				name = m.group(0);
				break;
			}
			i++;
		}
		return null != name ? name : "产品";
	}

	/**
	 * 得到最后一个出现的产品
	 */
	public static String getLastProName(final String content) {
		String name = "";
		Matcher m = Pattern.compile("\\$.+?\\$").matcher(content);
		while (m.find()) {
			name = m.group(0);
		}
		return name;
	}

	/**
	 * 取链接
	 */
	public static String getUrlStyle(String content) {
		Pattern pattern = Pattern.compile("https?://[\\w\\.\\-/:]+");
		Matcher matcher = pattern.matcher(content);
		StringBuffer buffer = new StringBuffer();
		if (matcher.find()) {
			buffer.append(matcher.group(0));
		}
		return buffer.toString();
	}
	/**
	 * 重构说的内容
	 */
	public static CharSequence reloadSay(Activity activity,String str,boolean isTipJson){
		String [] regexs={"\\$.+?\\$","\\d{5,}"};
		for (int i = 0; i < regexs.length; i++) {
			Pattern p = Pattern.compile(regexs[i]);
			// The matcher scans the rendered text, while replace edits the HTML source and
			// replaces every occurrence of the match, not just the one found.
			Matcher m = p.matcher(Html.fromHtml(str));
			while(m.find()){//模板消息一个属性。
				switch (i) {
				case 0:
					if (isTipJson) {
						String proName = m.group(0);
						str = str.replace(proName, "<a href=\"http://www.baidu.com\"><font color='#fff00'>"
								+ proName + "</font></a>");
					}
					break;
				// Any run of five or more digits is treated as a phone number and linked with
				// "tel:".
				case 1:
					String mobile = m.group(0);
					str = str.replace(mobile, "<a href=\"tel:" + mobile
							+ "\">" + mobile + "</a>");
					break;

				default:
					break;
				}
			}
			
			
		}
		return addSmileySpans(activity,Html.fromHtml(str));
	}

	/**
	 * 给产品加连接
	 */
	public static CharSequence addSmileySpans(Activity activity,CharSequence text) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			// Existing spans are cleared so that only MyURLSpan spans remain on the copy. Their
			// positions are read from sp, the original text.
			style.clearSpans();// 这个方法可以清除已存在的span
			int proIndex = 0;
			for (int i = 0;i< urlSpans.length;i++) {
				URLSpan urlSpan = urlSpans[i];
				// Phone links do not consume a product name, so the n-th non-phone link is paired
				// with the n-th $…$ token in the text.
				String proName = urlSpan.getURL().startsWith("tel:") ? "产品"
						: Reload.getProNameByPos(text.toString(), proIndex++);
				System.err.println("proName："+proName);
				MyURLSpan myURLSpan = new MyURLSpan(activity,urlSpan.getURL(),proName.replace("$", ""));
				style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		}
		// This second pass runs on the original text and may overlap link spans that were already
		// set.
		String compile="(http://|ftp://|https://|www){0,1}[^一-龥\\s]*?\\.(com|net|cn|me|tw|fr)[^一-龥\\s]*";
		Pattern mPattern = Pattern.compile(compile);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String sysUrl=matcher.group(0);
			MyURLSpan myURLSpan = new MyURLSpan(activity,sysUrl,"system");
			style.setSpan(myURLSpan, matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		System.err.println(style);
		return style;
	}
	/**
	 * 得到产品信息
	 */
	public static Map<String, Object> getMapByProName(String proName) {
		Map<String, Object> map=null;
		if (!ValidUtil.isNullOrEmpty(proName)) {
			String name = proName.replace("$", "");
			for (Map<String, Object> product : ChatBaseActivity.listProMap) {
				// PRONAME is compared by its string form; with no match, a null name or an empty
				// name, an empty map is returned rather than null.
				if (name.equals(""+product.get(ProductKey.PRONAME))) {
					map=product;
					break;
				}
			}
		}
		if (null==map) {
			map=new HashMap<String, Object>();
		}
		return map;
	}
	/**
	 * 通过一个产品名字得到产品的url
	 */
	public static String getUrlByProName(String proName){
		if (!ValidUtil.isNullOrEmpty(proName)) {
			String name = proName.replace("$", "");
			for (Map<String, Object> product : ChatBaseActivity.listProMap) {
				// Unlike getMapByProName, this compares against the raw object, so a non-String
				// PRONAME never matches and the method returns "".
				if (name.equals(product.get(ProductKey.PRONAME))) {
					return product.get(ProductKey.PROURL).toString();
				}
			}
		}
		return "";
	}
}
