/*
 * Holds one request's display and state values, all as strings, including agree, status and type.
 */
package com.do1.minaim.db.model;

/**
 * 加任务/群组
 */
public class SuggestVo {

	public SuggestVo(){}
	
	/**
	 * Sets seven fields in signature order; _id is not a parameter and stays 0.
	 */
	public SuggestVo(String mobile, String status, String showPersonName,
			String userMsg, String agree, String type, String showUserId) {
		super();
		this.mobile = mobile;
		this.status = status;
		this.showPersonName = showPersonName;
		this.userMsg = userMsg;
		this.agree = agree;
		this.type = type;
		this.showUserId = showUserId;
	}

	public int _id;
	public String mobile;
	public String status;
	public String showPersonName;
	public String userMsg;
	public String agree;
	public String type;
	public String showUserId;
}
