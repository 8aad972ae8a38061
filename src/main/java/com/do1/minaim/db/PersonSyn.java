/*
 * Fetches the whole contact list from the server in pages of 1000 and saves each page to the local
 * database, resuming from the page number kept in shared preferences. synPersonFromServer sends
 * the request for the saved page, and process hands the parsed reply to response. On a worker
 * thread, response saves the page, records progress and either asks for the next page or sets the
 * finished status. When it finishes, the handler clears importData and closes the settings dialog.
 */
package com.do1.minaim.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.do1.minaim.activity.me.setting.SettingMainActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.session.BroadcastManager;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 同步联系人信息
 * 
 */
public class PersonSyn implements BroadcastProcesser {

	public static int perc = 0;
	/**
	 * Static and shared across instances; set while a reply is processed and cleared before each
	 * follow-up request and at the end.
	 */
	public static boolean importData = false;// 当前是否正在导入数据
	public static boolean requsetImportData = false;// 请求导入联系人指令
	/**
	 * Page to request next; taken from IMPORT_PERSON_CURRENTPAGE before each send.
	 */
	public Integer currentPage = 1;
	private Context context;

	/**
	 * Uses the Looper of the constructing thread, so instances must be created on a thread that
	 * has one, such as the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			importData = false;
			if (context instanceof SettingMainActivity) {
				((SettingMainActivity) context).closeDialog();
			}
		}
	};

	public PersonSyn(Context context) {
		this.context = context;
	}

	/**
	 * 根据页数获取联系人
	 */
	public void synPersonFromServer() {
		// Must happen before sending so the reply for LOAD_ALL_USER reaches process.
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		currentPage = Constants.sharedProxy
				.getInt(ShareType.IMPORT_PERSON_CURRENTPAGE, -1);
		// No saved page yields -1, which starts the import at page 1.
		if (Constants.sharedProxy.getInt(ShareType.IMPORT_PERSON_CURRENTPAGE, -1) == -1) {
			currentPage = 1;
		}
		Log.d("当前请求的页数=====================" + currentPage);
		dataMap.put("currentPage", currentPage);
		dataMap.put("pageRows", 1000);
		dataMap.put("wholeOrg", true);
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),
				"com.do1.minaim.db.PersonSyn", dataMap);
	}

	/**
	 * 返回人员信息
	 */
	public void process(String result) {
		response(0, DefaultDataParser.getInstance().parseData(result));
	}

	/**
	 * 获取请求类型
	 */
	public String getCmdType() {
		return ReceiviType.LOAD_ALL_USER;
	}

	public void processBackground(String result) {

	}

	/*
	 * 处理返回的联系人
	 * @param cmdid 请求标记
	 * @param result 返回结果
	 */
	public void response(int cmdid, final ResultObject result) {
		new Thread() {
			public void run() {
				importData = true;
				// Safety message: after 30 minutes the flag and dialog are cleared whatever state
				// the paging is in.
				handler.sendEmptyMessageDelayed(0, 30 * 60 * 1000);
				Log.d("====================="
						+ (Integer) result.getDataMap().get("currentPage")
						+ "====" + Constants.sharedProxy.getInt(ShareType.IMPORT_PERSON_PAGE,0));
				JSONArray mapList = (JSONArray) result.getDataMap().get(
						"persons");
				// Without currentPage or maxPage there is no way to continue paging, so the import
				// stops here.
				if (result.getDataMap().get("currentPage") == null
						|| result.getDataMap().get("maxPage") == null) {
					importData = false;
					handler.sendEmptyMessage(0);
					return;
				}
				// IMPORT_PERSON_PAGE holds the last page written; a reply for page 2 when 2 is
				// saved is not stored again, which avoids duplicate contacts after a resend.
				if ((Integer) result.getDataMap().get(
						"currentPage") > Constants.sharedProxy.getInt(
						ShareType.IMPORT_PERSON_PAGE, 0)) {
					Log.e("已导入完成的页数"
							+ Constants.sharedProxy.getInt(ShareType.IMPORT_PERSON_PAGE,0) 
							+ "正在导入的页数："
							+ (Integer) result.getDataMap().get("currentPage"));
					
					
					/* 存入本地数据库 */
					Constants.dbManager.addPersonList(mapList);
					Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_PAGE,
							(Integer) result.getDataMap().get("currentPage"));
					// Both start flags are set only after at least one page has actually been
					// stored.
					Constants.sharedProxy.putBoolean(
							ShareType.START_IMPORT_DATA, true);
					Constants.sharedProxy.putBoolean(
							ShareType.START_IMPORT_DATA2, true);
					Constants.sharedProxy.commit();
					Log.e("已执行完一次人员导入，人数：" + mapList.length());
				}

				int maxPage = (Integer) result.getDataMap().get("maxPage");
				// Uses the local currentPage rather than the reply's page; with maxPage 3 and
				// currentPage 2, it moves to 3, saves it and requests page 3.
				if (maxPage > currentPage) {
					currentPage++;
					Constants.sharedProxy.putInt(
							ShareType.IMPORT_PERSON_CURRENTPAGE,
							currentPage);
					Constants.sharedProxy.commit();
					importData = false;
					// The next request goes out from this worker thread, and its reply will run on
					// a new thread.
					synPersonFromServer();
				} else {
					Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_STATUS,
							"1");
					Constants.sharedProxy.commit();
					importData = false;
					// Closes the dialog as soon as the last page is done.
					handler.sendEmptyMessage(0);
				}

			};
		}.start();
	}
}
