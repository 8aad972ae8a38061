package com.do1.minaim.activity.contact;

import com.do1.minaim.parent.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import standin.Servers;

/** Another user's client in a test: a plain socket speaking the IM server's JSON lines, signed in as that user */
public class Peer implements AutoCloseable {
	private final Socket socket;
	private final Writer out;
	private final LinkedBlockingQueue<JSONObject> lines = new LinkedBlockingQueue<JSONObject>();
	private int cmdId = 1;

	public Peer(String mobile, String password) throws Exception {
		socket = new Socket("127.0.0.1", Servers.imPort());
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(new JSONObject(line));
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		request("REG", new JSONObject().put("version", "1.0"));
		JSONObject login = request("MOBILE_PWD_LOGIN_CMD", new JSONObject().put("mobile", mobile).put("pwd", BaseActivity.getMd5PWD(password)));
		if (login.getInt("code") != 0) {
			throw new AssertionError("peer login: " + login);
		}
	}

	/** sends a command and returns its reply */
	public JSONObject request(String cmd, JSONObject data) throws Exception {
		int id = cmdId++;
		out.write(new JSONObject().put("cmd", cmd).put("cmdId", id).put("deviceToken", "peer-" + socket.getLocalPort()).put("data", data) + "\n");
		out.flush();
		return next(m -> m.optInt("cmdId", -1) == id, cmd + "'s reply");
	}

	/** the next push of that type the server sends this user */
	public JSONObject push(String cmdType) throws Exception {
		return next(m -> !m.has("cmdId") && cmdType.equals(m.optString("cmdType")), "the " + cmdType + " push");
	}

	private JSONObject next(java.util.function.Predicate<JSONObject> wanted, String what) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			JSONObject m = lines.poll(100, TimeUnit.MILLISECONDS);
			if (m != null && wanted.test(m)) {
				return m;
			}
		}
		throw new AssertionError("peer: no " + what);
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
