/*
 * Builds the settings screen: onCreate inflates the layout, wires the row click listeners in
 * initBtn, sets the header and version text, and then hides rows according to Constants.appType.
 * Most rows just start another activity. The cache row clears the database, SD-card, cache-dir and
 * WebView caches through the main-thread handler. The server-data row hands off to
 * UpdateServer.update, which reads and writes the static updateDate flag declared here. The
 * version row gives the static DATAPARSER to the update service, and the progress overlay shown by
 * the reimport row is hidden by closeDialog.
 */
package com.do1.minaim.activity.me.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.guide.SwitchViewDemoActivity;
import com.do1.minaim.activity.me.personal.EditActivity;
import com.do1.minaim.activity.me.personal.PersonalItemActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.autoUpdate.VersionUpdateCusService;
import com.do1.minaim.db.NodeSyn;
import com.do1.minaim.db.PersonSyn;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.LoginForwardUtil;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.minaim.parent.util.ToastUtil;
import com.do1.minaim.session.BroadcastProcesser;
import com.do1.minaim.session.ReceiviType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class SettingMainActivity extends BaseActivity implements BroadcastProcesser {
	/**
	 * Holds this activity and is assigned in onCreate; the click listeners read it, so they depend
	 * on onCreate having run first.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 1. aquery
		aq = new AQuery(this);
		// 2. context
		context = this;
		// 3. 初始化button
		initBtn();
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", "设置", 0, "", null, null);
		((TextView) findViewById(R.id.textView5)).setText(getVersion());
		// 根据应用类型隐藏部分设置项
		if ("3".equals(Constants.appType)) {
			aq.id(R.id.rv_black).gone();
			aq.id(R.id.rv_black_line).gone();
		} else if ("4".equals(Constants.appType)) {
			aq.id(R.id.rv_black).gone();
			aq.id(R.id.rv_black_line).gone();
			aq.id(R.id.id_layout_modify_pwd).gone();
			aq.id(R.id.passline).gone();
			aq.id(R.id.updateServerData).gone();
			aq.id(R.id.updateline).gone();
			aq.id(R.id.type4Layout).gone();
			aq.id(R.id.id_btn_logout).gone();
		}
	}

	/**
	 * Must run after aq is created in onCreate, because every aq.id(...) call below goes through
	 * it.
	 */
	private void initBtn() {
		aq.id(R.id.id_layout_modify_pwd).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("title", getString(R.string.edit_safe_code_title));
				startActivity(intent);
			}
		});
		aq.id(R.id.rv_black).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PrivacyActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.settingLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, NotifySettingActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.clearImageCache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ToastUtil.showShortMsg(SettingMainActivity.this, "正在清除缓存...");
				// Posting the work to the handler lets this click return first, so the "clearing"
				// toast appears before the deletion starts; the deletion still runs on the main
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 1. 删除数据库中缓存的内容
						Constants.dbManager.delLogo();
						Constants.dbManager.delPublicCache();
						// 2. 删除sdcard中缓存的图片
						SDCardUtil.delFolderImageCache(SDCardUtil.imageCache);
						// 3. 删除aquery里面之前缓存的文件数据
						File file = getCacheDir();
						if (file != null && file.exists() && file.isDirectory()) {
							// Each entry is emptied through delFolderImageCache before delete,
							// because File.delete removes a directory only when it is empty; the
							// cache directory itself is deleted last for the same reason.
							for (File item : file.listFiles()) {
								SDCardUtil.delFolderImageCache(item.getAbsolutePath());
								item.delete();
							}
							file.delete();
						}
						// 4. 清除webview的缓存区域
						context.deleteDatabase("webview.db");
						context.deleteDatabase("webviewCache.db");
						// 强制清除webview的cache
						try {
							// A throwaway WebView is created because clearCache is an instance
							// method, and true also drops its disk files; any exception is
							// swallowed so the success toast still shows.
							WebView webView = new WebView(v.getContext());
							webView.clearCache(true);
						} catch (Exception e) {
						}

						ToastUtil.showShortMsg(SettingMainActivity.this, "缓存清理成功");
					}
				});
			}
		});
		findViewById(R.id.updateServerData).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UpdateServer.update may refuse with a toast while an import is running, but the
				// red dot is hidden either way.
				UpdateServer.update(SettingMainActivity.this);
				// 去掉小红点
				aq.id(R.id.redimg).gone();
			}
		});
		findViewById(R.id.id_btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.sessionManager.logout(SettingMainActivity.this);
				Intent intent = null;
				// getLoginForwardClass returns either a Class, which becomes an explicit target,
				// or some other object whose string form is used as an intent action; logout has
				// already run before this intent is built.
				if (LoginForwardUtil.getLoginForwardClass(true) instanceof Class<?>) {
					intent = new Intent(SettingMainActivity.this, (Class<?>) LoginForwardUtil.getLoginForwardClass(true));
				} else {
					intent = new Intent(LoginForwardUtil.getLoginForwardClass(true).toString());
				}
				// With FLAG_ACTIVITY_CLEAR_TOP, if the login target is already in the task, every
				// activity above it is finished instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		findViewById(R.id.id_checkversion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("type", "0");
				dataMap.put("appId", Constants.appId);
				VersionUpdateCusService updateService = VersionUpdateCusService.getInstance(SettingMainActivity.this);
				// Both options are set on the instance returned by getInstance before
				// checkVersion, so they apply to this check.
				updateService.autoInstall(true);
				updateService.force(true);
				String url = SERVER_URL + getString(R.string.update_version);
				updateService.checkVersion(DATAPARSER, dataMap, url);
			}
		});
		findViewById(R.id.reimportLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay stays visible until closeDialog hides it.
				aq.id(R.id.tv_text).text(" 正在导入...");
				aq.id(R.id.progressLayout).visible();
				// 1. 重新拉取所有节点数据
				new NodeSyn(SettingMainActivity.this).synNodeFromServer();
				// 2. 重新拉取全量联系人数据
				new PersonSyn(SettingMainActivity.this).synPersonFromServer();
			}
		});
		findViewById(R.id.guideLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SwitchViewDemoActivity.class);
				switType = 2;
				startActivity(intent);
			}
		});
		findViewById(R.id.help_response).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// App type 3 opens the help URL in an external viewer via ACTION_VIEW, and other
				// types use the in-app HelpAndResponseActivity.
				if ("3".equals(Constants.appType)) {
					String url = Constants.getXyhUrl(getString(R.string.user_help), context);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingMainActivity.this, HelpAndResponseActivity.class);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.about_us_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SettingMainActivity.this, AboutUsActivity.class);
				startActivity(in);
			}
		});
	}

	public void closeDialog() {
		aq.id(R.id.progressLayout).gone();
	}

	@Override
	public void process(String msg) {
		super.process(msg);
	}

	@Override
	public void response(int requestId, ResultObject result) {
	}

	@Override
	public String getCmdType() {
		return ReceiviType.LOGIN_OUT;
	}

	@Override
	public void processBackground(String msg) {
	}

	Timer timer;
	Handler handler = new Handler();


	/**
	 * Static gate shared with UpdateServer: true lets a new server refresh start,
	 * UpdateServer.update sets it false when it starts one, and a delayed what==0 message sets it
	 * back to true.
	 */
	public static boolean updateDate = true;

	/**
	 * Parses the version-check reply into a ResultObject. For example,
	 * {"code":"0","desc":"ok","data":{"version":"2.1.0","content":"notes"}} yields success true,
	 * desc "ok", and a VersionInfo with version 2.1.0 and desc "notes". A code other than "0"
	 * yields success false, and a reply with no code key never calls setSuccess.
	 */
	public static DataParser<String> DATAPARSER = new DataParser<String>() {
		@Override
		public ResultObject parseData(String object) {
			ResultObject result = new ResultObject();

			try {
				Log.e("检测版本更新：" + object);
				VersionUpdateCusService.VersionInfo versionInfo = new VersionUpdateCusService.VersionInfo();
				// The VersionInfo is attached before parsing, so the caller gets one even when the
				// JSON fails to parse, though its fields may then be unset.
				result.setOther(versionInfo);
				Map<String, Object> map = json2Map(new JSONObject(object));

				for (String key : map.keySet()) {
					if ("code".equals(key)) {
						String code = getValueFromMap(map, key, "");

						if ("0".equals(code)) {
							result.setSuccess(true);
						} else {
							result.setSuccess(false);
						}
					} else if ("desc".equals(key)) {
						String _desc = getValueFromMap(map, key, "");
						result.setDesc(_desc);
					} else if ("data".equals(key)) {
						try {
							// The data value is re-parsed from its string form. A failure here is
							// caught locally, so only the VersionInfo fields are lost, and code
							// and desc are still read.
							Map<String, Object> mapValues = json2Map(new JSONObject("" + map.get(key)));
							for (String keyValues : mapValues.keySet()) {
								if ("content".equals(keyValues)) {
									String _desc = getValueFromMap(mapValues, keyValues, "");
									versionInfo.setDesc(_desc);
								} else if ("download_url".equals(keyValues)) {
									String url = getValueFromMap(mapValues, keyValues, "");
									versionInfo.setUrl(url);
								} else if ("version".equals(keyValues)) {
									// Unlike content and download_url, a missing version falls
									// back to 1.0.0 rather than an empty string.
									String version = getValueFromMap(mapValues, keyValues, "1.0.0");
									versionInfo.setVersion(version);
								}
							}
						} catch (Exception e) {
						}
					}
				}

			} catch (Exception e) {
				// 解析过程中如果有异常, 将执行该句
				e.printStackTrace();
			}
			return result;
		}
	};

	Handler settingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateDate = true;
			} else if (msg.what == 1) {
				// The CONTACT_VERSON promotion below happens only when all three import status
				// keys pass the "1".endsWith check.
				if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0"))) {
					if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_NODE_STATUS, "0"))) {
						if ("1".endsWith(Constants.sharedProxy.getString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0"))) {
							timer.cancel();

							String topv = Constants.sharedProxy.getString(ShareType.CONTACT_VERSON_TOP, "0");
							Constants.sharedProxy.putString(ShareType.CONTACT_VERSON, topv).commit();
							ToastUtil.showLongMsg(getApplication(), "更新服务器数据已完成");
						}
					}
				}
			} else if (msg.what == 3) {
				ToastUtil.showLongMsg(getApplication(), "启动后台更新服务器数据成功,勿退出程序!");
			}
		}
	};

	public void startEditor(View view, String title, String key, int value, int resultCode, boolean directSave) {
		// resultCode is passed as the request code, so onActivityResult can tell which editor
		// returned.
		Intent intent = new Intent(this, PersonalItemActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("title", title);
		intent.putExtra("value", "edit_pwd");
		intent.putExtra("directSave", directSave);
		startActivityForResult(intent, resultCode);
	}

	public void startEditor(View view, String key, String title, int value, int resultCode) {
		startEditor(view, key, title, value, resultCode, true);
	}

}
