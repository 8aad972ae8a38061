/*
 * Downloads every organisation node and stores the nodes in the local database. synNodeFromServer
 * registers this object and sends a LIST_ALL_NODE request. process parses the raw reply as a
 * JSONObject, and a parse failure is only printed. response then marks the import status on a new
 * thread and passes the "data" array to dbManager.addNodeList.
 */
package com.do1.minaim.db;

import android.content.Context;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步组织架构信息到数据库表
 * 
 */
public class NodeSyn implements BroadcastProcesser {
	public static int perc = 0;
	private int total = 0;
	public Context context;

	public NodeSyn(Context context) {
		this.context = context;
	}

	/**
	 * 获取所有组织架构节点信息
	 */
	public void synNodeFromServer() {
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),
				"com.do1.minaim.db.NodeSyn", dataMap);
	}

	/**
	 * 返回所有组织架构节点信息
	 */
	public void process(String result) {
		try {
			response(0, new JSONObject(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取请求类型
	 */
	public String getCmdType() {
		return ReceiviType.LIST_ALL_NODE;
	}

	public void processBackground(String result) {

	}

	/**
	 * 处理组织节点返回结果
	 * 
	 * @param cmdid
	 *            请求标记
	 * @param result
	 *            返回结果
	 */
	public void response(int cmdid, final JSONObject result) {
		new Thread() {
			public void run() {
				/* 防止重复导入 */
				Constants.sharedProxy.putString(ShareType.IMPORT_TB_IM_NODE_STATUS, "1");
				Constants.sharedProxy.commit();

				try {
					// This throws JSONException when "data" is absent or not an array; nothing is
					// imported then.
					JSONArray jsonArray = result.getJSONArray("data");
					/* 存入本地数据库 */
					Constants.dbManager.addNodeList(jsonArray);
					// The logged count is the number of entries in the node array.
					Log.e("已执行完一次节点导入，人数：" + jsonArray.length());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}
}
