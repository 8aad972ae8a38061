/*
 * Holds a content string for one targetId; the constructor leaves _id at 0.
 */
package com.do1.minaim.db.model;

/**
 * 维护公共信息实体类
 */
public class PublicCache {

	public PublicCache(){}
	
	public PublicCache(String targetId, String content) {
		super();
		this.targetId = targetId;
		this.content = content;
	}

	public int _id;
	public String targetId;
	public String content;
}
