package com.do1.minaim.session;

import com.do1.minaim.parent.util.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 与服务器交互的处理类，把收到的消息和异常交给回调
 * (注册由SessionManager在连接成功后发出，会话关闭后由下一次发送或心跳重连)
 */
public class ClientHandler extends IoHandlerAdapter {
	private Callback callback;

	public ClientHandler(Callback callback) {
		this.callback = callback;
	}

	// 收到服务器的一行消息
	public void messageReceived(IoSession session, Object message) throws Exception {
		callback.messageReceived(message.toString());
	}

	// 会话关闭
	public void sessionClosed(IoSession session) throws Exception {
		Log.e("minaim", "会话已关闭");
	}

	// 出现异常
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.e(cause.getMessage(), cause);
		callback.error(cause.getMessage());
	}

	/** 连接事件回调 */
	public interface Callback {
		void messageReceived(String message);

		void error(String message);
	}
}
