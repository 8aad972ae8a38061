/*
 * Keeps the membership of a multi-person chat being assembled, in static lists shared across the
 * app: idlist holds one map per chosen person and nodelist holds chosen node ids. request sends a
 * LIST_NODE_PERSON command and records under its cmdId whether it was an add or a removal.
 * response looks that record up and posts the returned data to a handler. The handler adds or
 * removes the listed nodes and persons, then refreshes MutilChooseContactActivity if it is open.
 * getChooseList marks a contact list against this state.
 */
package com.do1.minaim.activity.chat;

import android.os.Handler;
import android.os.Message;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.JsonUtil;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.BroadcastType;
import com.do1.minaim.session.ReceiviType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人会话
 * 
 *
 */
public class MutilChat {
	/**
	 * Pairs each sent cmdId with its type as strings, so that response can recover what request
	 * intended. Each request appends one entry.
	 */
	private static List<Map<String, Object>> statusList = new ArrayList<Map<String, Object>>();
	// 用来存储与服务器交互后的数据
	public static List<Map<String, Object>> idlist = new ArrayList<Map<String, Object>>();
	public static List<String> nodelist = new ArrayList<String>();

	public static final String IN_CHAT = "inchat";
	public static final String USER_ID = "userId";
	public static final String PERSON_NAME = "personName";
	public static final String MOBILE = "mobile";
	public static final String SHORT_MOBILE = "shortMobile";
	public static final String EMAIL = "email";
	public static final String DEPTNAME = "deptName";
	public static final String POSITION = "position";

	/**
	 * Key that getChooseList writes into contact rows: "1" when the person or node is already
	 * chosen, "0" otherwise.
	 */
	public static final String IS_EXIST = "isExist";

	public static void addUserId(String userId, String personName, String mobile, String shortMobile, String email,String deptName, String position) {
		// Duplicates are detected by user id only, so adding the same person twice keeps the first
		// entry's details.
		if (!isExistUserId(userId)) {
			Log.e("========添加userId=========");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(USER_ID, userId);
			map.put(PERSON_NAME, personName);
			map.put(MOBILE, mobile);
			map.put(SHORT_MOBILE, shortMobile);
			map.put(DEPTNAME, deptName);
			map.put(POSITION, position);
			map.put(EMAIL, email);
			idlist.add(map);
		}
	}

	public static void addMyself() {
		if (!isExistUserId(BaseActivity.uservo.userId)) {
			Log.e("========添加userId=========");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(USER_ID, BaseActivity.uservo.userId);
			map.put(PERSON_NAME, BaseActivity.uservo.personName);
			map.put(MOBILE, BaseActivity.uservo.mobile);
			map.put(SHORT_MOBILE, BaseActivity.uservo.shortMobile);
			// The current user is flagged IN_CHAT "1". removeUserId and changePersonList use this
			// flag to leave that entry alone.
			map.put(IN_CHAT, "1");
			idlist.add(map);
		}
	}

	public static void removeUserId(String userId) {
		Log.e("========删除userId=========");
		for (int i = 0; i < idlist.size(); i++) {
			Map<String, Object> map = idlist.get(i);
			if (userId.equals("" + map.get(USER_ID))) {
				// An entry flagged as in chat is never removed; the loop moves past it and keeps
				// searching.
				boolean isFinish = ("1").equals("" + map.get(IN_CHAT));
				if (isFinish) {
					continue;
				}
				// Removing at i and then breaking avoids skipping elements, and only the first
				// matching unflagged entry is removed.
				idlist.remove(i);
				break;
			}
		}
	}

	public static int getCount() {

		return idlist.size();

	}

