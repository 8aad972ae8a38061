/*
 * Holds one home-page conversation entry, with values such as unread, isGroup, isTop and isCanDel
 * stored as strings rather than numbers or booleans.
 */
package com.do1.minaim.db.model;

/**
 * 首页会话缓存实体类
 */
public class IndexCache {

	public IndexCache(){}
	
	/**
	 * Fills every field except two: _id stays 0 and messagetype stays null, because neither is a
	 * parameter and both must be assigned directly afterwards.
	 */
	public IndexCache(String belongUser, String chatId, String targetId,
			String name, String date, String content, String unread, String isGroup,
			String isTop, String isCanDel, String backUp1, String backUp2) {
		super();
		this.belongUser = belongUser;
		this.chatId = chatId;
		this.targetId = targetId;
		this.name = name;
		this.date = date;
		this.content = content;
		this.unread = unread;
		this.isGroup = isGroup;
		this.isTop = isTop;
		this.isCanDel = isCanDel;
		this.backUp1 = backUp1;
		this.backUp2 = backUp2;
	}

	public int _id;
	public String belongUser;
	public String chatId;
	public String targetId;
	public String messagetype;  //区分不同类型的消息
	public String name;
	public String date;
	public String content;
	public String unread;
	public String isGroup;
	public String isTop;
	public String isCanDel;
	public String backUp1;
	public String backUp2;
}
