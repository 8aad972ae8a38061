/*
 * Holds ring and shake settings for one targetId as strings; the three-argument constructor leaves
 * _id at 0.
 */
package com.do1.minaim.db.model;

/**
 * 屏蔽声音实体类
 */
public class CloseRing {

	public CloseRing(){}
	
	public CloseRing(String targetId, String isRing, String isShake) {
		super();
		this.targetId = targetId;
		this.isRing = isRing;
		this.isShake = isShake;
	}

	public int _id;
	public String targetId;
	public String isRing;
	public String isShake;
}
