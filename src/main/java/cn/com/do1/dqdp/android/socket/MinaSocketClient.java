/*
 * Keeps one client TCP connection to a fixed host and port using Apache MINA, exchanging
 * newline-delimited text lines in the configured charset. init must run before connect, because
 * connect dereferences the connector. init only creates the handler, codec filter and connector
 * that are still null, so values assigned beforehand are kept. connect blocks until the attempt
 * ends and stores the session, while reConnect repeats connect until it is connected or exitClient
 * is set. startSSL needs a live session and adds encryption to that session's filter chain.
 */
package cn.com.do1.dqdp.android.socket;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaSocketClient {
	// 最大解码行长度5M个字节
	public int decoderMaxLineLength = 1024 * 1024 * 5;
	// 最大编码行长度5M个字节
	public int encoderMaxLineLength = 1024 * 1024 * 5;
	// 连接超时时长，默认1分钟
	public long connectTimeoutMillis = 60 * 1000L;
	// 空闲时长默认300s,5分钟
	public int idleTime = 5 * 60;
	// 默认使用utf-8字符集
	public Charset charset = Charset.forName("UTF-8");
	// 连接器
	public SocketConnector connector = null;
	// 需要连接的服务器地址端口
	public SocketAddress soketAddress = null;
	// ssl过虑器，用于使用ssl校验连接
	public SslFilter sslFilter;
	// 协议解析过虑器
	public ProtocolCodecFilter protocolCodecFilter;
	// 消息事件回调处理器
	public IoHandler socketClientHandler;
	// 连接对象
	public IoSession session;
	// 是否正在连接中
	public boolean isConnecting = false;
	// 退出客户端
	public boolean exitClient = false;

	public MinaSocketClient(String host, int port) {
		soketAddress = new InetSocketAddress(host, port);
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	public synchronized void init() {
		if (socketClientHandler == null) {
			socketClientHandler = new DefaultHandler(this);
		}
		if (protocolCodecFilter == null) {
			TextLineCodecFactory codec = new TextLineCodecFactory(charset);
			codec.setDecoderMaxLineLength(decoderMaxLineLength);
			codec.setEncoderMaxLineLength(encoderMaxLineLength);
			protocolCodecFilter = new ProtocolCodecFilter(codec);
		}
		// The timeout, idle time and codec filter are applied only when the connector is created
		// here, so changing those fields after init does not affect it.
		if (connector == null) {
			connector = new NioSocketConnector();
			// 设置连接超时
			connector.setConnectTimeoutMillis(connectTimeoutMillis);
			// 设置空闲时间
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleTime);
			// 添加编码过滤器 处理乱码、编码问题
			connector.getFilterChain().addLast("codecFilter", protocolCodecFilter);
			// 通讯事件处理回调
			connector.setHandler(socketClientHandler);
		}
	}

	/**
	 * <b>方法说明：</b>连接服务器
	 */
	public void connect() {
		// Returns at once if another attempt is under way, the connector is disposed or disposing,
		// or a session is open and not closing.
		if (isConnecting || connector.isDisposed() || connector.isDisposing() || (session != null && session.isConnected() && !session.isClosing())) {
			return;
		}
		isConnecting = true;
		try {
			ConnectFuture future = connector.connect(soketAddress);
			future.awaitUninterruptibly();
			// A failed attempt leaves session unchanged, so callers check isConnected rather than
			// a return value.
			if (!future.isConnected()) {
				Log.e("dqdp-android", "连接服务器失败", future.getException());
			} else {
				session = future.getSession();
			}
		} catch (Exception e) {
			Log.e("dqdp-android", e.getMessage(), e);
		} finally {
			Log.e("dqdp-android", "执行完与服务器连接操作");
			// Cleared in finally so that a thrown exception does not block later attempts.
			isConnecting = false;
		}
	}

	/**
	 * <b>方法说明：</b>开启ssl加密传输
	 * 
	 * @param sslContext
	 */
	public void startSSL(SSLContext sslContext) {
		if (sslFilter == null) {
			sslFilter = new SslFilter(sslContext);
			sslFilter.setUseClientMode(true);
		}
		IoFilterChain chain = session.getFilterChain();
		if (chain.contains("sslFilter")) {
			return;
		}
		// Placing SSL before compress if present, otherwise before codecFilter, means outgoing
		// lines are encoded first and then encrypted, and incoming bytes are decrypted before
		// being decoded.
		chain.addBefore(chain.contains("compress") ? "compress" : "codecFilter", "sslFilter", sslFilter);
	}

	/**
	 * <b>方法说明：</b>断开连接
	 */
	public void disconnected() {
		Log.e("dqdp-android", "============session断开============");
		if (session != null) {
			try {
				if (sslFilter != null) {
					sslFilter.stopSsl(session);
				}
				// close(false) lets pending writes flush, and nulling session makes isConnected
				// report false immediately.
				session.close(false);
				session = null;
			} catch (Exception e) {
				Log.e("dqdp-android", e.getMessage(), e);
			}
		}
	}

	public void exitClient() {
		exitClient = true;
		disconnected();
		// The connector becomes null, so connect would need init to run again first.
		connector.dispose();
		connector = null;
	}

	public void reConnect() {
		disconnected();
		while (!exitClient && !isConnected()) {
			long start = System.currentTimeMillis();
			connect();
			// Spaces attempts by connectTimeoutMillis: with the default 60000 ms, an attempt that
			// fails after 5000 ms sleeps 55000 ms, and one that takes the full timeout retries at
			// once.
			long wait = connectTimeoutMillis - (System.currentTimeMillis() - start);
			if (!exitClient && !isConnected() && wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and stops reconnecting.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

}
