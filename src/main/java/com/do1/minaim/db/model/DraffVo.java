/*
 * Holds draft content for one targetId and belongUser; the constructor leaves _id at its default
 * of 0.
 */
package com.do1.minaim.db.model;

/**
 * 草稿箱实体类
 */
public class DraffVo {
	
	public DraffVo(){}

	public DraffVo(String targetId, String belongUser, String content) {
		super();
		this.targetId = targetId;
		this.belongUser = belongUser;
		this.content = content;
	}

	public int _id;
	public String targetId;
	public String belongUser;
	public String content;
}
