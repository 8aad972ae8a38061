/*
 * Pairs a userId with a targetId; the two-argument constructor leaves _id at 0.
 */
package com.do1.minaim.db.model;

/**
 * 首页LOGO
 */
public class IndexLogo {
	
	public IndexLogo(){}

	public IndexLogo(String userId, String targetId) {
		super();
		this.userId = userId;
		this.targetId = targetId;
	}

	public int _id;
	public String userId;
	public String targetId;
}
