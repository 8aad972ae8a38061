/*
 * Stand-in for the Qiwei IM server's discover-tab commands (part of the stand-in IM server, see ImServer):
 * location sharing and nearby people (AGREE_SHARE_XY, LIST_NEAR_USER on the positions PING stores: the users sharing), shake groups
 * (LIST_SHAKE_GROUP, CREATE_SHAKE_GROUP, SHAKE_GROUP_MEMBER_EDIT with the ADD_SHAKE_MEMBER push,
 * SHAKE_GROUP_MAKE_UP, DEL_SHAKE_GROUP), "together" posts (LIST_TOGETHER, CREATE_TOGETHER) and tasks (LIST_TASK,
 * CREATE_TASK, TASK_DETAIL, TASK_TALK_HISTORY, TALK_IN_TASK, MARK_FINISH, DEL_TASK), on in-memory state seeded from
 * data.json's "positions", "togethers" and "tasks".
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeatureCommands {
	final ImServer im;
	final Store store;
	/** shake groups being formed, by groupId: {groupId, groupName, creatorId, members:[{userId, personName}]} */
	final Map<String, JSONObject> shakeGroups = new LinkedHashMap<String, JSONObject>();
	/** together posts, newest last: {togetherId, togetherName, togetherNotice, createTime, imUserId, members:[ids], ...} */
	final List<JSONObject> togethers = new ArrayList<JSONObject>();
	/** tasks by taskId: {taskId, senderId, content, contentType, remark, startTime, members:[ids], finished:[ids], talks:[..]} */
	final Map<String, JSONObject> tasks = new LinkedHashMap<String, JSONObject>();
	private int nextId = 1;

	/** puts the commands into im.commands, with the seed's positions, together posts and tasks */
	static void register(ImServer im) {
		try {
			new FeatureCommands(im);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed data: " + e, e);
		}
	}

	private FeatureCommands(ImServer im) throws JSONException {
		this.im = im;
		this.store = im.store;
		JSONObject positions = store.seed.optJSONObject("positions");
		for (String userId : positions == null ? new ArrayList<String>() : ImServer.iterable(positions.keys())) {
			im.positions.put(userId, positions.getJSONObject(userId));
		}
		JSONArray array = store.seed.optJSONArray("togethers");
		for (int i = 0; array != null && i < array.length(); i++) {
			togethers.add(array.getJSONObject(i));
		}
		array = store.seed.optJSONArray("tasks");
		for (int i = 0; array != null && i < array.length(); i++) {
			tasks.put(array.getJSONObject(i).getString("taskId"), array.getJSONObject(i));
		}
		register();
	}

	void register() {
		Map<String, ImServer.Command> c = im.commands;

		// ---- location sharing and nearby people. agreeShareXy 0 = shares its position, 1 = stops (its position is dropped)
		c.put("AGREE_SHARE_XY", ImServer.loggedIn(req -> {
			String agree = req.data.optString("agreeShareXy", "0");
			store.persons.get(req.userId()).put("agreeShareXy", agree).put("agreeUploadXy", agree);
			if (!"0".equals(agree)) {
				im.positions.remove(req.userId());
			}
			req.reply(0, "", new JSONObject());
		}));
		c.put("LIST_NEAR_USER", ImServer.loggedIn(req -> {
			double lng = req.data.optDouble("lng", 0), lat = req.data.optDouble("lat", 0);
			int radius = req.data.optInt("raidus", 3000);
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONObject> e : im.positions.entrySet()) {
				JSONObject p = store.persons.get(e.getKey());
				if (p == null || e.getKey().equals(req.userId())) {
					continue;
				}
				int d = (int) Math.round(distance(lat, lng, e.getValue().optDouble("lat"), e.getValue().optDouble("lng")));
				if (d <= radius) {
					near.add(new JSONObject().put("userId", e.getKey()).put("personName", p.getString("personName")).put("raidus", d));
				}
			}
			near.sort((a, b) -> Integer.compare(a.optInt("raidus"), b.optInt("raidus")));
			req.reply(0, "", new JSONObject().put("nearUsers", new JSONArray(near)));
		}));

		// ---- shake groups
		c.put("LIST_SHAKE_GROUP", ImServer.loggedIn(req -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : shakeGroups.values()) {
				if (!g.getString("creatorId").equals(req.userId())) {
					list.put(new JSONObject().put("groupId", g.get("groupId")).put("groupName", g.get("groupName"))
							.put("creatorId", g.get("creatorId")));
				}
			}
			req.reply(0, "", list);
		}));
		c.put("CREATE_SHAKE_GROUP", ImServer.loggedIn(req -> {
			JSONObject group = new JSONObject().put("groupId", "s" + nextId++)
					.put("groupName", req.data.optString("groupName", name(req.userId()) + "的群组")).put("creatorId", req.userId());
			JSONArray ids = req.data.optJSONArray("members"), members = new JSONArray();
			for (String id : ImServer.iterable(ids == null ? new JSONArray().put(req.userId()) : ids)) {
				members.put(new JSONObject().put("userId", id).put("personName", name(id)));
			}
			shakeGroups.put(group.getString("groupId"), group.put("members", members));
			req.reply(0, "", new JSONObject().put("member", members).put("group", new JSONObject().put("groupId", group.get("groupId"))
					.put("groupName", group.get("groupName")).put("creatorId", group.get("creatorId"))));
		}));
		c.put("SHAKE_GROUP_MEMBER_EDIT", ImServer.loggedIn(req -> {
			JSONObject group = shakeGroups.get(req.data.optString("groupId"));
			if (group == null) {
				req.reply(1, "该群组已取消或已创建", new JSONObject());
				return;
			}
			JSONArray edits = req.data.optJSONArray("members");
			for (int i = 0; edits != null && i < edits.length(); i++) {
				JSONObject edit = edits.getJSONObject(i);
				String userId = edit.optString("userId");
				int at = indexOf(group.getJSONArray("members"), userId);
				if (edit.optBoolean("isAdd")) {
					if (at >= 0) {
						req.reply(2, "您已经加入该群组", new JSONObject());
						return;
					}
					group.getJSONArray("members").put(new JSONObject().put("userId", userId).put("personName", name(userId)));
					im.pushTo(group.getString("creatorId"), ImServer.push("ADD_SHAKE_MEMBER", "", new JSONObject()
							.put("msgId", "m" + nextId++).put("member", new JSONObject().put("userId", userId).put("userName", name(userId)))));
				} else if (at >= 0) {
					group.getJSONArray("members").remove(at);
				}
			}
			req.reply(0, "", new JSONObject());
		}));
		c.put("SHAKE_GROUP_MAKE_UP", ImServer.loggedIn(req -> {
			JSONObject group = shakeGroups.remove(req.data.optString("groupId"));
			if (group == null) {
				req.reply(1, "该群组已取消或已创建", new JSONObject());
				return;
			}
			JSONArray ids = new JSONArray();
			for (int i = 0; i < group.getJSONArray("members").length(); i++) {
				ids.put(group.getJSONArray("members").getJSONObject(i).getString("userId"));
			}
			// the shake group becomes a chat group with the same id
			store.groups.add(new JSONObject().put("groupId", group.get("groupId")).put("groupName", group.get("groupName"))
					.put("adminId", group.get("creatorId")).put("remark", "").put("members", ids));
			req.reply(0, "群组创建成功", new JSONObject().put("group", new JSONObject().put("groupId", group.get("groupId"))
					.put("groupName", group.get("groupName"))));
		}));
		c.put("DEL_SHAKE_GROUP", ImServer.loggedIn(req -> {
			if (shakeGroups.remove(req.data.optString("groupId")) == null) {
				req.reply(1, "该群组已取消或已创建", new JSONObject());
			} else {
				req.reply(0, "", new JSONObject());
			}
		}));

		// ---- together posts. listType 1 = those I am a member of, 0 = all
		c.put("LIST_TOGETHER", ImServer.loggedIn(req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = togethers.size() - 1; i >= 0; i--) {
				JSONObject t = togethers.get(i);
				if (req.data.optInt("listType") != 1 || ImServer.iterable(t.getJSONArray("members")).contains(req.userId())) {
					list.add(t);
				}
			}
			int page = req.data.optInt("pageNum", 1), rows = req.data.optInt("pageSize", 10);
			req.reply(0, "", new JSONObject().put("togethers", ImServer.page(list, page, rows)).put("pageNum", page)
					.put("totalPages", ImServer.pages(list.size(), rows)));
		}));
		c.put("CREATE_TOGETHER", ImServer.loggedIn(req -> {
			JSONArray members = req.data.optJSONArray("members") == null ? new JSONArray() : req.data.getJSONArray("members");
			if (!ImServer.iterable(members).contains(req.userId())) {
				members.put(req.userId());
			}
			JSONObject t = new JSONObject().put("togetherId", "t" + nextId++).put("togetherName", req.data.optString("togetherName"))
					.put("togetherNotice", req.data.optString("togetherNotice")).put("createTime", now()).put("imUserId", req.userId())
					.put("allowApply", req.data.optInt("allowApply")).put("needAudit", req.data.optInt("needAudit"))
					.put("allowUserRead", req.data.optInt("allowUserRead")).put("members", members);
			togethers.add(t);
			req.reply(0, "发起扎堆成功", new JSONObject().put("togetherId", t.get("togetherId")));
		}));

		// ---- tasks. LIST_TASK listType 0 = assigned to me, 1 = sent by me
		c.put("LIST_TASK", ImServer.loggedIn(req -> {
			boolean sent = req.data.optInt("listType") == 1;
			List<JSONObject> all = new ArrayList<JSONObject>(tasks.values());
			JSONArray list = new JSONArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject t = all.get(i);
				if (sent ? t.getString("senderId").equals(req.userId()) : ImServer.iterable(t.getJSONArray("members")).contains(req.userId())) {
					list.put(taskView(t, req.userId()));
				}
			}
			req.reply(0, "", new JSONObject().put("tasks", list));
		}));
		c.put("CREATE_TASK", ImServer.loggedIn(req -> {
			JSONArray members = req.data.optJSONArray("members");
			if (members == null || members.length() == 0) {
				req.reply(1, "请选择任务执行人", new JSONObject());
				return;
			}
			JSONObject t = new JSONObject().put("taskId", "k" + nextId++).put("senderId", req.userId())
					.put("content", req.data.optString("content")).put("contentType", req.data.optString("contentType", "TEXT"))
					.put("remark", req.data.optString("remark")).put("tipTime", req.data.optString("tipTime"))
					.put("startTime", now()).put("members", members).put("finished", new JSONArray()).put("talks", new JSONArray());
			tasks.put(t.getString("taskId"), t);
			req.reply(0, "任务发送成功", new JSONObject().put("taskId", t.get("taskId")));
		}));
		c.put("TASK_DETAIL", task(req -> {
			JSONObject t = tasks.get(req.data.optString("taskId"));
			JSONArray members = new JSONArray();
			for (String id : ImServer.iterable(t.getJSONArray("members"))) {
				members.put(new JSONObject().put("userId", id).put("personName", name(id))
						.put("status", ImServer.iterable(t.getJSONArray("finished")).contains(id) ? "1" : "0"));
			}
			req.reply(0, "", new JSONObject().put("task", taskView(t, req.userId())).put("members", members));
		}));
		c.put("TASK_TALK_HISTORY", task(req -> {
			JSONArray talks = tasks.get(req.data.optString("taskId")).getJSONArray("talks");
			List<JSONObject> newestFirst = new ArrayList<JSONObject>();
			for (int i = talks.length() - 1; i >= 0; i--) {
				JSONObject talk = talks.getJSONObject(i);
				newestFirst.add(new JSONObject(talk.toString()).put("personName", name(talk.getString("userId"))));
			}
			int page = req.data.optInt("currPage", 1), rows = req.data.optInt("pageMax", 5);
			req.reply(0, "", new JSONObject().put("pageData", ImServer.page(newestFirst, page, rows)).put("currPage", page)
					.put("totalPages", ImServer.pages(newestFirst.size(), rows)));
		}));
		c.put("TALK_IN_TASK", task(req -> {
			talk(tasks.get(req.data.optString("taskId")), req);
			req.reply(0, "发表评论成功", new JSONObject());
		}));
		c.put("MARK_FINISH", task(req -> {
			JSONObject t = tasks.get(req.data.optString("taskId"));
			if (!ImServer.iterable(t.getJSONArray("members")).contains(req.userId())) {
				req.reply(1, "您不是该任务的执行人", new JSONObject());
				return;
			}
			if (!ImServer.iterable(t.getJSONArray("finished")).contains(req.userId())) {
				t.getJSONArray("finished").put(req.userId());
			}
			// the completion note joins the task's discussion
			if (!"".equals(req.data.optString("content"))) {
				talk(t, req);
			}
			req.reply(0, "任务已标记为完成", new JSONObject());
		}));
		c.put("DEL_TASK", task(req -> {
			if (!tasks.get(req.data.optString("taskId")).getString("senderId").equals(req.userId())) {
				req.reply(1, "只有任务的指派人可以撤销任务", new JSONObject());
				return;
			}
			tasks.remove(req.data.optString("taskId"));
			req.reply(0, "撤销任务成功", new JSONObject());
		}));
	}

	/** a signed-in command on an existing task: an unknown taskId gets code 1 */
	ImServer.Command task(ImServer.Command command) {
		return ImServer.loggedIn(req -> {
			if (tasks.get(req.data.optString("taskId")) == null) {
				req.reply(1, "该任务已经被撤销或者删除", new JSONObject());
			} else {
				command.run(req);
			}
		});
	}

	/** a task as the list and the detail give it: status "1" when the user (or, for its sender, every member) has finished */
	JSONObject taskView(JSONObject t, String userId) throws JSONException {
		List<String> members = ImServer.iterable(t.getJSONArray("members")), finished = ImServer.iterable(t.getJSONArray("finished"));
		boolean done = members.contains(userId) ? finished.contains(userId) : finished.containsAll(members);
		return new JSONObject().put("taskId", t.get("taskId")).put("content", t.get("content")).put("contentType", t.get("contentType"))
				.put("remark", t.optString("remark")).put("senderId", t.get("senderId")).put("senderName", name(t.getString("senderId")))
				.put("startTime", t.get("startTime")).put("status", done ? "1" : "0");
	}

	void talk(JSONObject t, ImServer.Request req) throws JSONException {
		t.getJSONArray("talks").put(new JSONObject().put("userId", req.userId()).put("content", req.data.optString("content"))
				.put("msgType", req.data.optString("msgType", "TEXT")).put("createTime", now()));
	}

	String name(String userId) {
		JSONObject p = store.persons.get(userId);
		return p == null ? "" : p.optString("personName");
	}

	static int indexOf(JSONArray members, String userId) {
		for (int i = 0; i < members.length(); i++) {
			if (userId.equals(members.optJSONObject(i).optString("userId"))) {
				return i;
			}
		}
		return -1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** great-circle distance in metres */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
