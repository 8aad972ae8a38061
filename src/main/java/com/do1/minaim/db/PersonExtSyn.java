/*
 * Downloads person extension records from the server page by page and stores each page in the
 * local database. Progress is kept in shared preferences so a later run resumes where it stopped.
 * synPersonExtFromServer registers this object and sends a request for the saved page. process
 * parses the reply and passes it to response, which stores the page on a worker thread and then
 * either requests the next page or marks the import finished.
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
 * 同步人员扩展表信息
 * 
 */
public class PersonExtSyn implements BroadcastProcesser {

	public static int perc = 0;// 当前进度
	/**
	 * Static, so it is shared by every instance; it is true only while a reply is being handled.
	 */
	public static boolean importData = false;// 当前是否正在导入数据
	public static boolean requsetImportData = false;// 请求导入联系人指令
	/**
	 * Loaded again from preferences on each request, and compared with totalPages to decide
	 * whether to continue.
	 */
	public Integer currentPage = 1;// 当前请求页数
	private Context context;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * this object, which lets the worker thread close the dialog through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			importData = false;
			if (context instanceof SettingMainActivity) {
				((SettingMainActivity) context).closeDialog();
			}
		}
	};

	public PersonExtSyn(Context context) {
		this.context = context;
	}

	/**
	 * 获取指定页人员扩展信息
	 */
	public void synPersonExtFromServer() {
		// Registering routes the reply for getCmdType back to process.
		BroadcastManager.regProcesser(this);
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// 获取当前请求的人员扩展信息页数
		currentPage = Constants.sharedProxy.getInt(ShareType.IMPORT_PERSON_EXT_CURRENTPAGE, -1);
		// -1 means no page has been saved yet, so the first request asks for page 1.
		if (Constants.sharedProxy.getInt(ShareType.IMPORT_PERSON_EXT_CURRENTPAGE, -1) == -1) {
			currentPage = 1;
		}
		Log.d("当前请求的页数=====================" + currentPage);
		dataMap.put("currentPage", currentPage);
		dataMap.put("pageRows", 1000);
		Constants.sessionManager.send(getCmdType(), BaseActivity.getCmdId(),
				"com.do1.minaim.db.PersonSynExt", dataMap);
	}

	/**
	 * 返回人员扩展信息
	 */
	public void process(String result) {
		response(0, DefaultDataParser.getInstance().parseData(result));
	}

	@Override
	public String getCmdType() {
		return ReceiviType.LIST_ALL_PERSON_EXT;
	}

	@Override
	public void processBackground(String result) {

	}

	/**
	 * 处理人员扩展信息请求
	 * 
	 * @param cmdid
	 *            请求标记
	 * @param result
	 *            返回结果
	 */
	public void response(int cmdid, final ResultObject result) {
		new Thread() {
			public void run() {
				importData = true;
				// Clears the flag and closes the dialog after 30 minutes even if the page chain
				// never reaches its last branch.
				handler.sendEmptyMessageDelayed(0, 30 * 60 * 1000);
				JSONArray mapList = (JSONArray) result.getDataMap().get(
						"pageData");
				// A reply without paging fields ends the import without storing rows or setting
				// the finished status.
				if (result.getDataMap().get("currentPage") == null
						|| result.getDataMap().get("totalPages") == null) {
					importData = false;
					handler.sendEmptyMessage(0);
					return;
				}
				// Stores a page only if it is newer than the last one stored; with 3 saved, a
				// repeated page 3 is skipped and page 4 is stored.
				if ((Integer) result.getDataMap().get(
						"currentPage") > Constants.sharedProxy.getInt(
						ShareType.IMPORT_PERSON_EXT_PAGE, 0)) {

					Log.e("已导入完成的页数"
							+ Constants.sharedProxy.getInt(
									ShareType.IMPORT_PERSON_EXT_PAGE, 0)
							+ "正在导入的页数："
							+ (Integer) result.getDataMap().get("currentPage"));

					/* 存入本地数据库 */
					Constants.dbManager.addPersonExtList(mapList);

					Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_EXT_PAGE,
							(Integer) result.getDataMap().get("currentPage"));
					Constants.sharedProxy.commit();
					Log.e("已执行完一次人员导入，人数：" + mapList.length());
				}

				int maxPage = (Integer) result.getDataMap().get("totalPages");
				// With totalPages 5, page 4 advances to 5 and requests again, and page 5 finishes.
				if (maxPage > currentPage) {
					currentPage++;
					Constants.sharedProxy.putInt(
							ShareType.IMPORT_PERSON_EXT_CURRENTPAGE,
							currentPage);
					Constants.sharedProxy.commit();
					importData = false;
					synPersonExtFromServer();
				} else {
					//执行完毕
					Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_EXT_STATUS, "1");
					Constants.sharedProxy.commit();
					importData = false;
					// Closes the dialog at once instead of waiting for the 30-minute message.
					handler.sendEmptyMessage(0);
				}

			};
		}.start();
	}
}