	public static boolean isExistUserId(String userId) {
		boolean isExist = false;
		for (Map<String, Object> map : idlist) {
			// The comparison uses "" plus the stored value, so an entry without USER_ID compares
			// as the text "null".
			if (userId.equals("" + map.get(USER_ID))) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public static String getInchat(String userId) {
		String isExist = "";
		for (Map<String, Object> map : idlist) {
			if (userId.equals("" + map.get(USER_ID))) {
				// Returns "" when the user is not in idlist. It returns "null" when the user is
				// present without an IN_CHAT key, as with entries from addUserId.
				isExist = "" + map.get(IN_CHAT);
				break;
			}
		}
		return isExist;
	}

	/**
	 * 返回全部的id集合
	 * 
	 * @return
	 */
	public static JSONArray getChatIds() {
		JSONArray list = new JSONArray();
		for (Map m : idlist) {
			String id = m.get(USER_ID).toString();
			list.put(id);
		}
		return list;
	}

	/**
	 * 返回全部的多人会话的用户集合 附加了是否添加的属性
	 * 
	 * @return
	 */
	public static JSONArray changePersonList(boolean isAdd) {
		try {
			JSONArray array = new JSONArray();
			// Entries flagged IN_CHAT "1" are left out, so the current user added by addMyself
			// never appears, and every object carries the same isAdd value. The method returns
			// null only if JSONObject.put throws.
			for (Map<String, Object> map : idlist) {
				String in = "" + map.get(IN_CHAT);
				if(!("1").equals(in)){
					JSONObject obj = new JSONObject();
					obj.put("isAdd", isAdd);
					obj.put(USER_ID, "" + map.get(USER_ID));
					obj.put(PERSON_NAME, "" + map.get(PERSON_NAME));
					array.put(obj);
				}
			}
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void clear() {
		idlist.clear();
		nodelist.clear();
	}

	public static void addNode(String nodeId) {
		Log.e("========添加nodeId=========");
		if (!isExistNode(nodeId)) {
			nodelist.add(nodeId);
		}
	}

	public static void removeNode(String nodeId) {
		Log.e("========删除nodeId=========");
		for (int i = 0; i < nodelist.size(); i++) {
			if (nodeId.equals(nodelist.get(i))) {
				nodelist.remove(i);
				break;
			}
		}
	}

	public static boolean isExistNode(String nodeId) {
		boolean isExist = false;
		for (int i = 0; i < nodelist.size(); i++) {
			if (nodeId.equals(nodelist.get(i))) {
				isExist = true;
				break;
			}

		}
		return isExist;
	}

	public static List<Map<String, Object>> getChooseList(List<Map<String, Object>> list) {
		// The given list is edited in place and returned. Rows with a non-empty userId are checked
		// against idlist, and the other rows against nodelist through their "nodeId".
		List<Map<String, Object>> newList = list;
		if (newList == null) {
			return null;
		}
		for (Map<String, Object> map : newList) {
			String id = "" + map.get(MutilChat.USER_ID);
			if (!ValidUtil.isNullOrEmpty(id)) {
				boolean isExist = MutilChat.isExistUserId(id);
				map.put(IS_EXIST, isExist ? "1" : "0");
			} else {
				String nodeId = "" + map.get("nodeId");
				boolean isExist = MutilChat.isExistNode(nodeId);
				map.put(IS_EXIST, isExist ? "1" : "0");
			}
			// IN_CHAT is copied only onto person rows, taken from the matching idlist entry, or ""
			// if there is none.
			if (!ValidUtil.isNullOrEmpty(id)) {
				map.put(IN_CHAT, getInchat(id));
			}
		}
		return list;
	}

	// ===================暴露请求性方法========================

	private static void addStatus(int cmdId, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmdId", cmdId + "");
		map.put("type", type + "");
		statusList.add(map);
	}

	private static boolean getTypeById(int cmdId) {
		// an unknown cmdId counts as a removal
		int type = -1;
		for (Map<String, Object> map : statusList) {
			if ((cmdId + "").equals("" + map.get("cmdId"))) {
				type = Integer.parseInt("" + map.get("type"));
				break;
			}
		}
		// 0添加。1删除
		return type == 0;
	}

	//type 0添加。1删除
	public static void request(String nodeId, String nodeType, boolean subTree, int type) {
		int cmdId = BaseActivity.getCmdId();
		// The status is recorded before sending so that response, matched by cmdId, can tell an
		// add from a removal.
		addStatus(cmdId, type);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Which payload is sent depends on whether the command name contains "NMXXT": one branch
		// sends userType, unitId and unitType, the other sends nodeId and subTree.
		if (ReceiviType.LIST_NODE_PERSON.contains("NMXXT")) {
			dataMap.put("userType", BaseActivity.uservo.userType);
			dataMap.put("unitId", nodeId);
			dataMap.put("unitType", nodeType);
		} else {
			dataMap.put("nodeId", nodeId);
			dataMap.put("subTree", subTree);
		}
		Constants.sessionManager.send(ReceiviType.LIST_NODE_PERSON, cmdId, BroadcastType.MutilChat, dataMap);
	}

	public static void response(int requestId, ResultObject result) {
		// Message what 0 means add and 1 means remove, matching the cases in handleMessage.
		boolean isAdd = getTypeById(requestId);
		if (isAdd) {
			handler.obtainMessage(0, result.getDataMap()).sendToTarget();
		} else {
			handler.obtainMessage(1, result.getDataMap()).sendToTarget();
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises MutilChat, so
	 * handleMessage and the list changes it makes run on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				// nodes and persons arrive as JSON array text. Each person's "personId" becomes
				// that person's USER_ID.
				List<Map<String, Object>> nodes = JsonUtil.jsonArray2List("" + dataMap.get("nodes"));
				for (Map<String, Object> map : nodes) {
					String nodeId = ("" + map.get("nodeId"));
					addNode(nodeId);
				}
				List<Map<String, Object>> persons = JsonUtil.jsonArray2List("" + dataMap.get("persons"));
				for (Map<String, Object> map : persons) {
					String id = ("" + map.get("personId"));
					// Every field is read as "" plus its value, so absent fields are stored as the
					// text "null".
					String name = ("" + map.get(PERSON_NAME));
					String mobile = ("" + map.get(MOBILE));
					String shortMobile = ("" + map.get(SHORT_MOBILE));
					String email = ("" + map.get(EMAIL));
					String deptName = ("" + map.get(DEPTNAME));
					String position = ("" + map.get(POSITION));
					addUserId(id, name, mobile, shortMobile, email, deptName, position);
				}
				break;
			case 1:
				@SuppressWarnings("unchecked")
				Map<String, Object> delMap = (Map<String, Object>) msg.obj;
				List<Map<String, Object>> delnodes = JsonUtil.jsonArray2List("" + delMap.get("nodes"));
				for (Map<String, Object> map : delnodes) {
					String nodeId = ("" + map.get("nodeId"));
					removeNode(nodeId);
				}
				List<Map<String, Object>> delpersons = JsonUtil.jsonArray2List("" + delMap.get("persons"));
				for (Map<String, Object> map : delpersons) {
					String id = ("" + map.get("personId"));
					removeUserId(id);
				}
				break;
			}
			// The open contact chooser is refreshed after either branch, so its marks follow the
			// new idlist and nodelist.
			MutilChooseContactActivity activity = Constants.mAppManager.getActivity(MutilChooseContactActivity.class);
			if (activity != null) {
				activity.updateUI();
				activity.resetList();
			}
		};
	};
}
