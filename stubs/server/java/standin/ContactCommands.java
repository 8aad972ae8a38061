/*
 * Stand-in for the Qiwei IM server's contact and friend commands (part of the stand-in IM server, see ImServer):
 * the org tree (LIST_ORG, LIST_STARDEPT, LIST_NODE_PERSON), the roster and the blacklist (ROSTER, with black "1"),
 * search (SEARCH_USER_BY_NAME), a contact's card (USER_INFO), stars (STAR_ROSTER_EDIT), friend requests
 * (APPLY_ROSTER with the ROSTER_APPLY push, LIST_ROSTER_APPLY, HANDLE_APPLY_ROSTER), friendships (ADD_ROSTER with the
 * ADD_ROSTER push, RECOMMEND_ROSTER, DEL_ROSTER) and the blacklist (PULL_ROSTER_BLACK, PULL_ROSTER_UNBLACK),
 * on in-memory state per user.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactCommands {
	final ImServer im;
	final Store store;
	/** each user's starred contacts, blacklist and friends (a friendship is kept on both sides) */
	final Map<String, Set<String>> stars = new HashMap<String, Set<String>>(), blacks = new HashMap<String, Set<String>>(),
			friends = new HashMap<String, Set<String>>();
	/** friend requests by "applicant>target", newest last: {userId, focusId, agree (9 waiting, 3 passed, 1 rejected, 2 ignored), msgs:[..]} */
	final Map<String, JSONObject> applies = new LinkedHashMap<String, JSONObject>();
	private int nextNotifyId = 1;

	/** puts the commands into im.commands */
	static void register(ImServer im) {
		new ContactCommands(im).register();
	}

	private ContactCommands(ImServer im) {
		this.im = im;
		this.store = im.store;
	}

	void register() {
		im.commands.put("LIST_ORG", ImServer.loggedIn(req -> {
			// the top (no nodeId) is the organisation's own departments and people, with the starred departments
			String nodeId = req.data.optString("nodeId");
			String parent = nodeId.isEmpty() ? root() : nodeId;
			JSONArray orgList = new JSONArray(), personList = new JSONArray();
			for (JSONObject n : store.nodes.values()) {
				if (parent.equals(n.optString("parentId"))) {
					orgList.put(store.nodeView(n));
				}
			}
			for (JSONObject p : store.persons.values()) {
				if (parent.equals(p.optString("nodeId"))) {
					personList.put(personView(req.userId(), p));
				}
			}
			JSONObject data = new JSONObject().put("orgList", orgList).put("personList", personList);
			req.reply(0, "", nodeId.isEmpty() ? data.put("starDeptList", starDepts()) : data);
		}));
		im.commands.put("LIST_STARDEPT", ImServer.loggedIn(req -> req.reply(0, "", starDepts())));
		im.commands.put("LIST_NODE_PERSON", ImServer.loggedIn(req -> {
			JSONObject node = store.nodes.get(req.data.optString("nodeId"));
			boolean subTree = req.data.optBoolean("subTree", true);
			JSONArray nodes = new JSONArray(), persons = new JSONArray();
			if (node != null) {
				for (JSONObject n : store.nodes.values()) {
					if (subTree && n.getInt("leftvalue") > node.getInt("leftvalue") && n.getInt("rightvalue") < node.getInt("rightvalue")) {
						nodes.put(store.nodeView(n));
					}
				}
				for (JSONObject p : store.personsUnder(node.getString("nodeId"))) {
					if (subTree || node.getString("nodeId").equals(p.optString("nodeId"))) {
						persons.put(personView(req.userId(), p));
					}
				}
			}
			req.reply(0, "", new JSONObject().put("nodes", nodes).put("persons", persons));
		}));
		im.commands.put("ROSTER", ImServer.loggedIn(req -> {
			// the A-Z roster: the organisation (or my department) and my friends; with black "1" my blacklist
			String me = req.userId();
			Set<JSONObject> list = new LinkedHashSet<JSONObject>();
			if ("1".equals(req.data.optString("black"))) {
				for (String id : of(blacks, me)) {
					list.add(store.persons.get(id));
				}
			} else {
				list.addAll(store.personsUnder(im.wholeOrg(req)));
				for (String id : of(friends, me)) {
					list.add(store.persons.get(id));
				}
			}
			JSONArray roster = new JSONArray();
			for (JSONObject p : list) {
				JSONObject view = personView(me, p);
				view.remove("showOrder"); // a department's order: the roster goes by name
				roster.put(view);
			}
			req.reply(0, "", roster);
		}));
		im.commands.put("SEARCH_USER_BY_NAME", ImServer.loggedIn(req -> {
			String keyword = req.data.optString("personName").trim().toLowerCase();
			String orgId = req.data.optString("orgId");
			JSONArray found = new JSONArray();
			if (!keyword.isEmpty() && (orgId.isEmpty() || orgId.equals(store.orgId))) {
				for (JSONObject p : store.persons.values()) {
					if (p.getString("personName").contains(keyword) || Store.pinyin(p.getString("personName")).contains(keyword)
							|| p.optString("mobile").contains(keyword)) {
						found.put(personView(req.userId(), p));
					}
				}
			}
			req.reply(0, "", found);
		}));
		im.commands.put("USER_INFO", ImServer.loggedIn(req -> {
			String me = req.userId(), userId = req.data.optString("userId");
			JSONObject p = store.persons.get(userId);
			if (p == null) {
				req.reply(1, "该用户不存在", new JSONObject());
				return;
			}
			JSONObject ext = p.optJSONObject("ext");
			req.reply(0, "", new JSONObject().put("user", personView(me, p))
					.put("isStar", of(stars, me).contains(userId)).put("rosterMeToUser", meToUser(me, userId))
					.put("rosterUserToMe", userToMe(me, userId)).put("nodeType", store.nodes.containsKey(p.optString("nodeId")) ? "0" : "1")
					.put("ext", new JSONObject().put("areaDesc", ext == null ? "" : ext.optString("area")).put("companyDesc", store.orgName)));
		}));
		im.commands.put("STAR_ROSTER_EDIT", ImServer.loggedIn(req -> {
			JSONArray ids = req.data.optJSONArray("rosterId");
			boolean add = req.data.optBoolean("add", true);
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (!add) {
					of(stars, req.userId()).remove(ids.getString(i));
				} else if (store.persons.containsKey(ids.getString(i))) {
					of(stars, req.userId()).add(ids.getString(i));
				}
			}
			req.reply(0, add ? "星标联系人标记成功" : "取消星标联系人成功", new JSONObject());
		}));
		im.commands.put("APPLY_ROSTER", ImServer.loggedIn(req -> {
			String me = req.userId(), to = req.data.optString("focusId");
			if (refused(req, to)) {
				return;
			}
			if (of(friends, me).contains(to)) {
				req.reply(1, "对方已经是你的好友", new JSONObject());
				return;
			}
			JSONObject apply = applies.remove(me + ">" + to);
			if (apply == null) {
				apply = new JSONObject().put("userId", me).put("focusId", to).put("msgs", new JSONArray());
			}
			apply.put("agree", "9").getJSONArray("msgs").put(req.data.optString("userMsg"));
			applies.put(me + ">" + to, apply);
			im.pushTo(to, ImServer.push("ROSTER_APPLY", "", new JSONObject().put("apply", applyView(apply, false))
					.put("needMarkArrival", false).put("notifyId", "roster-" + nextNotifyId++)));
			req.reply(0, "好友请求已发送，请等待对方验证", new JSONObject());
		}));
		im.commands.put("LIST_ROSTER_APPLY", ImServer.loggedIn(req -> {
			JSONArray myApplys = new JSONArray(), rosterApplys = new JSONArray();
			List<JSONObject> all = new ArrayList<JSONObject>(applies.values());
			for (int i = all.size() - 1; i >= 0; i--) {
				if (req.userId().equals(all.get(i).getString("userId"))) {
					myApplys.put(applyView(all.get(i), true));
				} else if (req.userId().equals(all.get(i).getString("focusId"))) {
					rosterApplys.put(applyView(all.get(i), false));
				}
			}
			req.reply(0, "", new JSONObject().put("myApplys", myApplys).put("rosterApplys", rosterApplys));
		}));
		im.commands.put("HANDLE_APPLY_ROSTER", ImServer.loggedIn(req -> {
			String me = req.userId(), from = req.data.optString("applyUserId");
			String agree = req.data.optString("agree"); // 3 pass, 1 reject, 2 ignore
			JSONObject apply = applies.get(from + ">" + me);
			if (apply == null) {
				req.reply(1, "没有该好友请求", new JSONObject());
				return;
			}
			apply.put("agree", agree);
			if ("3".equals(agree)) {
				befriend(me, from);
			}
			req.reply(0, "3".equals(agree) ? "已通过验证" : "1".equals(agree) ? "已拒绝该请求" : "已忽略该请求",
					new JSONObject().put("rosterApply", applyView(apply, false)));
		}));
		im.commands.put("ADD_ROSTER", ImServer.loggedIn(req -> {
			// straight in when the person asks no verification, or has asked me
			String me = req.userId(), to = req.data.optString("focusId");
			if (refused(req, to)) {
				return;
			}
			JSONObject asked = applies.get(to + ">" + me);
			if (!"1".equals(store.persons.get(to).optString("rosterNeedApply", "0")) && (asked == null || !"9".equals(asked.optString("agree")))) {
				req.reply(1, "对方需要验证，请发送好友请求", new JSONObject());
				return;
			}
			if (asked != null) {
				asked.put("agree", "3");
			}
			befriend(me, to);
			req.reply(0, "添加好友成功", new JSONObject());
		}));
		im.commands.put("RECOMMEND_ROSTER", ImServer.loggedIn(req -> {
			List<String> mobiles = ImServer.iterable(req.data.optJSONArray("mobiles") == null ? new JSONArray() : req.data.getJSONArray("mobiles"));
			JSONArray found = new JSONArray();
			for (JSONObject p : store.persons.values()) {
				String id = p.getString("userId");
				if (mobiles.contains(p.optString("mobile")) && !id.equals(req.userId()) && !of(friends, req.userId()).contains(id)) {
					found.put(new JSONObject().put("userId", id).put("personName", p.getString("personName")).put("mobile", p.optString("mobile")));
				}
			}
			req.reply(0, "", new JSONObject().put("recommendRosters", found));
		}));
		im.commands.put("DEL_ROSTER", ImServer.loggedIn(req -> {
			String me = req.userId(), to = req.data.optString("focusId");
			if (!of(friends, me).remove(to)) {
				req.reply(1, "对方不是你的好友", new JSONObject());
				return;
			}
			of(friends, to).remove(me);
			req.reply(0, "删除好友成功", new JSONObject());
		}));
		im.commands.put("PULL_ROSTER_BLACK", ImServer.loggedIn(req -> {
			String id = req.data.optString("blackId");
			if (!store.persons.containsKey(id) || id.equals(req.userId())) {
				req.reply(1, "该用户不存在", new JSONObject());
			} else {
				of(blacks, req.userId()).add(id);
				req.reply(0, "已加入黑名单", new JSONObject());
			}
		}));
		im.commands.put("PULL_ROSTER_UNBLACK", ImServer.loggedIn(req -> {
			of(blacks, req.userId()).remove(req.data.optString("blackId"));
			req.reply(0, "已移出黑名单", new JSONObject());
		}));
	}

	/** answers an error for an unknown person, myself, or one who has blacklisted me */
	private boolean refused(ImServer.Request req, String to) throws JSONException {
		if (!store.persons.containsKey(to) || to.equals(req.userId())) {
			req.reply(1, "该用户不存在", new JSONObject());
		} else if (of(blacks, to).contains(req.userId())) {
			req.reply(1, "对方拒绝了你的好友请求", new JSONObject());
		} else {
			return false;
		}
		return true;
	}

	/** makes the two friends and tells the other one with the ADD_ROSTER push */
	private void befriend(String me, String other) throws JSONException {
		of(friends, me).add(other);
		of(friends, other).add(me);
		im.pushTo(other, ImServer.push("ADD_ROSTER", "", new JSONObject().put("needMarkArrival", false)
				.put("notifyId", "roster-" + nextNotifyId++)));
	}

	/** my relation to the user as USER_INFO gives it: 3 blacklisted, 2 friend, 6 my request waiting, 1 rejected, 0 none */
	private String meToUser(String me, String user) {
		JSONObject apply = applies.get(me + ">" + user);
		String agree = apply == null ? "" : apply.optString("agree");
		return of(blacks, me).contains(user) ? "3" : of(friends, me).contains(user) ? "2"
				: "9".equals(agree) || "2".equals(agree) ? "6" : "1".equals(agree) ? "1" : "0";
	}

	/** the user's relation to me: 2 friend, 1 asking me, 4 rejected by me, 0 none */
	private String userToMe(String me, String user) {
		JSONObject apply = applies.get(user + ">" + me);
		String agree = apply == null ? "" : apply.optString("agree");
		return of(friends, me).contains(user) ? "2" : "9".equals(agree) ? "1" : "1".equals(agree) ? "4" : "0";
	}

	/** a person as the contact lists give it, with the viewer's star, friends ("1", "-1" asked, "") and rosterNeedApply */
	private JSONObject personView(String viewer, JSONObject p) throws JSONException {
		String id = p.getString("userId");
		String relation = meToUser(viewer, id);
		return store.personView(p).put("star", of(stars, viewer).contains(id) ? "1" : "0")
				.put("friends", "2".equals(relation) ? "1" : "6".equals(relation) ? "-1" : "")
				.put("rosterNeedApply", p.optString("rosterNeedApply", "0"));
	}

	/** a friend request as LIST_ROSTER_APPLY and the ROSTER_APPLY push give it: the other side's id and name, the last note and all notes */
	private JSONObject applyView(JSONObject apply, boolean mine) throws JSONException {
		String other = apply.getString(mine ? "focusId" : "userId");
		JSONArray msgs = apply.getJSONArray("msgs");
		List<String> notes = ImServer.iterable(msgs);
		return new JSONObject().put(mine ? "focusId" : "userId", other)
				.put(mine ? "focusPersonName" : "applyPersonName", store.persons.get(other).getString("personName"))
				.put("userMsg", notes.get(notes.size() - 1)).put("userMsgList", String.join("#;#", notes))
				.put("agree", apply.getString("agree"));
	}

	private JSONArray starDepts() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject n : store.nodes.values()) {
			if (n.optInt("starDept") == 1) {
				list.put(store.nodeView(n));
			}
		}
		return list;
	}

	/** the organisation's own node, the top of the tree */
	private String root() {
		for (JSONObject n : store.nodes.values()) {
			if (n.optString("parentId").isEmpty()) {
				return n.optString("nodeId");
			}
		}
		return "";
	}

	private static Set<String> of(Map<String, Set<String>> sets, String userId) {
		return sets.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
	}
}
