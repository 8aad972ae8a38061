/*
 * Stand-in for the sticker SDK's content and statistics services (sdk.provider.example, portal.example),
 * which can't be had. It serves the online package list, each package as a zip built from its catalogue
 * entry, the package images, and takes the event uploads, checking their signature.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerService {
	/** the salt the SDK signs its uploads with */
	static final String SIGNING_SALT = "SIGNING_SALT_PLACEHOLDER";

	/** catalogue: id, name, description, sticker names */
	static final String[][] PACKAGES = {
		{ "basic", "基础", "随应用附带的表情", "wave,nod" },
		{ "cat", "猫咪", "一只会动的猫", "hello,bye,sleep" },
	};
	static final String BANNER = "cat";

	/** events taken by the statistics endpoint, as uploaded */
	static final List<JSONObject> EVENTS = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** the replies to the online list requests, as sent */
	public static final List<JSONObject> LIST_REPLIES = Collections.synchronizedList(new ArrayList<JSONObject>());

	public static void register(HttpServer server) {
		server.createContext("/api/content/list", StickerService::list);
		server.createContext("/api/content/zip/", StickerService::zip);
		server.createContext("/api/content/image/", StickerService::image);
		server.createContext("/api/stat/up", StickerService::upload);
	}

	/** the events uploaded so far with the given id */
	public static List<JSONObject> events(String id) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (EVENTS) {
			for (JSONObject e : EVENTS)
				if (id.equals(e.optString("id")))
					found.add(e);
		}
		return found;
	}

	static void list(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		JSONObject reply = new JSONObject();
		try {
			String appid = query.get("appid");
			if (appid == null || appid.isEmpty() || query.get("deviceid") == null) {
				reply.put("succ", 0).put("msg", "appid and deviceid required");
			} else {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/content/";
				JSONArray stickers = new JSONArray();
				for (String[] p : PACKAGES) {
					stickers.put(new JSONObject().put("id", p[0]).put("name", p[1]).put("description", p[2])
							.put("zip_url", base + "zip/" + p[0] + ".zip")
							.put("thumb_url", base + "image/" + p[0] + "/thumb.png")
							.put("banner_url", base + "image/" + p[0] + "/banner.png")
							.put("preview_url", base + "image/" + p[0] + "/preview.png"));
				}
				reply.put("succ", 1).put("stickers", stickers).put("bannerSticker", new JSONArray().put(BANNER));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		LIST_REPLIES.add(reply);
		send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** /api/content/zip/<id>.zip: <id>.json, sticker_tab_<id>.png, gifs/<name>.gif, thumbs/<name>.png */
	static void zip(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().substring("/api/content/zip/".length());
		String[] p = find(file.replace(".zip", ""));
		if (p == null) {
			send(ex, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String id = p[0];
		String[] names = p[3].split(",");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			JSONArray ids = new JSONArray();
			for (String n : names)
				ids.put(id + "/" + n);
			JSONObject json = new JSONObject().put("ids", ids).put("count", names.length)
					.put("names", new JSONArray(List.of(names)));
			put(zip, id + ".json", json.toString().getBytes(StandardCharsets.UTF_8));
			put(zip, "sticker_tab_" + id + ".png", image("png", 0x3366cc));
			for (int i = 0; i < names.length; i++) {
				put(zip, "gifs/" + names[i] + ".gif", image("gif", 0x102030 * (i + 1)));
				put(zip, "thumbs/" + names[i] + ".png", image("png", 0x102030 * (i + 1)));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/zip", bytes.toByteArray());
	}

	/** /api/content/image/<id>/<thumb|banner|preview>.png */
	static void image(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/api/content/image/".length()).split("/");
		if (parts.length != 2 || find(parts[0]) == null) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", image("png", parts[1].hashCode() & 0xffffff));
	}

	/** takes {"header":{appid,..},"body":{"ekv":{"<nonce>:<md5(nonce+appid+salt)>":[events]}}} */
	static void upload(HttpExchange ex) throws IOException {
		int status = 200;
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		try {
			JSONObject json = new JSONObject(text);
			String appid = json.getJSONObject("header").optString("appid");
			JSONObject ekv = json.getJSONObject("body").getJSONObject("ekv");
			List<JSONObject> taken = new ArrayList<JSONObject>();
			for (Iterator<String> keys = ekv.keys(); keys.hasNext();) {
				String key = keys.next();
				String nonce = key.substring(0, key.indexOf(':'));
				if (!key.substring(key.indexOf(':') + 1).equals(md5(nonce + appid + SIGNING_SALT))) {
					status = 403;
					break;
				}
				JSONArray list = ekv.getJSONArray(key);
				for (int i = 0; i < list.length(); i++)
					taken.add(list.getJSONObject(i).put("appid", appid));
			}
			if (status == 200)
				EVENTS.addAll(taken);
		} catch (Exception e) {
			status = 400;
		}
		send(ex, status, "application/json", ("{\"succ\":" + (status == 200 ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8));
	}

	static String[] find(String id) {
		for (String[] p : PACKAGES)
			if (p[0].equals(id))
				return p;
		return null;
	}

	static byte[] image(String format, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, "gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, new Color(rgb).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
