/*
 * Stand-in for the Qiwei HTTP server (part of the stand-in servers, see Servers), on the JDK's com.sun.net.httpserver:
 * the paths the app's string resources name under server_url / file_server_url (http://127.0.0.1:8090/im/):
 * start image (start_adven and the image it names), version check (update_version), error report (error_report),
 * avatars (headlogo_url and headlogo_big_url + id + ".jpg"), group photos (group_photo_url + groupId + ".jpg"),
 * file upload (upload_file) and the download of what it keeps (and of the pages the IM server publishes, and of the
 * seed's "uploads") under upload/, under xyh_server the help page (user_help), the contact pickers' industries and
 * cities (my_busi, my_city) and the organisation's page (user_company_address), and under jcjr_server a contact card's
 * extra rows (showInfo).
 * Replies are JSON {code, desc, data}; images are blank placeholders.
 * Each path is a handler in the map `paths`.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebServer {
	/** the app's server_url and file_server_url path */
	static final String BASE = "/im/";

	/** one path: answers the request */
	interface Page {
		void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
	}

	final Map<String, Page> paths = new LinkedHashMap<String, Page>();
	final Store store;
	HttpServer server;
	/** the error reports received, {deviceId, reportContent} */
	public final List<JSONObject> errorReports = new ArrayList<JSONObject>();
	/** the uploaded files and the published pages, by their url under BASE ("upload/...") */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	WebServer(Store store) {
		this.store = store;
		// the files kept before the start: data.json's "uploads", url under BASE -> base64
		JSONObject uploads = store.seed.optJSONObject("uploads");
		for (String url : uploads == null ? new ArrayList<String>() : ImServer.iterable(uploads.keys())) {
			files.put(url, Base64.getDecoder().decode(uploads.optString(url)));
		}
		paths.put(BASE + "start/image.jpg", (ex, p) -> image(ex, size(p.get("width"), 480), size(p.get("height"), 800), new Color(0x2f, 0x8f, 0xd8)));
		paths.put(BASE + "start/image", (ex, p) -> json(ex, 0, "", new JSONObject().put("appStartImgUrl",
				baseUrl() + "start/image.jpg?width=" + size(p.get("width"), 480) + "&height=" + size(p.get("height"), 800))));
		paths.put(BASE + "version/check", (ex, p) -> {
			JSONObject version = new JSONObject(store.seed.getJSONObject("appVersion").toString());
			version.put("download_url", baseUrl() + version.optString("download_url"));
			json(ex, 0, "", version);
		});
		paths.put(BASE + "error/report", (ex, p) -> {
			synchronized (errorReports) {
				errorReports.add(new JSONObject().put("deviceId", p.get("deviceId")).put("reportContent", p.get("reportContent")));
			}
			Servers.log("HTTP: error report from " + p.get("deviceId") + ":\n" + p.get("reportContent"));
			json(ex, 0, "错误报告已收到", new JSONObject());
		});
		paths.put(BASE + "file/upload", (ex, p) -> upload(ex));
		paths.put(BASE + "upload/", (ex, p) -> {
			String url = ex.getRequestURI().getPath().substring(BASE.length());
			byte[] data;
			synchronized (files) {
				data = files.get(url);
			}
			if (data == null) {
				send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, url.endsWith(".html") ? "text/html; charset=UTF-8" : url.endsWith(".jpg") ? "image/jpeg"
						: url.endsWith(".amr") ? "audio/amr" : "application/octet-stream", data);
			}
		});
		paths.put(BASE + "file/headlogo/", (ex, p) -> avatar(ex, BASE + "file/headlogo/", 120));
		paths.put(BASE + "file/headlogo_big/", (ex, p) -> avatar(ex, BASE + "file/headlogo_big/", 480));
		paths.put(BASE + "file/group/", (ex, p) -> groupPhoto(ex));
		paths.put("/xyh/user/help", (ex, p) -> send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\">"
				+ "<title>帮助与反馈</title></head><body><h3>帮助与反馈</h3><p>登录：手机号加短信验证码，或手机号加安全码。</p>"
				+ "<p>初始安全码为88888888，首次登录后请修改。</p><p>问题反馈请联系单位管理员。</p></body></html>")
				.getBytes(StandardCharsets.UTF_8)));
		// the contact pickers' industries and cities: the values of the people's ext "industry" and "area"
		paths.put("/xyh/my/busi", (ex, p) -> json(ex, 0, "", new JSONObject().put("industry", extValues("industry"))));
		paths.put("/xyh/my/city", (ex, p) -> json(ex, 0, "", new JSONObject().put("citys", extValues("area"))));
		paths.put("/xyh/user/companyAddress", (ex, p) -> send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\">"
				+ "<title>单位</title></head><body><h3>" + store.orgName + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
		// a contact card's extra rows: the person's city and industry, and the organisation's page
		paths.put("/jcjr/person/showInfo", (ex, p) -> {
			JSONObject person = store.persons.get(p.get("targetId")), ext = person == null ? null : person.optJSONObject("ext");
			JSONArray rows = new JSONArray();
			if (ext != null) {
				rows.put(row("城市", ext.optString("area"), "")).put(row("行业", ext.optString("industry"), ""));
			}
			JSONArray company = new JSONArray().put(row("单位", store.orgName,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/xyh/user/companyAddress?userId=" + p.get("targetId")));
			json(ex, 0, "", new JSONObject().put("content", new JSONArray().put(new JSONObject().put("model", rows))
					.put(new JSONObject().put("model", company))));
		});
	}

	/** the distinct values of the people's ext field, as {code, desc} */
	JSONArray extValues(String field) throws Exception {
		Map<String, JSONObject> values = new LinkedHashMap<String, JSONObject>();
		for (JSONObject person : store.persons.values()) {
			String value = person.has("ext") ? person.getJSONObject("ext").optString(field) : "";
			if (!value.isEmpty()) {
				values.put(value, new JSONObject().put("code", value).put("desc", value));
			}
		}
		return new JSONArray(values.values());
	}

	static JSONObject row(String title, String showName, String url) throws Exception {
		return new JSONObject().put("title", title).put("showName", showName).put("url", url);
	}

	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (final Map.Entry<String, Page> path : paths.entrySet()) {
			server.createContext(path.getKey(), ex -> {
				try {
					path.getValue().handle(ex, params(ex));
				} catch (Exception e) {
					Servers.log("HTTP: " + ex.getRequestURI() + ": " + e);
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			});
		}
		server.start();
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	/** the query string's and the form body's parameters */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// only a form body is read here: a multipart upload is left to its handler
		String body = type != null && type.contains("urlencoded") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static int size(String value, int def) {
		try {
			return Math.max(16, Math.min(2048, Integer.parseInt(value)));
		} catch (Exception e) {
			return def;
		}
	}

	static void json(HttpExchange ex, int code, String desc, Object data) throws Exception {
		String json = new JSONObject().put("code", String.valueOf(code)).put("desc", desc).put("data", data).toString();
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** a person's avatar (PATH + userId + ".jpg"): a blank placeholder of the person's colour, size by size pixels */
	void avatar(HttpExchange ex, String path, int size) throws IOException {
		String name = ex.getRequestURI().getPath().substring(path.length());
		String id = name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name;
		synchronized (store) {
			if (!store.persons.containsKey(id)) {
				send(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		image(ex, size, size, new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
	}

	/** a group's photo (group_photo_url + groupId + ".jpg"): a blank placeholder of the group's colour */
	void groupPhoto(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring((BASE + "file/group/").length());
		String id = name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name;
		synchronized (store) {
			if (store.groups.stream().noneMatch(g -> id.equals(g.optString("groupId")))) {
				send(ex, 404, "text/plain", "no group photo".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		image(ex, 120, 120, new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
	}

	/**
	 * upload_file: a multipart form (deviceId, appId, sufix, verifyCode and the file) kept under
	 * "upload/" + a new name ending in the sufix (an extension such as "amr", or a name end such as "horizontal.jpg")
	 */
	void upload(final HttpExchange ex) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		byte[] data = null;
		FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return ex.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return ex.getRequestBody();
			}
		});
		while (items.hasNext()) {
			FileItemStream item = items.next();
			try (InputStream in = item.openStream()) {
				if (item.isFormField()) {
					fields.put(item.getFieldName(), Streams.asString(in, "UTF-8"));
				} else {
					data = in.readAllBytes();
				}
			}
		}
		if (data == null) {
			json(ex, 1, "没有上传文件", new JSONObject());
			return;
		}
		String sufix = fields.containsKey("sufix") ? fields.get("sufix") : "";
		String url = "upload/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16)
				+ (sufix.isEmpty() ? "" : sufix.contains(".") ? "_" + sufix : "." + sufix);
		synchronized (files) {
			files.put(url, data);
		}
		json(ex, 0, "上传成功", new JSONObject().put("url", url));
	}

	/** a blank placeholder image of one colour */
	static void image(HttpExchange ex, int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		java.util.Arrays.fill(pixels, color.getRGB());
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		send(ex, 200, "image/jpeg", out.toByteArray());
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
