/*
 * Fetches the person-to-node relations and imports them into the database. request registers this
 * object and sends a LIST_NODE_PERSON_REF request. process parses the reply with
 * DefaultDataParser, and response starts a thread that hands result.getListMap() to addPersonNode.
 * That thread first schedules dataHandler to clear DBManager.importData.
 */
package com.do1.minaim.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步人员与组织架构节点对应关系信息
 * 
 */
public class PersonNodeAllSyn implements BroadcastProcesser {
	private Context context;

	/**
	 * Bound to the looper of the thread that builds this object, so the reset of importData runs
	 * there.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			DBManager.importData = false;
		};
	};

	public PersonNodeAllSyn(Context context) {
		this.context = context;
	}

	/**
	 * 获取人员与组织架构节点对应关系信息
	 */
	public void request() {
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),
				"com.do1.minaim.db.PersonNodeAllSyn", dataMap);
	}

	/**
	 * 返回人员与组织架构节点对应关系信息
	 */
	public void process(String result) {
		response(0, DefaultDataParser.getInstance().parseData(result));
	}

	@Override
	public String getCmdType() {
		return ReceiviType.LIST_NODE_PERSON_REF;
	}

	@Override
	public void processBackground(String result) {

	}

	/**
	 * 处理人员与组织架构节点对应关系请求结果
	 * 
	 * @param cmdid
	 *            请求标记
	 * @param result
	 *            返回结果
	 */
	public void response(int cmdid, final ResultObject result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 30 * 60 * 1000 = 1,800,000 ms. The reset is scheduled before the import begins,
				// so it fires after thirty minutes whether or not the import has finished.
				dataHandler.sendEmptyMessageDelayed(0, 30 * 60 * 1000);
				Constants.dbManager.addPersonNode(result.getListMap());
			}
		}).start();
	}
}
