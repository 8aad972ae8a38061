package cn.com.do1.dqdp.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.do1.dqdp.android.Idle;
import cn.com.do1.dqdp.android.LocalHttpServer;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private LocalHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer();
		LocalHttpServer.Responder echo = new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + body + "|"
						+ ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("Cookie");
			}
		};
		server.on("/echo", 200, echo);
		server.on("/fail", 500, echo);
	}

	@After
	public void tearDown() {
		HttpHelper.clearGlobal();
		server.stop();
	}

	private static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/** GET：参数编码进URL，按URL前缀带上全局参数和全局Cookie，再加本实例的Cookie */
	@Test
	public void getSendsParamsGlobalParamsAndCookies() throws Exception {
		HttpHelper.setGlobalParam(server.url(""), "gp", "1");
		HttpHelper.addGlobalCookie(server.url(""), "sid", "s1");
		HttpHelper.setGlobalParam("http://other.example", "never", "1");
		HttpHelper helper = new HttpHelper();
		helper.addCookie("c1", "v1");
		helper.addCookie("c2", "v2");

		String rs = helper.sendGetHttp(server.url("/echo"), params("name", "张三"));

		assertEquals("GET|name=%E5%BC%A0%E4%B8%89&gp=1||null|c2=v2;c1=v1", rs);
		assertEquals("GET|a=1&b=2&gp=1||null|sid=s1", new HttpHelper().sendHttp(server.url("/echo"), "a=1&b=2", HttpMethodType.GET));
	}

	/** POST：表单提交，全局参数附在表单后；postTxtBody时以json文本提交 */
	@Test
	public void postSendsFormOrJsonText() throws Exception {
		HttpHelper.setGlobalParam(server.url(""), "gp", "1");

		String form = new HttpHelper().sendPostHttp(server.url("/echo"), params("a", "x y"));
		assertEquals("POST|null|a=x+y&gp=1|application/x-www-form-urlencoded; charset=UTF-8|null", form);

		HttpHelper json = new HttpHelper();
		json.postTxtBody = true;
		String rs = json.sendPostHttp(server.url("/echo"), params("a", "1"));
		assertEquals("POST|null|{\"a\":\"1\",\"gp\":\"1\"}|application/json; charset=UTF-8|null", rs);
	}

	/** FILE：文件作为文件域上传，其他值作为文本域 */
	@Test
	public void fileUploadsMultipart() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file-content".getBytes("UTF-8"));

		String rs = new HttpHelper().sendHttp(server.url("/echo"), params("photo", file, "note", "hello"), HttpMethodType.FILE);

		assertTrue(rs, rs.startsWith("POST|null|"));
		assertTrue(rs, rs.contains("name=\"photo\"; filename=\"" + file.getName() + "\""));
		assertTrue(rs, rs.contains("file-content"));
		assertTrue(rs, rs.contains("name=\"note\"") && rs.contains("hello"));
		assertTrue(rs, rs.contains("multipart/form-data; boundary="));
	}

	/** 下载文件：以POST取回内容写到本地路径 */
	@Test
	public void downloadFileWritesResponse() throws Exception {
		server.on("/file.bin", 200, new LocalHttpServer.Responder() {
			public Object answer(HttpExchange ex, String body) {
				return new byte[] { 1, 2, 3, 4, 5 };
			}
		});
		String path = File.createTempFile("download", ".bin").getPath();

		File file = new HttpHelper().downloadFile(server.url("/file.bin"), path);

		assertEquals(path, file.getPath());
		assertEquals(5, Files.readAllBytes(file.toPath()).length);
		assertEquals(1, server.hits("/file.bin"));
	}

	/** 非200：抛出带状态码的HttpResponseCodeException；callHttp以what=1送回异常，成功时what=0送回结果 */
	@Test
	public void errorStatusThrowsCodeException() throws Exception {
		try {
			new HttpHelper().sendPostHttp(server.url("/fail"), params("a", "1"));
			fail();
		} catch (HttpResponseCodeException e) {
			assertEquals("500", e.getCode());
			assertEquals("Internal Server Error", e.getMessage());
		}

		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		HttpHelper helper = new HttpHelper();
		helper.callHttp(server.url("/fail"), params("a", "1"), HttpMethodType.POST, handler);
		helper.callHttp(server.url("/echo"), params("a", "1"), HttpMethodType.GET, handler);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return got.size() == 2;
			}
		});
		for (Message msg : got) {
			if (msg.what == 1)
				assertEquals("500", ((HttpResponseCodeException) msg.obj).getCode());
			else
				assertEquals("GET|a=1||null|null", msg.obj);
		}
		assertEquals(1, got.get(0).what + got.get(1).what);
	}
}
