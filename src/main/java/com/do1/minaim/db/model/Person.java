/*
 * Holds one contact as public string fields and implements Serializable. serialVersionUID is fixed
 * at 1, so serialized instances stay readable only while that value is unchanged.
 */
package com.do1.minaim.db.model;

import java.io.Serializable;

/**
 * 联系人实体类
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;

	public Person(){}
	
	/**
	 * Sets twelve fields from the arguments. _id stays 0 and showOrder stays null, since neither
	 * is a parameter.
	 */
	public Person(String userId, String nodeId, String personName,
			String mobile, String shortNo, String pinyin, String star,
			String departName, String orgId, String postName, String isGroup, String status) {
		super();
		this.userId = userId;
		this.nodeId = nodeId;
		this.personName = personName;
		this.mobile = mobile;
		this.shortNo = shortNo;
		this.pinyin = pinyin;
		this.star = star;
		this.departName = departName;
		this.orgId = orgId;
		this.postName = postName;
		this.isGroup = isGroup;
		this.status = status;
	}

	public int _id;
	public String userId;
	public String nodeId;
	public String personName;
	public String mobile;
	public String shortNo;
	public String pinyin;
	public String star;
	public String departName;
	public String orgId;
	public String postName;
	public String isGroup;
	public String status;
	public String showOrder;
}
