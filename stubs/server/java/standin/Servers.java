/*
 * The stand-in servers for the Qiwei app (test source root stubs/server/java): the IM server (ImServer, a MINA
 * acceptor speaking one JSON object per line) and the HTTP server (WebServer), both on the seed data
 * stubs/server/data.json (Store; another file with -Dstandin.data=PATH).
 * main starts them on the ports the app's string resources name (IM 127.0.0.1:8091, HTTP 127.0.0.1:8090), with the
 * SDKs' stand-ins (StickerService also on port 80, OpenAbilityService at openability.url's default http://127.0.0.1:8090);
 * tests call start(0, 0) to have them on free ports in-process and read the ports back with imPort()/httpPort().
 */
package standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Servers {
	/** the ports of the app's string resources socket_port and server_url */
	public static final int IM_PORT = 8091, HTTP_PORT = 8090;

	public static ImServer im;
	public static WebServer web;
	private static int imPort, httpPort;

	public static void main(String[] args) throws Exception {
		start(IM_PORT, HTTP_PORT);
		// the sticker SDK's hosts carry no port: its content service answers on port 80 too
		com.sun.net.httpserver.HttpServer stickers = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 80), 0);
		StickerService.register(stickers);
		stickers.start();
		log("stand-in servers started: IM 127.0.0.1:" + imPort + ", HTTP http://127.0.0.1:" + httpPort + WebServer.BASE);
	}

	/** starts both servers afresh on the seed data (port 0: a free port) */
	public static synchronized void start(int imPortWanted, int httpPortWanted) throws Exception {
		stop();
		Store store = new Store(new File(System.getProperty("standin.data", "stubs/server/data.json")));
		web = new WebServer(store);
		httpPort = web.start(httpPortWanted);
		// the SDKs' stand-ins on the same HTTP server (openability.url defaults to it)
		StickerService.register(web.server);
		OpenAbilityService.register(web.server);
		im = new ImServer(store, web.baseUrl());
		imPort = im.start(imPortWanted);
	}

	public static synchronized void stop() {
		if (im != null) {
			im.stop();
			im = null;
		}
		if (web != null) {
			web.stop();
			web = null;
		}
	}

	public static int imPort() {
		return imPort;
	}

	public static int httpPort() {
		return httpPort;
	}

	/** the last SMS code the IM server sent (and logged), or null */
	public static String lastSmsCode() {
		return im == null ? null : im.lastSmsCode;
	}

	/** the last SMS text the IM server sent, or null */
	public static String lastSms() {
		return im == null ? null : im.lastSms;
	}

	/** the userIds signed in on the IM server's open connections */
	public static java.util.List<String> signedIn() {
		return im.signedIn();
	}

	/** an administrator's edit of a person on the server: the field's new value, in a new contact version */
	public static void editPerson(String userId, String field, String value) throws Exception {
		synchronized (im.store) {
			im.store.persons.get(userId).put(field, value).put("version", ++im.store.contactVersion);
		}
	}

	/** drops every connection's login, with all also its REG, as a server-side expiry does (for the heartbeat's codes 7 and 2) */
	public static void expire(boolean all) {
		im.expire(all);
	}

	static void log(String message) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [standin] " + message);
	}
}
