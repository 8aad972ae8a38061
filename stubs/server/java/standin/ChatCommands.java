/*
 * Stand-in for the Qiwei IM server's chat and message-centre commands (part of the stand-in IM server, see ImServer):
 * messages (SEND_MSG, pushed as TEXTMSG to each recipient's open session or kept for UNREAD; a long text is pushed with
 * only its start and MSG_INFO gives the whole; the acks MSG_ARRIVAL, PUBLIC_MSG_ARRIVAL, NOTIFY_ARRIVAL and MSG_READED,
 * which tells the sender of a receipt message by the IMPORTANTREAD push; READER_LIST), the safe code (SAFE_CODE_VALID,
 * the password), groups on Store.groups (CREATE_GROUP, GROUP_INFO, IS_GROUP_MEMBER, GROUP_MEMBER_EDIT with the
 * GROUP_MEMBER_CHANGE push, GROUP_NAME_EDIT, DISBAND_GROUP), favourites on Store.favorites (CREATE_CONTENT_FAVORITE),
 * the multi-party call (MULTI_TEL_CMD: the telephone platform is not rebuilt, the call is checked and logged) and the
 * public accounts of data.json's "publicAccounts" (LIST_PUBLIC_USER, PUBLIC_USER_INFO with the menu,
 * PAY_ATTENTION_TO_PA, PAY_CONCEL_ATTENTION_TO_PA, PUBLIC_MSG_READ_HISTORY). A message to an account gets the
 * account's reply for that keyword ("replies"); card and history pages are published on the HTTP server's upload/ path.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatCommands {
	/** a TEXT longer than this is pushed with only its start (msgSummary.complete false) */
	static final int SUMMARY_LENGTH = 500;
	static final String TEXT = "TEXT", CARD = "CARD";

	final ImServer im;
	final Store store;
	/**
	 * messages by msgId: {msgId, chatId, sendTime, msgType, content, needReceipt, targetType, targetId, targetName,
	 * sender:{userId, personName, fromGroup, groupId, groupName}, recipients:[ids], arrived:[ids], readers:{userId: readTime}}
	 */
	final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
	/** the public accounts by publicId, as seeded: {publicId, publicName, remark, accountType, mustAttention, menu, replies} */
	final Map<String, JSONObject> publics = new LinkedHashMap<String, JSONObject>();
	/** the followers of each public account (those it must have are not listed) */
	final Map<String, Set<String>> followers = new HashMap<String, Set<String>>();
	/** the notifications marked arrived */
	final Set<String> arrivedNotifies = new HashSet<String>();
	private int nextId = 1;

	/** puts the commands into im.commands */
	static void register(ImServer im) {
		new ChatCommands(im).register();
	}

	private ChatCommands(ImServer im) {
		this.im = im;
		this.store = im.store;
		JSONArray array = store.seed.optJSONArray("publicAccounts");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject account = array.optJSONObject(i);
			publics.put(account.optString("publicId"), account);
			followers.put(account.optString("publicId"), new HashSet<String>());
			JSONArray replies = account.optJSONArray("replies");
			for (int r = 0; replies != null && r < replies.length(); r++) {
				JSONObject reply = replies.optJSONObject(r);
				if (CARD.equals(reply.optString("msgType"))) {
					publish(cardUrl(account, r), reply.optString("title"), "<p>" + escape(reply.optString("content")) + "</p>");
				}
			}
		}
	}

	void register() {
		Map<String, ImServer.Command> c = im.commands;

		// ---- messages
		c.put("SEND_MSG", ImServer.loggedIn(req -> {
			String type = req.data.optString("targetType", "0"), target = req.data.optString("target"), targetName;
			JSONObject sender = new JSONObject().put("userId", req.userId()).put("personName", name(req.userId())).put("fromGroup", type)
					.put("groupId", "").put("groupName", "");
			JSONArray recipients = new JSONArray();
			if ("3".equals(type)) {
				if (!publics.containsKey(target) || !follows(publics.get(target), req.userId())) {
					req.reply(1, publics.containsKey(target) ? "请先关注该服务号" : "该服务号不存在", new JSONObject());
					return;
				}
				targetName = publics.get(target).optString("publicName");
			} else if ("0".equals(type)) {
				if (!store.persons.containsKey(target)) {
					req.reply(1, "该用户不存在", new JSONObject());
					return;
				}
				targetName = name(target);
				if (!target.equals(req.userId())) {
					recipients.put(target);
				}
			} else {
				JSONObject group = member(req, target);
				if (group == null) {
					return;
				}
				targetName = group.getString("groupName");
				sender.put("groupId", target).put("groupName", targetName);
				for (String id : ImServer.iterable(group.getJSONArray("members"))) {
					if (!id.equals(req.userId())) {
						recipients.put(id);
					}
				}
			}
			JSONObject msg = message(req.data.optString("chatId"), sender, type, target, targetName, req.data.optString("msgType", TEXT),
					req.data.optString("msgContent"), req.data.optString("needReceipt", "0"), recipients);
			req.reply(0, "", new JSONObject().put("msgId", msg.get("msgId")).put("sendTime", msg.get("sendTime")));
			for (String id : ImServer.iterable(recipients)) {
				im.pushTo(id, textMsg(msg));
			}
			if ("3".equals(type)) {
				answer(publics.get(target), req.userId(), msg);
			}
		}));
		c.put("MSG_INFO", ImServer.loggedIn(req -> {
			JSONObject msg = visible(req);
			if (msg == null) {
				req.reply(1, "消息不存在", new JSONObject());
				return;
			}
			JSONObject sender = msg.getJSONObject("sender");
			req.reply(0, "", new JSONObject().put("cmdId", req.cmdId).put("msgId", msg.get("msgId")).put("msgContent", msg.get("content"))
					.put("msgType", msg.get("msgType")).put("sendTime", msg.get("sendTime")).put("fromGroup", sender.get("fromGroup"))
					.put("targetId", msg.get("targetId")).put("targetName", msg.get("targetName")).put("senderId", sender.get("userId"))
					.put("senderPersonName", sender.get("personName")));
		}));
		ImServer.Command arrival = ImServer.loggedIn(req -> {
			JSONObject msg = visible(req);
			if (msg == null) {
				req.reply(1, "消息不存在", new JSONObject());
			} else {
				if (!ImServer.iterable(msg.getJSONArray("arrived")).contains(req.userId())) {
					msg.getJSONArray("arrived").put(req.userId());
				}
				req.reply(0, "", new JSONObject());
			}
		});
		c.put("MSG_ARRIVAL", arrival);
		c.put("PUBLIC_MSG_ARRIVAL", arrival);
		c.put("NOTIFY_ARRIVAL", ImServer.loggedIn(req -> {
			arrivedNotifies.add(req.data.optString("notifyId"));
			req.reply(0, "", new JSONObject());
		}));
		c.put("MSG_READED", ImServer.loggedIn(req -> {
			JSONObject msg = visible(req);
			if (msg == null) {
				req.reply(1, "消息不存在", new JSONObject());
				return;
			}
			JSONObject readers = msg.getJSONObject("readers");
			String senderId = msg.getJSONObject("sender").getString("userId");
			if (!req.userId().equals(senderId) && !readers.has(req.userId())) {
				readers.put(req.userId(), now());
				if ("1".equals(msg.optString("needReceipt")) && store.persons.containsKey(senderId)) {
					im.pushTo(senderId, ImServer.push("IMPORTANTREAD", "", new JSONObject().put("msgId", msg.get("msgId"))
							.put("userId", req.userId()).put("personName", name(req.userId())).put("readTime", readers.get(req.userId()))));
				}
			}
			req.reply(0, "", new JSONObject());
		}));
		c.put("READER_LIST", ImServer.loggedIn(req -> {
			JSONObject msg = visible(req);
			if (msg == null) {
				req.reply(1, "消息不存在", new JSONObject());
				return;
			}
			JSONObject readers = msg.getJSONObject("readers");
			JSONArray readList = new JSONArray(), unreadList = new JSONArray();
			for (String id : ImServer.iterable(msg.getJSONArray("recipients"))) {
				JSONObject person = new JSONObject().put("userId", id).put("personName", name(id));
				if (readers.has(id)) {
					readList.put(person.put("readTime", readers.get(id)));
				} else {
					unreadList.put(person);
				}
			}
			req.reply(0, "", new JSONObject().put("readList", readList).put("unreadList", unreadList));
		}));
		c.put("SAFE_CODE_VALID", ImServer.loggedIn(req -> {
			if (store.persons.get(req.userId()).optString("password").equalsIgnoreCase(req.data.optString("pwd"))) {
				req.reply(0, "", new JSONObject());
			} else {
				req.reply(1, "安全码错误", new JSONObject());
			}
		}));

		// ---- groups
		c.put("CREATE_GROUP", ImServer.loggedIn(req -> {
			List<String> members = new ArrayList<String>();
			members.add(req.userId());
			JSONArray ids = req.data.optJSONArray("members");
			for (String id : ImServer.iterable(ids == null ? new JSONArray() : ids)) {
				if (store.persons.containsKey(id) && !members.contains(id)) {
					members.add(id);
				}
			}
			if (members.size() < 2) {
				req.reply(1, "群组至少需要两名成员", new JSONObject());
				return;
			}
			String name = req.data.optString("groupName");
			JSONObject group = new JSONObject().put("groupId", "cg" + nextId++).put("groupName", name.isEmpty() ? "未命名群组" : name)
					.put("adminId", req.userId()).put("remark", req.data.optString("remark")).put("members", new JSONArray(members));
			store.groups.add(group);
			req.reply(0, "", new JSONObject().put("groupId", group.get("groupId")).put("groupName", group.get("groupName"))
					.put("adminId", req.userId()).put("remark", group.get("remark")));
		}));
		c.put("GROUP_INFO", ImServer.loggedIn(req -> {
			JSONObject group = group(req.data.optString("groupId"));
			if (group == null) {
				req.reply(1, "该群组已解散", new JSONObject());
				return;
			}
			String hash = Integer.toHexString((group.getString("groupName") + group.getJSONArray("members")).hashCode());
			if (hash.equals(req.data.optString("groupHash"))) {
				req.reply(0, "", new JSONObject().put("noChange", true));
				return;
			}
			JSONArray member = new JSONArray();
			for (String id : ImServer.iterable(group.getJSONArray("members"))) {
				member.put(store.personView(store.persons.get(id)).put("workUnit", store.orgName));
			}
			req.reply(0, "", new JSONObject().put("member", member).put("group", new JSONObject().put("groupId", group.get("groupId"))
					.put("groupName", group.get("groupName")).put("creater", group.optString("adminId")).put("groupHash", hash)
					.put("bindTarget", "").put("bindType", "").put("remark", group.optString("remark"))));
		}));
		c.put("IS_GROUP_MEMBER", ImServer.loggedIn(req -> {
			if (member(req, req.data.optString("groupId")) != null) {
				req.reply(0, "", new JSONObject());
			}
		}));
		c.put("GROUP_MEMBER_EDIT", ImServer.loggedIn(req -> {
			JSONObject group = member(req, req.data.optString("groupId"));
			if (group == null) {
				return;
			}
			boolean admin = req.userId().equals(group.optString("adminId"))
					|| "0".equals(store.persons.get(req.userId()).optString("userType", "1"));
			List<String> before = ImServer.iterable(group.getJSONArray("members")), members = new ArrayList<String>(before);
			JSONArray edits = req.data.optJSONArray("members"), changes = new JSONArray();
			for (int i = 0; edits != null && i < edits.length(); i++) {
				String id = edits.getJSONObject(i).optString("userId");
				boolean add = edits.getJSONObject(i).optBoolean("isAdd");
				if (add ? !store.persons.containsKey(id) || members.contains(id) : !members.contains(id)) {
					continue;
				}
				if (!add && !admin && !id.equals(req.userId())) {
					req.reply(2, "只有群主可以移除成员", new JSONObject());
					return;
				}
				if (add) {
					members.add(id);
				} else {
					members.remove(id);
				}
				changes.put(new JSONObject().put("isAdd", add).put("userId", id).put("personName", name(id)));
			}
			group.put("members", new JSONArray(members));
			req.reply(0, "", new JSONObject().put("groupId", group.get("groupId")));
			Set<String> told = new LinkedHashSet<String>(before);
			told.addAll(members);
			told.remove(req.userId());
			for (String id : changes.length() == 0 ? new HashSet<String>() : told) {
				im.pushTo(id, ImServer.push("GROUP_MEMBER_CHANGE", "", new JSONObject().put("groupId", group.get("groupId"))
						.put("groupName", group.get("groupName")).put("member", changes)));
			}
		}));
		c.put("GROUP_NAME_EDIT", ImServer.loggedIn(req -> {
			JSONObject group = member(req, req.data.optString("groupId"));
			String name = req.data.optString("groupName").trim();
			if (group != null && name.isEmpty()) {
				req.reply(1, "群组名称不能为空", new JSONObject());
			} else if (group != null) {
				group.put("groupName", name);
				req.reply(0, "", new JSONObject().put("groupId", group.get("groupId")).put("groupName", name));
			}
		}));
		c.put("DISBAND_GROUP", ImServer.loggedIn(req -> {
			JSONObject group = member(req, req.data.optString("groupId"));
			if (group != null && !req.userId().equals(group.optString("adminId"))) {
				req.reply(1, "只有群主可以解散群组", new JSONObject());
			} else if (group != null) {
				store.groups.remove(group);
				req.reply(0, "", new JSONObject());
			}
		}));

		// ---- favourites and the multi-party call
		c.put("CREATE_CONTENT_FAVORITE", ImServer.loggedIn(req -> {
			if (req.data.optString("targetTitle").isEmpty()) {
				req.reply(1, "收藏内容为空", new JSONObject());
				return;
			}
			JSONObject fav = new JSONObject(req.data.toString()).put("favId", "fav-" + UUID.randomUUID().toString().substring(0, 8))
					.put("favTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("imUserId", req.userId());
			store.favorites.add(fav);
			req.reply(0, "收藏成功", new JSONObject().put("favId", fav.get("favId")));
		}));
		c.put("MULTI_TEL_CMD", ImServer.loggedIn(req -> {
			JSONArray member = req.data.optJSONArray("member");
			List<String> mobiles = ImServer.iterable(member == null ? new JSONArray() : member);
			if (mobiles.size() < 2 || mobiles.contains("") || mobiles.contains("null")) {
				req.reply(1, "多方通话至少需要两个有效号码", new JSONObject());
				return;
			}
			Servers.log("MULTI_TEL: " + req.data.optString("masterMobile") + " calls " + mobiles + ", billed to "
					+ req.data.optString("feeMobile"));
			req.reply(0, "多方通话已发起，请注意接听来电", new JSONObject());
		}));

		// ---- public accounts
		c.put("LIST_PUBLIC_USER", ImServer.loggedIn(req -> {
			JSONArray attention = new JSONArray(), other = new JSONArray();
			for (JSONObject a : publics.values()) {
				boolean follows = follows(a, req.userId());
				(follows ? attention : other).put(new JSONObject().put("publicId", a.get("publicId")).put("publicName", a.get("publicName"))
						.put("picUri", "").put("accountType", a.optString("accountType", "1")).put("attention", follows ? "1" : "")
						.put("mustAttention", a.optString("mustAttention", "0")));
			}
			req.reply(0, "", new JSONObject().put("attention", attention).put("other", other));
		}));
		c.put("PUBLIC_USER_INFO", ImServer.loggedIn(req -> {
			JSONObject a = publics.get(req.data.optString("publicId"));
			if (a == null) {
				req.reply(1, "该服务号不存在", new JSONObject());
				return;
			}
			// the menu's links are paths on the HTTP server
			JSONArray menu = new JSONArray(a.optJSONArray("menu") == null ? "[]" : a.getJSONArray("menu").toString());
			for (int i = 0; i < menu.length(); i++) {
				link(menu.getJSONObject(i));
				JSONArray sub = menu.getJSONObject(i).optJSONArray("subMenu");
				for (int j = 0; sub != null && j < sub.length(); j++) {
					link(sub.getJSONObject(j));
				}
			}
			req.reply(0, "", new JSONObject().put("publicId", a.get("publicId")).put("publicName", a.get("publicName"))
					.put("remark", a.optString("remark")).put("isSetMenu", menu.length() > 0 ? "1" : "2")
					.put("menuJson", menu.length() > 0 ? menu.toString() : "").put("attention", follows(a, req.userId()) ? "1" : "")
					.put("mustAttention", a.optString("mustAttention", "0")));
		}));
		c.put("PAY_ATTENTION_TO_PA", ImServer.loggedIn(req -> {
			if (publics.containsKey(req.data.optString("publicId"))) {
				followers.get(req.data.optString("publicId")).add(req.userId());
				req.reply(0, "关注成功", new JSONObject());
			} else {
				req.reply(1, "该服务号不存在", new JSONObject());
			}
		}));
		c.put("PAY_CONCEL_ATTENTION_TO_PA", ImServer.loggedIn(req -> {
			JSONObject a = publics.get(req.data.optString("publicId"));
			if (a == null || "1".equals(a.optString("mustAttention"))) {
				req.reply(1, a == null ? "该服务号不存在" : "该服务号不能取消关注", new JSONObject());
			} else {
				followers.get(a.getString("publicId")).remove(req.userId());
				req.reply(0, "已取消关注", new JSONObject());
			}
		}));
		// the history screen (broadcast History) reads a page of messages; the settings screen the url of a history page
		c.put("PUBLIC_MSG_READ_HISTORY", ImServer.loggedIn(req -> {
			JSONObject a = publics.get(req.data.optString("publicId"));
			if (a == null) {
				req.reply(1, "该服务号不存在", new JSONObject());
				return;
			}
			String publicId = a.getString("publicId"), baseTime = req.data.optString("baseTime");
			List<JSONObject> history = new ArrayList<JSONObject>();
			for (JSONObject m : messages.values()) {
				String from = m.getJSONObject("sender").getString("userId");
				if ((from.equals(req.userId()) && publicId.equals(m.getString("targetId")) || from.equals(publicId)
						&& req.userId().equals(m.getString("targetId"))) && (baseTime.isEmpty() || m.getString("sendTime").compareTo(baseTime) < 0)) {
					history.add(0, new JSONObject().put("msgId", m.get("msgId")).put("sendTime", m.get("sendTime")).put("senderId", from)
							.put("senderUserName", m.getJSONObject("sender").get("personName")).put("msgContent", m.get("content"))
							.put("msgType", m.get("msgType")).put("needReceipt", m.get("needReceipt")).put("targetId", publicId));
				}
			}
			if (req.broadcastName != null && req.broadcastName.endsWith("_History")) {
				req.reply(0, "", ImServer.page(history, req.data.optInt("pageNum", 1), Math.max(1, req.data.optInt("pageSize", 10))));
				return;
			}
			StringBuilder body = new StringBuilder();
			for (int i = history.size() - 1; i >= 0; i--) {
				JSONObject h = history.get(i);
				String content = CARD.equals(h.getString("msgType")) ? new JSONObject(h.getString("msgContent")).optString("title")
						: h.getString("msgContent");
				body.append("<p><b>").append(escape(h.getString("senderUserName"))).append("</b> ").append(h.getString("sendTime"))
						.append("<br>").append(escape(content)).append("</p>");
			}
			String url = "upload/history-" + publicId + "-" + req.userId() + ".html";
			publish(url, a.optString("publicName") + " 历史消息", history.isEmpty() ? "<p>暂无历史消息</p>" : body.toString());
			req.reply(0, "", new JSONObject().put("url", im.fileServerUrl + url));
		}));
	}

	/** stores a message sent now */
	JSONObject message(String chatId, JSONObject sender, String targetType, String targetId, String targetName, String msgType,
			String content, String needReceipt, JSONArray recipients) throws JSONException {
		JSONObject msg = new JSONObject().put("msgId", "msg" + nextId++).put("chatId", chatId).put("sendTime", now())
				.put("msgType", msgType).put("content", content).put("needReceipt", needReceipt).put("targetType", targetType)
				.put("targetId", targetId).put("targetName", targetName).put("sender", sender).put("recipients", recipients)
				.put("arrived", new JSONArray()).put("readers", new JSONObject());
		messages.put(msg.getString("msgId"), msg);
		return msg;
	}

	/** the TEXTMSG push of a message */
	static JSONObject textMsg(JSONObject msg) throws JSONException {
		String content = msg.getString("content");
		boolean complete = !TEXT.equals(msg.getString("msgType")) || content.length() <= SUMMARY_LENGTH;
		return ImServer.push("TEXTMSG", "", new JSONObject().put("msgId", msg.get("msgId")).put("chatId", msg.get("chatId"))
				.put("sendTime", msg.get("sendTime")).put("msgType", msg.get("msgType")).put("needReceipt", msg.get("needReceipt"))
				.put("sender", msg.get("sender")).put("msgSummary", new JSONObject()
						.put("content", complete ? content : content.substring(0, SUMMARY_LENGTH)).put("complete", complete)));
	}

	/** the public account's reply to the keyword a user sent it, if it has one: a text or a card */
	void answer(JSONObject account, String userId, JSONObject asked) throws JSONException {
		JSONArray replies = account.optJSONArray("replies");
		for (int r = 0; replies != null && r < replies.length(); r++) {
			JSONObject reply = replies.getJSONObject(r);
			if (reply.optString("keyword").equals(asked.getString("content").trim())) {
				String url = cardUrl(account, r), content = CARD.equals(reply.optString("msgType"))
						? new JSONObject().put("title", reply.optString("title")).put("cardUrl", url).put("height", 120)
								.put("detailUrl", url).put("orignalUrl", im.fileServerUrl + url).toString()
						: reply.optString("content");
				JSONObject sender = new JSONObject().put("userId", account.getString("publicId"))
						.put("personName", account.getString("publicName")).put("fromGroup", "3").put("groupId", "").put("groupName", "");
				im.pushTo(userId, textMsg(message(asked.getString("chatId"), sender, "3", userId, name(userId),
						reply.optString("msgType", TEXT), content, "0", new JSONArray().put(userId))));
				return;
			}
		}
	}

	/** a menu item's link on the HTTP server made a whole url */
	void link(JSONObject item) throws JSONException {
		if (!item.optString("url").isEmpty() && !item.optString("url").startsWith("http")) {
			item.put("url", im.fileServerUrl + item.optString("url"));
		}
	}

	/** the message of the request's msgId, if the signed-in user sent or received it */
	JSONObject visible(ImServer.Request req) throws JSONException {
		JSONObject msg = messages.get(req.data.optString("msgId"));
		return msg != null && (req.userId().equals(msg.getJSONObject("sender").getString("userId"))
				|| ImServer.iterable(msg.getJSONArray("recipients")).contains(req.userId())) ? msg : null;
	}

	/** the group if the signed-in user is one of its members; else answers code 1 and gives null */
	JSONObject member(ImServer.Request req, String groupId) throws JSONException {
		JSONObject group = group(groupId);
		if (group == null) {
			req.reply(1, "该群组已解散", new JSONObject());
		} else if (!ImServer.iterable(group.getJSONArray("members")).contains(req.userId())) {
			req.reply(1, "您已不是该群组成员", new JSONObject());
			return null;
		}
		return group;
	}

	JSONObject group(String groupId) {
		for (JSONObject g : store.groups) {
			if (g.optString("groupId").equals(groupId)) {
				return g;
			}
		}
		return null;
	}

	boolean follows(JSONObject account, String userId) {
		return "1".equals(account.optString("mustAttention")) || followers.get(account.optString("publicId")).contains(userId);
	}

	String name(String userId) {
		JSONObject p = store.persons.get(userId);
		return p == null ? "" : p.optString("personName");
	}

	/** the page of a public account's card reply (its index in "replies") */
	static String cardUrl(JSONObject account, int reply) {
		return "upload/" + account.optString("publicId") + "-" + reply + ".html";
	}

	/** puts an HTML page on the HTTP server under url */
	static void publish(String url, String title, String body) {
		byte[] html = ("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title)
				+ "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		synchronized (Servers.web.files) {
			Servers.web.files.put(url, html);
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
