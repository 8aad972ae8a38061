package cn.com.do1.dqdp.android.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinaSocketClientTest {

	/** 连接本机的MINA文本行服务，发送一行，收到服务端的回应；服务端断开后重连；退出后不再重连 */
	@Test
	public void connectSendAndReceive() throws Exception {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
		acceptor.setHandler(new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				session.write("echo:" + message);
			}
		});
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
		int port = acceptor.getLocalAddress().getPort();

		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> reconnectThreads = new LinkedBlockingQueue<String>();
		MinaSocketClient client = new MinaSocketClient("127.0.0.1", port) {
			public void reConnect() {
				reconnectThreads.add(Thread.currentThread().getName());
				super.reConnect();
			}
		};
		client.socketClientHandler = new DefaultHandler(client) {
			public void messageReceived(IoSession session, Object message) throws Exception {
				super.messageReceived(session, message);
				received.add(message.toString());
			}
		};
		try {
			client.init();
			client.connect();
			assertTrue(client.isConnected());

			client.session.write("你好");
			assertEquals("echo:你好", received.poll(10, TimeUnit.SECONDS));

			// the server closes the connection: the client connects again, off MINA's I/O processor threads
			IoSession first = client.session;
			acceptor.getManagedSessions().values().iterator().next().closeNow();
			String thread = reconnectThreads.poll(10, TimeUnit.SECONDS);
			assertFalse(thread, thread.startsWith("NioProcessor"));
			long end = System.currentTimeMillis() + 10000;
			while (!(client.isConnected() && client.session != first) && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertTrue(client.isConnected() && client.session != first);
		} finally {
			client.exitClient();
			acceptor.dispose(true);
		}
		assertFalse(client.isConnected());
	}
}
