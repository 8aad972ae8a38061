package com.do1.qiwei;

import com.do1.minaim.parent.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;

import standin.Servers;

/**
 * Another user's device in the app tests: a plain socket speaking the stand-in IM server's JSON lines, REG then
 * MOBILE_PWD_LOGIN_CMD as a seed user. It waits with the app's main looper running; lines not yet asked for are kept.
 */
public class Peer implements AutoCloseable {
	private final Socket socket;
	private final Writer out;
	private final LinkedBlockingQueue<JSONObject> lines = new LinkedBlockingQueue<JSONObject>();
	private final List<JSONObject> kept = new ArrayList<JSONObject>();
	private int cmdId;
	/** the login's reply; once it is refused (code not 0) the peer fails on any other use */
	public final JSONObject login;

	/** connects, registers and signs in with the mobile and the password */
	public Peer(String mobile, String password) throws Exception {
		socket = new Socket("127.0.0.1", Servers.imPort());
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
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
		JSONObject reg = request("REG", new JSONObject().put("version", "1.0"));
		if (reg.getInt("code") != 0) {
			throw new AssertionError("peer REG: " + reg);
		}
		login = request("MOBILE_PWD_LOGIN_CMD", new JSONObject().put("mobile", mobile).put("pwd", BaseActivity.getMd5PWD(password)));
	}

	/** sends a command and returns its reply */
	public JSONObject request(String cmd, JSONObject data) throws Exception {
		int id = ++cmdId;
		out.write(new JSONObject().put("cmd", cmd).put("cmdId", id).put("deviceToken", "peer-" + socket.getLocalPort()).put("data", data) + "\n");
		out.flush();
		return next(m -> m.optInt("cmdId", -1) == id, cmd + "'s reply");
	}

	/** the data of the next push of this type the server sends this user */
	public JSONObject push(String cmdType) throws Exception {
		return next(m -> !m.has("cmdId") && cmdType.equals(m.optString("cmdType")), "the " + cmdType + " push").getJSONObject("data");
	}

	private JSONObject next(Predicate<JSONObject> wanted, String what) throws Exception {
		if (login != null && login.getInt("code") != 0) {
			throw new AssertionError("peer not signed in: " + login);
		}
		long deadline = System.currentTimeMillis() + AppTestSupport.STEP;
		while (true) {
			for (JSONObject m : kept) {
				if (wanted.test(m)) {
					kept.remove(m);
					return m;
				}
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("peer: no " + what);
			}
			AppTestSupport.idle();
			JSONObject m = lines.poll(20, TimeUnit.MILLISECONDS);
			if (m != null) {
				kept.add(m);
			}
		}
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
