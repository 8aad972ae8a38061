package com.do1.minaim.parent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.ContactInfo;
import cn.com.do1.dqdp.android.common.ContactUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.LocationClient;
import com.do1.minaim.R;
import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.auth.DialogImport;
import com.do1.minaim.activity.auth.ImportLocalActivity;
import com.do1.minaim.activity.chat.baiduMap.BMapUtil;
import com.do1.minaim.activity.chat.widght.Des3;
import com.do1.minaim.activity.contact.vo.UserVO;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.parent.callback.DefaultDataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.ToastUtil;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 应用中所有界面的父类：登记到TAAppManager，收发服务器指令，头部、进度、用户信息等公共功能
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前登录用户，启动后不为null */
	public static UserVO uservo;

	/** 应用服务器地址(版本检测、错误日志、文件上传) */
	public static String SERVER_URL = "";

	/** 引导页的打开方式：1从启动页进入 2从设置进入 */
	public static int switType = 0;

	/** 通讯录是否有新版本 */
	public static boolean isHaveNewVersion = false;

	/** 请求ID序号 */
	private static int cmdId = 0;

	public AQuery aq;

	public Constants constants;

	/** 百度定位客户端 */
	public LocationClient mLocClient;

	/** 手机通讯录工具 */
	public ContactUtil contactUtil;

	/** 服务器人员数据转为手机联系人 */
	public DataParse dataParse = new DataParse();

	/** 界面标记 */
	public int baseTag;

	/** 导入手机通讯录的进度 */
	public ProgressBar progressBar;
	public TextView proText;
	private DialogImport importDialog;

	/** 手机号码输入监听：有内容时显示清除按钮 */
	protected TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			aq.id(R.id.clear).visibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	};

	private Handler progressHandler = new Handler();

	private Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			hideProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		constants = (Constants) getApplication();
		contactUtil = new ContactUtil(this);
		if (uservo == null) {
			loadCacheUser();
		}
		Constants.mAppManager.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.mAppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		progressHandler.removeCallbacks(hideProgressRunnable);
		Constants.mAppManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/** 请求数据，由子类实现 */
	protected void request() {
	}

	/** 服务器返回，由子类处理 */
	public void response(int requestId, ResultObject result) {
	}

	/** 广播处理器在主线程的处理，由子类实现 */
	public void process(String result) {
	}

	/** 提交前的校验 */
	public boolean valid() {
		return true;
	}

	/** 返回上一界面 */
	public void back2view() {
		finish();
	}

	/** 取得不重复的请求ID */
	public static synchronized int getCmdId() {
		return ++cmdId;
	}

	/** 发送指令 */
	public void send(String cmd, int cmdId, String broadcastName, Map<String, Object> dataMap) {
		Constants.sessionManager.send(cmd, cmdId, broadcastName, dataMap);
	}

	/** 密码的MD5(32位小写) */
	public static String getMd5PWD(String pwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(pwd.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 密码的3DES加密 */
	public static String get3DesPWD(String pwd) {
		try {
			return Des3.encode(pwd);
		} catch (Exception e) {
			return "";
		}
	}

	/** 上传文件时的校验码 */
	public static String getVerifyCode() {
		return getMd5PWD(uservo.getDeviceToken() + uservo.userId);
	}

	/** 会话ID：单聊为双方ID排序后相连，其他为新的随机ID */
	public static String createChatId(String targetId) {
		if (ValidUtil.isNullOrEmpty(targetId) || uservo.userId == null) {
			return UUID.randomUUID().toString();
		}
		String me = uservo.userId;
		return me.compareTo(targetId) < 0 ? me + "_" + targetId : targetId + "_" + me;
	}

	/** 保存登录返回的用户信息 */
	public static void saveUser(ResultObject result) {
		Object user = result.getDataMap().get("user");
		if (!(user instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) user;
		UserVO vo = new UserVO();
		copyJson(json, vo);
		setUser(vo);
		Constants.sharedProxy.putString(ShareType.mobile, vo.mobile);
		Constants.sharedProxy.putString(ShareType.userId, vo.userId);
		Constants.sharedProxy.putString(ShareType.personName, vo.personName);
		Constants.sharedProxy.putString(ShareType.userType, vo.userType);
		Constants.sharedProxy.putString(ShareType.deviceToken, vo.getDeviceToken());
		Constants.sharedProxy.putString(ShareType.key, json.toString());
		Constants.sharedProxy.putBoolean(ShareType.isLogin, true);
		if ("5".equals(Constants.appType)) {
			Constants.sharedProxy.putString(ShareType.nmxxtMobile, vo.mobile);
		}
		Constants.sharedProxy.commit();
	}

	/** 读取缓存的用户信息 */
	public static void loadCacheUser() {
		UserVO vo = new UserVO();
		String json = Constants.sharedProxy.getString(ShareType.key, "");
		if (!ValidUtil.isNullOrEmpty(json)) {
			try {
				copyJson(new JSONObject(json), vo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setUser(vo);
	}

	private static void setUser(UserVO vo) {
		uservo = vo;
		if (!ValidUtil.isNullOrEmpty(vo.fileServerUrl)) {
			Constants.FILE_SERVER_URL = vo.fileServerUrl;
		}
	}

	/** 按字段名把JSON的值复制到对象的公有字段 */
	private static void copyJson(JSONObject json, Object bean) {
		for (Field field : bean.getClass().getFields()) {
			String name = field.getName();
			if (!json.has(name) || json.isNull(name)) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(bean, json.optString(name));
				} else if (type == boolean.class) {
					field.setBoolean(bean, json.optBoolean(name));
				} else if (json.optJSONObject(name) != null) {
					Object child = type.newInstance();
					copyJson(json.optJSONObject(name), child);
					field.set(bean, child);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 登录后的下一界面：本版本首次登录先同步通讯录，否则进入主界面 */
	public void nextActivity() {
		if (welcome()) {
			startActivity(new Intent(ActivityNames.AuthActivity));
		} else {
			MainActivity.mTabId = MainActivity.TAB1_NAME;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	/** 是否为本版本首次登录 */
	public boolean welcome() {
		boolean welcome = Constants.sharedProxy.getBoolean(ShareType.welcome, true);
		String version = Constants.sharedProxy.getString(ShareType.welcomeVersion, "");
		return welcome || !version.equals(getVersion());
	}

	/** 被踢下线等：退出所有界面并回到登录界面 */
	public void exitAppToBackground(boolean isAutoLogin, int code) {
		Constants.mAppManager.AppExit(this, true, true);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isLoginOut", true);
		intent.putExtra("isAutoLogin", isAutoLogin);
		intent.putExtra("code", "" + code);
		startActivity(intent);
	}

	public Constants getTAApplication() {
		return (Constants) getApplication();
	}

	/** 应用版本名 */
	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 文件服务器地址 */
	public String getServerUrl() {
		return Constants.FILE_SERVER_URL;
	}

	public String getUserLogoUrl(String userId) {
		return Constants.FILE_SERVER_URL + getString(R.string.headlogo_url) + userId + ".jpg";
	}

	public String getUserBigLogoUrl(String userId) {
		return Constants.FILE_SERVER_URL + getString(R.string.headlogo_big_url) + userId + ".jpg";
	}

	public String getGroupLogo(String groupId) {
		return Constants.FILE_SERVER_URL + getString(R.string.group_photo_url) + groupId + ".jpg";
	}

	public String getPublicLogo(String publicId) {
		return Constants.FILE_SERVER_URL + getString(R.string.headlogo_url) + publicId + ".jpg";
	}

	/** 邀请短信内容 */
	public String getSmsMessage() {
		return getString("3".equals(Constants.appType) ? R.string.sms_content_cjxyh : R.string.sms_content);
	}

	/**
	 * 设置头部
	 * @param left 左边按钮事件，为null时返回上一界面
	 * @param right 右边按钮事件，为null时不设置
	 */
	public void setHeadView(View head, int leftImgRes, String leftText, String title, int rightImgRes, String rightText,
			View.OnClickListener left, View.OnClickListener right) {
		if (head == null) {
			return;
		}
		AQuery h = new AQuery(head);
		if (leftImgRes == 0 && ValidUtil.isNullOrEmpty(leftText)) {
			h.id(R.id.leftImage).gone();
		} else {
			h.id(R.id.leftImage).visible().text(leftText == null ? "" : leftText);
			if (leftImgRes != 0) {
				h.id(R.id.leftImage).background(leftImgRes);
			}
		}
		h.id(R.id.leftImage).clicked(left != null ? left : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back2view();
			}
		});
		h.id(R.id.centerTitle).text(title == null ? "" : title);
		if (rightImgRes == 0 && ValidUtil.isNullOrEmpty(rightText)) {
			h.id(R.id.rightImage).gone();
		} else {
			h.id(R.id.rightImage).visible().text(rightText == null ? "" : rightText);
			if (rightImgRes != 0) {
				h.id(R.id.rightImage).background(rightImgRes);
			}
		}
		if (right != null) {
			h.id(R.id.rightImage).clicked(right);
		}
	}

	/** 显示进度，seconds秒后自动隐藏 */
	public void showProgeress(int seconds) {
		showProgeress(null, seconds);
	}

	public void showProgeress(String text, int seconds) {
		showOrHideProgress(true, text);
		progressHandler.postDelayed(hideProgressRunnable, seconds * 1000L);
	}

	public void hideProgress() {
		showOrHideProgress(false, null);
	}

	/** 显示或隐藏界面中的进度(progressLayout、tv_text) */
	public void showOrHideProgress(boolean show, String text) {
		progressHandler.removeCallbacks(hideProgressRunnable);
		if (show) {
			if (!ValidUtil.isNullOrEmpty(text)) {
				aq.id(R.id.tv_text).text(text);
			}
			aq.id(R.id.progressLayout).visible();
		} else {
			aq.id(R.id.progressLayout).gone();
		}
	}

	/** 请求失败的提示 */
	public void faildToast(String desc) {
		if (!ValidUtil.isNullOrEmpty(desc)) {
			ToastUtil.showShortMsg(this, desc);
		}
	}

	/** 按通讯录是否有新版本显示提示图标 */
	public void showActIcon() {
		Activity host = getParent() != null ? getParent() : this;
		View icon = host.findViewById(R.id.redimg);
		if (icon != null) {
			icon.setVisibility(isHaveNewVersion ? View.VISIBLE : View.GONE);
		}
	}

	/** 释放内存 */
	public void gcRam() {
		System.gc();
	}

	/** 定位：取得应用的定位客户端 */
	public void resetMlocClient() {
		mLocClient = constants.mLocationClient;
	}

	/** 开始定位，结果由ChatReceiver交给当前界面 */
	public void startGetLocation() {
		if (mLocClient == null) {
			constants.initLocate();
			resetMlocClient();
		}
		BMapUtil.getInstance().setLocationOption(mLocClient);
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	public void stopGetLocation() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	/** 异步POST请求，返回JSON由DefaultDataParser解析后回调onExecute* */
	public void asyncPostJson(final int apiIndex, String url, Map<String, Object> params) {
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if (json == null) {
					onNetworkError(apiIndex);
					return;
				}
				ResultObject result = DefaultDataParser.getInstance().parseData(json);
				if (result.isSuccess()) {
					onExecuteSuccess(apiIndex, result);
				} else {
					onExecuteFail(apiIndex, result);
				}
			}
		};
		cb.url(url).type(String.class).method(AQuery.METHOD_POST);
		cb.params(params == null ? new HashMap<String, Object>() : params);
		aq.ajax(cb);
	}

	protected void onExecuteSuccess(int apiIndex, ResultObject result) {
	}

	protected void onExecuteFail(int apiIndex, ResultObject result) {
	}

	protected void onNetworkError(int apiIndex) {
	}

	/** 把人员导入手机通讯录 */
	public void addToLocal(List<Map<String, Object>> list, boolean alertAllUpdate) {
		showImportDialog();
		contactUtil.batchUpdateAndAddContact(importHandler, dataParse.setMap2Info(list), this, alertAllUpdate, true);
	}

	/** 导入手机通讯录结束 */
	public void addDialogCallBack() {
		if (importDialog != null && importDialog.isShowing()) {
			importDialog.dismiss();
		}
	}

	private void showImportDialog() {
		if (importDialog == null) {
			importDialog = new DialogImport(this, R.style.dialog);
			progressBar = importDialog.progressBar;
			proText = (TextView) importDialog.findViewById(R.id.proText);
		}
		progressBar.setProgress(0);
		importDialog.show();
	}

	/**
	 * 手机通讯录比对与导入的结果：1比对完成(arg1为新增数，obj为新增或需更新的联系人)，2导入进度，3导入完成(obj为需更新的联系人)
	 */
	public Handler importHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final List<ContactInfo> list = (List<ContactInfo>) msg.obj;
				if (msg.arg1 > 0) {
					showImportDialog();
					new Thread() {
						@Override
						public void run() {
							contactUtil.batchInsertContact(importHandler, list);
						}
					}.start();
				} else if (list != null && !list.isEmpty()) {
					addDialogCallBack();
					toImportConfirm(list);
				} else {
					addDialogCallBack();
					ToastUtil.showShortMsg(BaseActivity.this, "手机通讯录已是最新");
				}
			} else if (msg.what == 2 && msg.arg2 > 0) {
				int percent = msg.arg1 * 100 / msg.arg2;
				if (progressBar != null) {
					progressBar.setProgress(percent);
				}
				if (proText != null) {
					proText.setText(percent + "%     成功导入联系人" + msg.arg1 + "个");
				}
			} else if (msg.what == 3) {
				addDialogCallBack();
				ToastUtil.showShortMsg(BaseActivity.this, "成功导入联系人" + msg.arg1 + "个");
				List<ContactInfo> updateList = (List<ContactInfo>) msg.obj;
				if (updateList != null && !updateList.isEmpty()) {
					toImportConfirm(updateList);
				}
			}
		}
	};

	/** 确认页面显示新旧值，确认后按新值(同一联系人)更新 */
	private void toImportConfirm(List<ContactInfo> list) {
		ImportLocalActivity.datalist = dataParse.setInfo2Map(list);
		ImportLocalActivity.updatelist = dataParse.setMap2Info(ImportLocalActivity.datalist);
		for (int i = 0; i < list.size(); i++) {
			ImportLocalActivity.updatelist.get(i).setId(list.get(i).getId());
			ImportLocalActivity.updatelist.get(i).setRowId(list.get(i).getRowId());
		}
		startActivity(new Intent(BaseActivity.this, ImportLocalActivity.class));
	}

	/**
	 * 服务器人员数据(personName、mobile、email、deptName、position、shortMobile)与手机联系人的转换
	 */
	public static class DataParse {

		private static final String[] KEYS = { "personName", "mobile", "email", "deptName", "position", "shortMobile" };

		public static String str(Object value) {
			return value == null ? "" : value + "";
		}

		/** 人员数据转为联系人 */
		public List<ContactInfo> setMap2Info(List<Map<String, Object>> list) {
			List<ContactInfo> infolist = new ArrayList<ContactInfo>();
			for (Map<String, Object> map : list) {
				ContactInfo info = new ContactInfo(str(map.get("personName")));
				info.setDeptName(str(map.get("deptName")));
				info.setPosition(str(map.get("position")));
				info.setShortMobile(str(map.get("shortMobile")));
				ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
				phone.number = str(map.get("mobile"));
				info.getPhoneList().add(phone);
				ContactInfo.EmailInfo email = new ContactInfo.EmailInfo();
				email.email = str(map.get("email"));
				info.getEmail().add(email);
				infolist.add(info);
			}
			return infolist;
		}

		/** 合并后的联系人("旧值*_*新值")转为确认更改页面的数据：cid、新值、old+字段名的旧值 */
		public List<Map<String, Object>> setInfo2Map(List<ContactInfo> list) {
			List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
			for (ContactInfo info : list) {
				String[] values = { info.getName(), info.getPhoneList().isEmpty() ? "" : info.getPhoneList().get(0).number,
						info.getEmail().isEmpty() ? "" : info.getEmail().get(0).email, info.getDeptName(),
						info.getPosition(), info.getShortMobile() };
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cid", info.getId());
				for (int i = 0; i < KEYS.length; i++) {
					String[] parts = (values[i] + "").split("\\*_\\*", -1);
					map.put("old" + KEYS[i], parts[0]);
					map.put(KEYS[i], parts.length > 1 ? parts[1] : parts[0]);
				}
				datalist.add(map);
			}
			return datalist;
		}
	}
}
