/*
 * Plain data holder for an organisation: eleven public string fields and no methods, read and
 * written directly by other code.
 */
package com.do1.minaim.activity.contact.vo;

public class Org {
	public String adminAccount;
	public String contactVersion;
	public String nodeChangeVersion;
	public String openRoster;
	public String orgId;
	public String orgName;
	public String orgStatus;
	public String _orgStatus_desc;
	public String publicId;
	public String rosterMsgOnly;
	public String smsSendWay;
}
