/*
 * Logs each MINA session event and message, and asks the shared MinaSocketClient to reconnect when
 * a session closes or when an IOException or TimeoutException is caught. Each reconnect runs on a
 * thread of its own. Every callback then passes the event on to the adapter's default handling.
 */
package cn.com.do1.dqdp.android.socket;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class DefaultHandler extends IoHandlerAdapter {
	/**
	 * The client whose reConnect each reconnect thread calls, read when that thread runs rather
	 * than when it starts.
	 */
	public MinaSocketClient minaSocketClient;

	public DefaultHandler(MinaSocketClient minaSocketClient) {
		this.minaSocketClient = minaSocketClient;
	}

	// 重连会等待连接完成，不能在I/O处理线程上做，另起线程
	private void reConnect() {
		// Each call starts a new named thread, so the I/O callback returns without waiting for the
		// reconnect.
		new Thread("dqdp-reconnect") {
			public void run() {
				minaSocketClient.reConnect();
			}
		}.start();
	}

	// 新会话创建时触发此方法
	public void sessionCreated(IoSession session) throws Exception {
		Log.e("dqdp-android", "sessionCreated");
		super.sessionCreated(session);
	}

	// 会话打开时
	public void sessionOpened(IoSession session) throws Exception {
		Log.e("dqdp-android", "sessionOpened");
		super.sessionOpened(session);
	}

	// 会话关闭时，尝试重新连接
	public void sessionClosed(IoSession session) throws Exception {
		Log.e("dqdp-android", "sessionClosed");
		reConnect();
		super.sessionClosed(session);
	}

	// 当连接空闲时触发此方法
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		Log.e("dqdp-android", "sessionIdle");
		super.sessionIdle(session, status);
	}

	// 出现异常时触发，IO异常或超时时重新连接
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.e("dqdp-android", "exceptionCaught", cause);
		// Any other exception, such as a RuntimeException from message handling, is only logged
		// and starts no reconnect.
		if (cause instanceof IOException || cause instanceof TimeoutException) {
			reConnect();
		}
		super.exceptionCaught(session, cause);
	}

	// 收到新的消息后触发此方法
	public void messageReceived(IoSession session, Object message) throws Exception {
		// This builds the log text with message.toString(), so the message must not be null.
		Log.e("dqdp-android", "messageReceived:" + message.toString());
		super.messageReceived(session, message);
	}

	// 在消息发送成功之后触发的方法
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.e("dqdp-android", "messageSent:" + message.toString());
		super.messageSent(session, message);
	}
}
