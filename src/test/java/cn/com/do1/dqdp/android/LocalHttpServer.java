package cn.com.do1.dqdp.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 测试用的本机HTTP服务(JDK HttpServer, 空闲端口)：按路径应答，记录每个路径最后收到的请求和次数 */
public class LocalHttpServer {
	/** 应答：返回String或byte[] */
	public interface Responder {
		Object answer(HttpExchange ex, String body) throws Exception;
	}

	public final Map<String, String> lastBody = new ConcurrentHashMap<String, String>();
	public final Map<String, HttpExchange> lastRequest = new ConcurrentHashMap<String, HttpExchange>();
	public final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private final HttpServer server;

	public LocalHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	public void on(final String path, final int code, final Responder responder) {
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(readAll(ex.getRequestBody()), "UTF-8");
				lastBody.put(path, body);
				lastRequest.put(path, ex);
				hits.put(path, hits(path) + 1);
				byte[] out;
				try {
					Object answer = responder.answer(ex, body);
					out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes("UTF-8");
				} catch (Exception e) {
					out = e.toString().getBytes("UTF-8");
				}
				ex.sendResponseHeaders(code, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
	}

	public void stop() {
		server.stop(0);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		return out.toByteArray();
	}
}
