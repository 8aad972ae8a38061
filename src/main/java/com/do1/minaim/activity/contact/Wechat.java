/*
 * Keeps a process-wide selection of contacts and organization nodes in static lists and turns that
 * selection into chat actions. Each selected person is a map keyed by the field-name constants,
 * and each selected node is stored as its id string. request sends a directory lookup and records
 * its command id together with an add-or-remove type. response reads that type back and passes the
 * returned people and nodes to a handler, which adds them to or removes them from the selection
 * and then refreshes whichever contact-picking screen is open. startChat reads the selection: with
 * two entries it opens a one-to-one chat, and with more it asks the server to create a group.
 */
package com.do1.minaim.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.do1.minaim.apptool.ActivityNames;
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

public class Wechat {
	public static final String USER_ID = "userId"; // 用户ID
	public static final String PERSON_NAME = "personName"; // 姓名
	public static final String MOBILE = "mobile"; // 手机
	public static final String SHORT_MOBILE = "shortMobile"; // 短号
	public static final String IN_CHAT = "inchat"; // 正在聊天
	public static final String IS_EXIST = "isExist";
	public static final String EMAIL = "email"; // 邮箱
	public static final String DEPTNAME = "deptName";//部门名称
	public static final String POSITION = "position";
	/**
	 * Set to true to make the next clear call keep the selection; clear resets it to false, so it
	 * spares one call only.
	 */
	public static boolean skipClearOnce = false;
	/**
	 * Shared by every caller; addUserId and addMyself keep it unique by user id.
	 */
	public static List<Map<String, Object>> idlist = new ArrayList<Map<String, Object>>();// list集合的选中状况
	public static List<String> nodelist = new ArrayList<String>();// 节点选中状况

	public static void addUserId(String userId, String personName,
			String mobile, String shortMobile,String email,String deptName,String position) {
		// A duplicate id is ignored, so the details of the first entry added stay.
		if (!isExistUserId(userId)) {
			Log.e("========添加userId=========");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("personName", personName);
			map.put("mobile", mobile);
			map.put("shortMobile", shortMobile);
			map.put("deptName", deptName);
			map.put("position", position);
			map.put("email", email);
			idlist.add(map);
		}
	}

	/**
	 * 添加自己到第一条记录
	 */
	public static void addMyself() {
		// The current user is inserted at index 0 with IN_CHAT "1", which removeUserId skips, so
		// this entry cannot be removed that way; if the id is already present, nothing changes.
		if (!isExistUserId(BaseActivity.uservo.userId)) {
			Log.e("========添加userId=========");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(USER_ID, BaseActivity.uservo.userId);
			map.put(PERSON_NAME, BaseActivity.uservo.personName);
			map.put(MOBILE, BaseActivity.uservo.mobile);
			map.put(SHORT_MOBILE, BaseActivity.uservo.shortMobile);
			map.put(IN_CHAT, "1");
			idlist.add(0, map);
		}
	}

	public static void removeUserId(String userId) {
		Log.e("========删除userId=========");
		for (int i = 0; i < idlist.size(); i++) {
			Map<String, Object> map = idlist.get(i);
			// Ids are compared as "" + value, so an entry without an id reads as "null"; only the
			// first matching entry not flagged in chat is removed.
			if (userId.equals("" + map.get(USER_ID))&&!"1".equals(""+map.get(IN_CHAT))) {
				idlist.remove(i);
				break;
			}
		}
	}

	public static int getCount() {
		return idlist.size();
	}

