/*
 * Stand-in for the Qiwei IM server (part of the stand-in servers, see Servers): a MINA acceptor speaking what
 * com.do1.minaim.session.SessionManager speaks, one UTF-8 JSON object per line.
 * A request {cmd, cmdId, deviceToken, broadcastName, data} gets a reply that echoes cmdId and broadcastName, with
 * cmdType = the request's cmd, code (0 = ok), desc and data; a push carries no cmdId.
 * Each command is a handler in the map `commands`, working on the in-memory Store.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImServer extends IoHandlerAdapter {
	/** session attributes: REG done, and the signed-in user */
	static final String REGISTERED = "registered", USER = "userId";

	/** one command: answers the request (req.reply) and may push to other sessions */
	interface Command {
		void run(Request req) throws Exception;
	}

	final Map<String, Command> commands = new HashMap<String, Command>();
	final Store store;
	/** the HTTP stand-in's base URL, given to the app as fileServerUrl */
	final String fileServerUrl;
	final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final SecureRandom random = new SecureRandom();
	/** SMS codes sent, by mobile; the last one sent */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	volatile String lastSmsCode, lastSms;
	/** the device each mobile last signed in on with a code or password: it may sign in again with an empty code */
	final Map<String, String> trustedDevices = new HashMap<String, String>();
	/** pushes waiting for a user who was offline, sent on UNREAD */
	final Map<String, List<JSONObject>> offline = new HashMap<String, List<JSONObject>>();
	/** the last position each user sent with PING, {lng, lat} */
	final Map<String, JSONObject> positions = new HashMap<String, JSONObject>();

	ImServer(Store store, String fileServerUrl) {
		this.store = store;
		this.fileServerUrl = fileServerUrl;
		registerCommands();
	}

	int start(int port) throws IOException {
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8);
		codec.setDecoderMaxLineLength(1024 * 1024 * 5);
		codec.setEncoderMaxLineLength(1024 * 1024 * 5);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(this);
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor.getLocalAddress().getPort();
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Request req = new Request(session, new JSONObject(message.toString()));
		Command command = commands.get(req.cmd);
		synchronized (store) {
			if (command == null) {
				Servers.log("IM: no handler for " + req.cmd);
				req.reply(1, "不支持的命令：" + req.cmd, new JSONObject());
			} else {
				command.run(req);
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Servers.log("IM: " + cause);
	}

	// ------------------------------------------------------------------ the commands

	void registerCommands() {
		commands.put("REG", req -> {
			if (compareVersions(req.data.optString("version", "0"), store.seed.optString("minVersion", "0")) < 0) {
				req.reply(13, "版本过低，请升级", new JSONObject());
				return;
			}
			req.session.setAttribute(REGISTERED, Boolean.TRUE);
			req.send(req.answer(0, "", new JSONObject()).put("useCompression", false).put("useSsl", false));
		});
		commands.put("SEND_RANDKEY", req -> {
			String mobile = req.data.optString("mobile");
			if (store.personByMobile(mobile) == null) {
				req.reply(3, "该手机号码尚未开通，请联系管理员", new JSONObject());
				return;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(mobile, code);
			lastSmsCode = code;
			lastSms = "【" + req.data.optString("appName") + "】您的验证码是" + code;
			Servers.log("SMS to " + mobile + ": " + lastSms);
			req.reply(0, "验证码已发送，请注意查收短信", new JSONObject());
		});
		commands.put("MOBILE_LOGIN", req -> {
			String mobile = req.data.optString("mobile");
			String randKey = req.data.optString("randKey");
			JSONObject person = store.personByMobile(mobile);
			if (person == null) {
				req.reply(3, "该手机号码尚未开通，请联系管理员", new JSONObject());
			} else if ("".equals(randKey) ? !req.deviceToken.equals(trustedDevices.get(mobile)) : !randKey.equals(smsCodes.get(mobile))) {
				req.reply(1, "".equals(randKey) ? "登录已失效，请重新验证" : "验证码错误", new JSONObject());
			} else {
				smsCodes.remove(mobile);
				login(req, person);
			}
		});
		commands.put("MOBILE_PWD_LOGIN_CMD", req -> {
			JSONObject person = store.personByMobile(req.data.optString("mobile"));
			if (person == null) {
				req.reply(3, "该手机号码尚未开通，请联系管理员", new JSONObject());
			} else if (!person.optString("password").equalsIgnoreCase(req.data.optString("pwd"))) {
				req.reply(1, "密码错误", new JSONObject());
			} else if (store.orgOf(person, req.data.optString("orgId")) == null) {
				req.reply(10, "您的账号属于多个单位，请选择单位", new JSONObject().put("users", store.orgsOf(person)));
			} else {
				login(req, person);
			}
		});
		commands.put("PING", req -> {
			if (req.session.getAttribute(REGISTERED) == null) {
				req.reply(2, "会话不存在", new JSONObject());
			} else if (req.userId() == null) {
				req.reply(7, "未登录", new JSONObject());
			} else {
				if (req.data.has("lng") && req.data.has("lat")) {
					positions.put(req.userId(), new JSONObject().put("lng", req.data.get("lng")).put("lat", req.data.get("lat")));
				}
				req.reply(0, "", new JSONObject());
			}
		});
		commands.put("UNREAD", loggedIn(req -> {
			List<JSONObject> pushes = offline.remove(req.userId());
			int count = pushes == null ? 0 : pushes.size();
			req.reply(0, "", new JSONObject().put("count", count));
			for (int i = 0; i < count; i++) {
				req.session.write(pushes.get(i).toString());
			}
		}));
		commands.put("LOGIN_OUT", loggedIn(req -> {
			String mobile = store.persons.get(req.userId()).optString("mobile");
			trustedDevices.remove(mobile);
			req.session.removeAttribute(USER);
			req.reply(0, "已退出登录", new JSONObject());
		}));
		commands.put("GET_CONTACT_VERSION", loggedIn(req -> req.reply(0, "", new JSONObject().put("version", store.contactVersion)
				.put("nodeChangeVersion", store.nodeChangeVersion))));
		commands.put("LIST_ALL_NODE", loggedIn(req -> {
			JSONArray nodes = new JSONArray();
			for (JSONObject n : store.nodes.values()) {
				nodes.put(store.nodeView(n));
			}
			req.reply(0, "", nodes);
		}));
		commands.put("LIST_NODE_PERSON_REF", loggedIn(req -> {
			JSONArray refs = new JSONArray();
			for (JSONObject p : store.persons.values()) {
				refs.put(new JSONObject().put("nodeId", p.optString("nodeId")).put("personId", p.getString("userId"))
						.put("refId", p.optString("nodeId") + "-" + p.getString("userId")));
			}
			req.reply(0, "", refs);
		}));
		commands.put("LIST_ALL_PERSON_EXT", loggedIn(req -> {
			List<JSONObject> exts = new ArrayList<JSONObject>();
			for (JSONObject p : store.persons.values()) {
				JSONObject ext = p.optJSONObject("ext");
				for (String code : ext == null ? new ArrayList<String>() : iterable(ext.keys())) {
					exts.add(new JSONObject().put("personId", p.getString("userId")).put("extCode", code).put("extValue", ext.getString(code)));
				}
			}
			int page = req.data.optInt("currentPage", 1);
			req.reply(0, "", new JSONObject().put("pageData", page(exts, page, req.data.optInt("pageRows", 1000)))
					.put("currentPage", page).put("totalPages", pages(exts.size(), req.data.optInt("pageRows", 1000))));
		}));
		commands.put("LOAD_ALL_USER", loggedIn(req -> {
			List<JSONObject> persons = new ArrayList<JSONObject>();
			for (JSONObject p : store.personsUnder(wholeOrg(req))) {
				persons.add(store.personView(p));
			}
			int page = req.data.optInt("currentPage", 1);
			req.reply(0, "", new JSONObject().put("persons", page(persons, page, req.data.optInt("pageRows", 1000)))
					.put("currentPage", page).put("maxPage", pages(persons.size(), req.data.optInt("pageRows", 1000))));
		}));
		commands.put("LIST_INCREAM_USER", loggedIn(req -> {
			JSONArray persons = new JSONArray();
			for (JSONObject p : store.persons.values()) {
				if (p.optInt("version") > req.data.optInt("version")) {
					persons.put(store.personView(p));
				}
			}
			req.reply(0, "", new JSONObject().put("persons", persons).put("version", store.contactVersion));
		}));
		commands.put("LIST_SYN_USER", loggedIn(req -> {
			JSONArray persons = new JSONArray();
			for (JSONObject p : store.personsUnder(wholeOrg(req))) {
				persons.put(new JSONObject().put("userId", p.getString("userId")).put("personName", p.getString("personName")).put("deptName", store.deptName(p))
						.put("position", p.optString("position")).put("shortMobile", p.optString("shortMobile"))
						.put("mobile", p.optString("mobile")).put("email", p.optString("email")));
			}
			req.reply(0, "", persons);
		}));
		commands.put("LIST_GROUP", loggedIn(req -> {
			String userId = req.data.optString("userId", req.userId());
			JSONArray groups = new JSONArray();
			for (JSONObject g : store.groups) {
				if (iterable(g.getJSONArray("members")).contains(userId)) {
					groups.put(new JSONObject().put("groupId", g.getString("groupId")).put("groupName", g.getString("groupName"))
							.put("adminId", g.optString("adminId")).put("remark", g.optString("remark")));
				}
			}
			req.reply(0, "", groups);
		}));
		FeatureCommands.register(this);
		MeCommands.register(this);
		ContactCommands.register(this);
		ChatCommands.register(this);
	}

	/** signs the session in as the person: the other devices of that user are told KICKOUT and signed out */
	void login(Request req, JSONObject person) throws JSONException {
		String userId = person.getString("userId");
		for (IoSession other : acceptor.getManagedSessions().values()) {
			if (other != req.session && userId.equals(other.getAttribute(USER))) {
				other.removeAttribute(USER);
				if (!req.deviceToken.equals(other.getAttribute("deviceToken"))) {
					other.write(push("KICKOUT", "您的账号已在其他设备登录", new JSONObject()).toString());
				}
			}
		}
		trustedDevices.put(person.getString("mobile"), req.deviceToken);
		req.session.setAttribute(USER, userId);
		req.session.setAttribute("deviceToken", req.deviceToken);
		Servers.log("IM: " + person.getString("personName") + " (" + userId + ") signed in by " + req.cmd);
		JSONObject user = store.userView(person, fileServerUrl), org = store.orgOf(person, req.data.optString("orgId"));
		if (org != null) {
			user.put("orgId", org.getString("orgId")).put("orgName", org.getString("orgName"));
		}
		req.reply(0, "登录成功", new JSONObject().put("user", user).put("needServerLogs", new JSONArray()));
	}

	/** the users signed in on the open connections */
	List<String> signedIn() {
		List<String> users = new ArrayList<String>();
		for (IoSession s : acceptor.getManagedSessions().values()) {
			if (s.getAttribute(USER) != null) {
				users.add((String) s.getAttribute(USER));
			}
		}
		return users;
	}

	/** a server-side expiry: each connection's login is dropped (its next PING gets code 7), with all also its REG (code 2) */
	void expire(boolean all) {
		synchronized (store) {
			for (IoSession s : acceptor.getManagedSessions().values()) {
				s.removeAttribute(USER);
				if (all) {
					s.removeAttribute(REGISTERED);
				}
			}
		}
	}

	/** sends a push to the user's open sessions, or keeps it for UNREAD when there is none */
	void pushTo(String userId, JSONObject push) {
		boolean sent = false;
		for (IoSession s : acceptor.getManagedSessions().values()) {
			if (userId.equals(s.getAttribute(USER))) {
				s.write(push.toString());
				sent = true;
			}
		}
		if (!sent) {
			offline.computeIfAbsent(userId, k -> new ArrayList<JSONObject>()).add(push);
		}
	}

	static JSONObject push(String cmdType, String desc, Object data) throws JSONException {
		return new JSONObject().put("cmdType", cmdType).put("code", 0).put("desc", desc).put("data", data);
	}

	/** a command that needs a signed-in session: others get code 7 */
	static Command loggedIn(Command command) {
		return req -> {
			if (req.userId() == null) {
				req.reply(7, "未登录", new JSONObject());
			} else {
				command.run(req);
			}
		};
	}

	/** the department a contact list covers: null (everyone) unless wholeOrg is false */
	String wholeOrg(Request req) {
		return req.data.optBoolean("wholeOrg", true) ? null : store.persons.get(req.userId()).optString("nodeId");
	}

	static JSONArray page(List<JSONObject> list, int page, int rows) {
		JSONArray array = new JSONArray();
		for (int i = Math.max(0, (page - 1) * rows); i < Math.min(list.size(), page * rows); i++) {
			array.put(list.get(i));
		}
		return array;
	}

	static int pages(int count, int rows) {
		return Math.max(1, (count + rows - 1) / rows);
	}

	static List<String> iterable(java.util.Iterator<String> keys) {
		List<String> list = new ArrayList<String>();
		keys.forEachRemaining(list::add);
		return list;
	}

	static List<String> iterable(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** compares dotted versions such as 1.0 and 1.0.2 number by number */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** one request line, and its answer */
	static class Request {
		final IoSession session;
		final String cmd, broadcastName, deviceToken;
		final Object cmdId;
		final JSONObject data;

		Request(IoSession session, JSONObject line) {
			this.session = session;
			cmd = line.optString("cmd");
			cmdId = line.opt("cmdId");
			broadcastName = line.optString("broadcastName", null);
			deviceToken = line.optString("deviceToken");
			JSONObject d = line.optJSONObject("data");
			data = d == null ? new JSONObject() : d;
		}

		String userId() {
			return (String) session.getAttribute(USER);
		}

		JSONObject answer(int code, String desc, Object data) throws JSONException {
			return new JSONObject().put("cmdId", cmdId).put("broadcastName", broadcastName).put("cmdType", cmd)
					.put("code", code).put("desc", desc).put("data", data);
		}

		void reply(int code, String desc, Object data) throws JSONException {
			send(answer(code, desc, data));
		}

		void send(JSONObject answer) {
			session.write(answer.toString());
		}
	}
}
