/*
 * Relative product action paths; the second ends with a name query parameter awaiting its value.
 */
package com.do1.minaim.activity.wapview;

public class UrlModel {
	
	public static String proDeatail = "product/product!searchPagerView.action";
	public static String proDetailByName = "product/product!productInfoByName.action?name=";

}