	public static boolean isExistUserId(String userId) {
		boolean exist = false;
		for (Map<String, Object> map : idlist) {
			if (userId.equals("" + map.get(USER_ID))) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Returns "" when the user is not selected; entries made by addUserId have no inchat key, so
	 * for them "" + null yields "null".
	 */
	public static String getInchat(String userId) {
		String inchat = "";
		for (Map<String, Object> map : idlist) {
			if (userId.equals("" + map.get(USER_ID))) {
				inchat = "" + map.get("inchat");
				break;
			}
		}
		return inchat;
	}

	/**
	 * 获得选中的集合
	 * 
	 * @return
	 */
	public static JSONArray getChatIds() {
		JSONArray list = new JSONArray();
		for (Map map : idlist) {
			String id = map.get(USER_ID).toString();
			list.put(id);
		}
		return list;
	}

	/**
	 * 获得选中的集合
	 * 
	 * @return
	 */
	public static JSONArray getChatIds(List<Map<String, Object>> idlist) {
		// Reads the list passed in rather than the shared one and puts the current user's id first
		// when it is absent: with [b, c] and current user a, the result is [a, b, c]; the copy
		// sits in try because JSONArray.get declares JSONException.
		JSONArray list = new JSONArray();
		boolean isHaveMySelf = false;
		for (Map map : idlist) {
			String id = map.get(USER_ID).toString();
			if(BaseActivity.uservo.userId.equals(id)){
				isHaveMySelf=true;
			}
			list.put(id);
		}
		if(!isHaveMySelf){
			try {
				JSONArray withMe = new JSONArray();
				withMe.put(BaseActivity.uservo.userId);
				for (int i = 0; i < list.length(); i++) {
					withMe.put(list.get(i));
				}
				list = withMe;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析userid字符串为id数组
	 * 
	 * @return
	 */
	public static JSONArray getChatIds(String ids) {
		// Returns null, not an empty array, for null or empty input; "a,b" gives ["a","b"], and
		// the parts are not trimmed.
		JSONArray list = null;
		if (!ValidUtil.isNullOrEmpty(ids)) {
			list = new JSONArray();
			String[] arrid = ids.split(",");
			for (String id : arrid) {
				list.put(id);
			}
		}
		return list;
	}

	/**
	 * 获得变更群组成员列表
	 * 
	 * @param oldList
	 * @param isAdd
	 */
	public static JSONArray changePersonList(
			List<Map<String, Object>> oldList, boolean isAdd) {
		// Emits each selected user whose id is absent from oldList, with the isAdd flag, id and
		// name: selection [a, b, c] against oldList [a] gives objects for b and c. Returns null if
		// building an object throws.
		try {
			JSONArray list = new JSONArray();
			for (Map<String, Object> map : idlist) {
				// 验证不重复
				boolean isfind = false;
				for (Map<String, Object> comMap : oldList) {
					if (map.get(USER_ID).toString()
							.equals(comMap.get(USER_ID).toString())) {
						isfind = true;
						break;
					}
				}
				if (!isfind) {
					// 加入
					JSONObject obj = new JSONObject();
					obj.put("isAdd", isAdd);
					obj.put(USER_ID, "" + map.get(USER_ID));
					obj.put(PERSON_NAME, "" + map.get(PERSON_NAME));
					list.put(obj);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得手机号，通过;隔开
	 * 
	 * @return
	 */
	public static String getMobilesForSMS() {
		String str = "";
		for (Map<String, Object> map : idlist) {
			// Entries whose mobile equals the current user's are skipped; every number is followed
			// by ";", including the last, so x and y give "x;y;".
			String mobile = map.get(MOBILE).toString();
			if (mobile.equals(BaseActivity.uservo.mobile)) {
				continue;
			}
			str += mobile + ";";
		}
		return str;
	}

	/**
	 * 获得未注册用户列表
	 * 
	 * @return
	 */
	public static String getInviteList() {
		String str = "";
		for (Map<String, Object> map : idlist) {
			String mobile = map.get(MOBILE).toString();
			String userId = map.get(USER_ID).toString();
			// Registration is looked up per user id through the database manager, and only
			// unregistered users' mobiles are collected.
			boolean isRegister = Constants.dbManager.isRegister(userId);
			if (!isRegister) {
				str += mobile + ";";
			}
		}
		return str;
	}

	public static void clear() {
		if (skipClearOnce) {
			skipClearOnce = false;
		} else {
			idlist.clear();
			nodelist.clear();
		}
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
		boolean exist = false;
		for (int i = 0; i < nodelist.size(); i++) {
			if (nodeId.equals(nodelist.get(i))) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 为传入列表标记选中状态和聊天状态
	 * 
	 * @param list
	 * @return
	 */
	public static List<Map<String, Object>> getChooseList(
			List<Map<String, Object>> list) {
		if (list == null) {
			return null;
		}
		for (Map<String, Object> map : list) {
			String userId = "" + map.get("userId");
			if (!ValidUtil.isNullOrEmpty(userId)) {
				map.put(IS_EXIST, isExistUserId(userId) ? "1" : "0");
			} else {
				String nodeId = "" + map.get("nodeId");
				map.put(IS_EXIST, isExistNode(nodeId) ? "1" : "0");
			}
			if (!ValidUtil.isNullOrEmpty(userId)) {
				map.put(IN_CHAT, getInchat(userId));
			}
		}
		return list;
	}

	/**
	 * Records, for each command id sent by request, the type given to it, so response can tell an
	 * add result from a remove result.
	 */
	private static List<Map<String, Object>> statusList = new ArrayList<Map<String, Object>>();

	private static void addStatus(int cmdId, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmdId", "" + cmdId);
		map.put("type", "" + type);
		statusList.add(map);
	}

	/**
	 * Reads the first entry with the matching cmdId and returns true only if its type is 0; an
	 * unknown id gives false, which response treats as a removal.
	 */
	private static boolean getTypeById(int cmdId) {
		boolean isAdd = false;
		for (Map<String, Object> map : statusList) {
			String resultId = cmdId + "";
			if (!resultId.equals("" + map.get("cmdId"))) {
				continue;
			}
			int type = Integer.parseInt("" + map.get("type"));
			if (type == 0) {
				isAdd = true;
			}
			break;
		}
		return isAdd;
	}

	/**
	 * 开始聊天
	 * 
	 * @param context
	 * @return true表示跳转到聊天室，false只是发送请求。
	 */
	public  static boolean startChat(Context context,String broadcast) {
		// The count includes the current user when addMyself was called, so a single entry leaves
		// nobody else to chat with.
		if (getCount() <= 1) {// 如果只有一个人，放弃操作
			return false;
		} else if (getCount() > 2) {// 大于2人以上，发请求，创建群
			String name ="未命名群组";
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("groupName", name);
			dataMap.put("adminId", BaseActivity.uservo.userId);
			dataMap.put("remark", "");
			dataMap.put("members", Wechat.getChatIds());
			Constants.sessionManager.send(ReceiviType.CREATE_GROUP,
					BaseActivity.getCmdId(), broadcast, dataMap);
			return false;
		} else {// 只有2人，直接发起聊天
			Map<String, Object> map = null;
			// With exactly two entries, the entry that is not the current user is chosen: if index
			// 1 holds the current user, index 0 is taken, otherwise index 1.
			if (BaseActivity.uservo.userId.equals(Wechat.idlist.get(1).get(
					Wechat.USER_ID))) {
				map = Wechat.idlist.get(0);
			} else {
				map = Wechat.idlist.get(1);
			}
			String chatId = BaseActivity.createChatId(""
					+ map.get(Wechat.USER_ID));
			String name = "" + map.get(Wechat.PERSON_NAME);
			Intent intent = new Intent(ActivityNames.Chat2Activity);
			intent.putExtra("chatId", chatId);
			intent.putExtra("targetId", "" + map.get(Wechat.USER_ID));
			intent.putExtra("name", name);
			intent.putExtra("isGroupChat", "0");
			context.startActivity(intent);
			return true;
		}
	}

	/**
	 * 请求节点下的人员列表
	 * 
	 * @param nodeId
	 * @param nodeType
	 * @param subTree
	 * @param type 0为添加，其他为删除
	 */
	public static void request(String nodeId, String nodeType, boolean subTree,
			int type) {
		int cmdId = BaseActivity.getCmdId();
		addStatus(cmdId, type);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The payload depends on whether the command constant contains "NMXXT": that variant sends
		// userType, unitId and unitType, while the other sends nodeId and subTree.
		if(ReceiviType.LIST_NODE_PERSON.contains("NMXXT")){
			dataMap.put("userType", BaseActivity.uservo.userType);
			dataMap.put("unitId", nodeId);
			dataMap.put("unitType", nodeType);
		}else{
			dataMap.put("nodeId", nodeId);
			dataMap.put("subTree", subTree);
		}
		Constants.sessionManager.send(ReceiviType.LIST_NODE_PERSON, cmdId,
				BroadcastType.Wechat, dataMap);
	}

	public static void response(int requestId, ResultObject result) {
		Log.e("=======返回成功======");
		boolean isAdd=Wechat.getTypeById(requestId);
		// NMXXT results carry a list of persons and go to messages 2 or 3, while other results
		// carry a map with nodes and persons and go to messages 0 or 1; isAdd chooses between
		// adding and removing.
		if(result.getCmdType().contains("NMXXT")){
			if(isAdd){
				handler.obtainMessage(2, result.getListMap()).sendToTarget();
			}else{
				handler.obtainMessage(3, result.getListMap()).sendToTarget();
			}
		}else{
			if(isAdd){
				handler.obtainMessage(0, result.getDataMap()).sendToTarget();
			}else{
				handler.obtainMessage(1, result.getDataMap()).sendToTarget();
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that loads this class,
	 * so the selection lists are changed on that thread.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 添加列表
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				// Each entry is read through "" + value, so a missing field reaches addUserId as
				// the string "null".
				List<Map<String, Object>> nodes = JsonUtil.jsonArray2List(""
						+ dataMap.get("nodes"));
				for (Map<String, Object> map : nodes) {
					String nodeId = "" + map.get("nodeId");
					Wechat.addNode(nodeId);
				}
				List<Map<String, Object>> persons = JsonUtil
						.jsonArray2List(""+ dataMap.get("persons"));
				for (Map<String, Object> map : persons) {
					String id = "" + map.get(USER_ID);
					String name = "" + map.get("personName");
					String mobile = "" + map.get("mobile");
					String shortMobile = "" + map.get("shortMobile");
					String email = ""+map.get("email");
					String deptName = ""+map.get("deptName");
					String position = ""+map.get("position");
						Wechat.addUserId(id, name, mobile, shortMobile,email,deptName,position);
				}
				break;
			case 1:
				// 删除列表
				Map<String, Object> delMap = (Map<String, Object>) msg.obj;
				List<Map<String, Object>> delnodes = JsonUtil.jsonArray2List(""
						+ delMap.get("nodes"));
				for (Map<String, Object> map : delnodes) {
					String nodeId = "" + map.get("nodeId");
					Wechat.removeNode(nodeId);
				}
				List<Map<String, Object>> delpersons = JsonUtil
						.jsonArray2List(""+ delMap.get("persons"));
				// Removal goes through removeUserId, so an entry flagged in chat, such as the one
				// added by addMyself, survives this message.
				for (Map<String, Object> map : delpersons) {
					String id = "" + map.get(USER_ID);
						Wechat.removeUserId(id);
				}
				break;
			case 2:
				// NMXXT协议：添加人员
				List<Map<String, Object>> persons1 = (List<Map<String, Object>>) msg.obj;
				for (Map<String, Object> map : persons1) {
					String id = "" + map.get(USER_ID);
					String name = "" + map.get("personName");
					String mobile = "" + map.get("mobile");
					String shortMobile = "" + map.get("shortMobile");
					String email = ""+map.get("email");
					String deptName = ""+map.get("deptName");
					String position = ""+map.get("position");
					Wechat.addUserId(id, name, mobile, shortMobile,email,deptName,position);
				}
				break;
			case 3:
				// NMXXT协议：删除人员
				List<Map<String, Object>> delpersons1 = (List<Map<String, Object>>) msg.obj;
				for (Map<String, Object> map : delpersons1) {
					String id = "" + map.get(USER_ID);
					Wechat.removeUserId(id);
				}
				break;
			default:
				break;
			}
			// 刷新选择界面
			ChooseContactActivity activity = Constants.mAppManager
					.getActivity(ChooseContactActivity.class);
			if (activity != null) {
				activity.updateUI();
				activity.resetList();
			} else {
				ContactActivity activity2 = Constants.mAppManager
						.getActivity(ContactActivity.class);
				if (activity2 != null && activity2.choose) {
					activity2.updateUI();
					activity2.resetList();
				}
			}
		};
	};
}
