/*
 * Plain data holder of four public string fields, with no behaviour.
 */
package com.do1.minaim.activity.contact.vo;

public class ExtVO {
	public String areaDesc;
	public String companyDesc;
	public String industry;
	public String industryDesc;
}
