/*
 * Public static string constants whose values are key names such as "proId" and "proUrl" and the
 * type label "HTML".
 */
package com.do1.minaim.activity.chat.widght.util;

public class ProductKey {
	public static String PROID="proId";
	public static String PRONAME="proName";
	public static String PROURL="proUrl";
	public static String TIP_TYPE_HTML="HTML";
	public static String TIPTEMPFORME="tipTempForMe";
	public static String TIPTEMPFOROTHER="tipTempForOther";
}
