/*
 * Plain data holder for a reduced user record: eight public string fields and no methods.
 */
package com.do1.minaim.activity.contact.vo;

public class SimpleUserVO{

	public String email;
	public String mobile;
	public String personName;
	public String picPath;
	public String shortMobile;
	public String userCount;
	public String userId;
	public String userName;
}
