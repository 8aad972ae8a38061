package com.do1.minaim.activity.chat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.do1.qiwei.AppTestSupport;

import org.json.JSONObject;

import standin.Servers;

/** A second user in the chat tests: a plain socket speaking the IM server's JSON lines, logged in as another seed user */
class Peer implements AutoCloseable {
	private final Socket socket;
	private final Writer out;
	private final LinkedBlockingQueue<JSONObject> lines = new LinkedBlockingQueue<JSONObject>();
	private final List<JSONObject> seen = new ArrayList<JSONObject>();
	private int cmdId = 1;

	/** connects and logs in with the seed user's mobile and the MD5 of the password */
	Peer(String mobile, String md5Password) throws Exception {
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
		send("REG", new JSONObject().put("version", "1.0"));
		if (send("MOBILE_PWD_LOGIN_CMD", new JSONObject().put("mobile", mobile).put("pwd", md5Password)).getInt("code") != 0) {
			throw new AssertionError("peer login failed: " + mobile);
		}
	}

	/** sends a command and returns its reply */
	synchronized JSONObject send(String cmd, JSONObject data) throws Exception {
		int id = cmdId++;
		out.write(new JSONObject().put("cmd", cmd).put("cmdId", id).put("deviceToken", "peer").put("data", data) + "\n");
		out.flush();
		return await(cmd, id);
	}

	/** waits for a push of this type (or the reply to cmdId when id > 0), the app's main looper running meanwhile */
	JSONObject await(String cmdType, int id) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			for (JSONObject o : seen) {
				if (cmdType.equals(o.optString("cmdType")) && (id > 0 ? o.optInt("cmdId") == id : !o.has("cmdId"))) {
					seen.remove(o);
					return o;
				}
			}
			AppTestSupport.idle();
			JSONObject next = lines.poll(20, TimeUnit.MILLISECONDS);
			if (next != null) {
				seen.add(next);
			} else if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("peer: no " + cmdType);
			}
		}
	}

	/** the data of the next push of this type */
	JSONObject push(String cmdType) throws Exception {
		return await(cmdType, 0).getJSONObject("data");
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
