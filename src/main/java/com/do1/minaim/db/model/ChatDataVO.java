/*
 * Holds one chat record as public mutable fields, with flag-like values such as isMyself, isRead
 * and isSendOK kept as strings rather than booleans. Callers read and write the fields directly,
 * and nothing here checks or converts values.
 */
package com.do1.minaim.db.model;

/**
 * 聊天记录实体类
 */
public class ChatDataVO {

	public ChatDataVO(){}
	
	/**
	 * Copies all nineteen arguments into same-named fields. The parameter order differs from the
	 * field order (chatId comes twelfth, after createTime), so positional callers must follow this
	 * signature. _id is not set here and stays 0 until assigned.
	 */
	public ChatDataVO(String belongUser, String cmdId, String userId,
			String userName, String isMyself, String isRead, String isSendOK,
			String messageType, String message, String targetId,
			String createTime, String chatId, String isComplete,
			String other1, String other2,String contentType,String tipTime, String taskId, String msgId) {
		super();
		this.belongUser = belongUser;
		this.cmdId = cmdId;
		this.chatId = chatId;
		this.userId = userId;
		this.userName = userName;
		this.isMyself = isMyself;
		this.isRead = isRead;
		this.isSendOK = isSendOK;
		this.messageType = messageType;
		this.message = message;
		this.targetId = targetId;
		this.createTime = createTime;
		this.isComplete = isComplete;
		this.other1 = other1;
		this.other2 = other2;
		this.contentType = contentType;
		this.tipTime = tipTime;
		this.taskId = taskId;
		this.msgId = msgId;
	}
	
	public int _id;
	public String userId;
	public String cmdId;
	public String chatId;
	public String userName;
	public String isMyself;
	public String isRead;
	public String isSendOK;
	public String messageType;//消息发送方式
	public String message;
	public String targetId;
	public String createTime;
	public String belongUser;
	public String isComplete;
	public String other1;
	public String other2;
	public String taskId;
	public String tipTime;
	public String contentType;//消息内容类型
	public String msgId;
}
