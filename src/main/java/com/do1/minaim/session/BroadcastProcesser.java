package com.do1.minaim.session;

/**
 * 按指令类型处理服务器返回结果的处理器(由BroadcastManager登记和分发)
 */
public interface BroadcastProcesser {

	/** 处理的指令类型 */
	String getCmdType();

	/** 在主线程处理返回结果 */
	void process(String message);

	/** 在接收线程处理返回结果 */
	void processBackground(String message);
}
