package com.do1.minaim.autoUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.com.do1.dqdp.android.common.HttpHelper;

import com.do1.minaim.activity.StartActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.callback.DataParser;
import com.do1.minaim.parent.callback.ResultObject;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本检测与更新：有新版本时提示下载安装，没有时启动页继续进入应用
 */
public class VersionUpdateCusService {

	/** 服务器返回的版本信息 */
	public static class VersionInfo {
		private String desc;
		private String url;
		private String version;
		private String must;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getMust() {
			return must;
		}

		public void setMust(String must) {
			this.must = must;
		}
	}

	private Context context;

	/** 下载后自动安装 */
	private boolean autoInstall = false;

	/** 必须更新时不允许跳过 */
	private boolean force = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	private VersionUpdateCusService(Context context) {
		this.context = context;
	}

	public static VersionUpdateCusService getInstance(Context context) {
		return new VersionUpdateCusService(context);
	}

	public void autoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public void force(boolean force) {
		this.force = force;
	}

	/** 向服务器检测新版本，params以POST提交，返回由parser解析出VersionInfo(ResultObject.getOther) */
	public void checkVersion(final DataParser<String> parser, final Map<String, String> params, final String url) {
		new Thread() {
			@Override
			public void run() {
				VersionInfo info = null;
				try {
					String body = new HttpHelper().sendPostHttp(url, new HashMap<String, Object>(params));
					ResultObject result = parser.parseData(body);
					if (result.isSuccess() && result.getOther() instanceof VersionInfo) {
						info = (VersionInfo) result.getOther();
					}
				} catch (Exception e) {
					Log.e("检测版本更新失败：" + e.getMessage());
				}
				final VersionInfo newInfo = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (newInfo != null && isNewer(newInfo.getVersion(), Constants.version)) {
							showUpdateDialog(newInfo);
						} else {
							noUpdate();
						}
					}
				});
			}
		}.start();
	}

	/** 没有新版本或暂不更新：启动页继续，其他界面提示 */
	private void noUpdate() {
		if (context instanceof StartActivity) {
			((StartActivity) context).handler.sendEmptyMessage(0);
		} else {
			ToastUtil.showShortMsg(context, "当前已是最新版本");
		}
	}

	private void showUpdateDialog(final VersionInfo info) {
		final boolean must = force && "1".equals(info.getMust());
		new AlertDialog.Builder(context).setTitle("发现新版本" + info.getVersion())
				.setMessage(info.getDesc() == null ? "" : info.getDesc()).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info);
					}
				}).setNegativeButton(must ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (must) {
							Constants.getAppManager().AppExit(context, false, false);
						} else if (context instanceof StartActivity) {
							((StartActivity) context).handler.sendEmptyMessage(0);
						}
					}
				}).show();
	}

	/** 下载安装包，完成后安装 */
	private void download(final VersionInfo info) {
		ToastUtil.showShortMsg(context, "正在下载新版本...");
		new Thread() {
			@Override
			public void run() {
				File apk = new HttpHelper().downloadFile(info.getUrl(),
						new File(context.getExternalCacheDir(), "update_" + info.getVersion() + ".apk").getAbsolutePath());
				if (apk == null || !apk.exists()) {
					ToastUtil.showShortMsg(context, "新版本下载失败");
				} else if (autoInstall) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}.start();
	}

	/** 版本号按点分隔逐段比较 */
	private static boolean isNewer(String server, String local) {
		if (server == null) {
			return false;
		}
		String[] s = server.split("\\.");
		String[] l = (local == null ? "" : local).split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length ? toInt(s[i]) : 0;
			int b = i < l.length ? toInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
