package com.do1.minaim.activity.app;

import com.do1.minaim.parent.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import standin.Servers;

/** another user's device on the stand-in IM server for the app tests: JSON lines over its own socket */
public class Peer {
	private static final List<Peer> OPEN = new ArrayList<Peer>();
	private final Socket socket;
	private final BufferedReader in;
	private final OutputStream out;
	private int cmdId;
	/** the signed-in user's id */
	public String userId;
	/** the pushes read while waiting for replies */
	public final List<JSONObject> pushes = new ArrayList<JSONObject>();

	private Peer() throws Exception {
		socket = new Socket("127.0.0.1", Servers.imPort());
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = socket.getOutputStream();
		OPEN.add(this);
	}

	/** registers and signs in with mobile and password */
	public static Peer login(String mobile, String password) throws Exception {
		Peer p = new Peer();
		p.call("REG", "{version:'99'}");
		JSONObject r = p.call("MOBILE_PWD_LOGIN_CMD", new JSONObject().put("mobile", mobile).put("pwd", BaseActivity.getMd5PWD(password)).toString());
		if (r.getInt("code") != 0) {
			throw new AssertionError("peer login: " + r);
		}
		p.userId = r.getJSONObject("data").getJSONObject("user").getString("userId");
		return p;
	}

	/** sends a command and returns its reply {code, desc, data} */
	public JSONObject call(String cmd, String data) {
		try {
			int id = ++cmdId;
			String line = new JSONObject().put("cmd", cmd).put("cmdId", id).put("deviceToken", "peer" + hashCode())
					.put("data", new JSONObject(data)) + "\n";
			out.write(line.getBytes(StandardCharsets.UTF_8));
			out.flush();
			while (true) {
				JSONObject reply = new JSONObject(in.readLine());
				if (reply.optInt("cmdId", -1) == id) {
					return reply;
				}
				pushes.add(reply);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void closeAll() {
		for (Peer p : OPEN) {
			try {
				p.socket.close();
			} catch (Exception e) {
				// closed already
			}
		}
		OPEN.clear();
	}
}
