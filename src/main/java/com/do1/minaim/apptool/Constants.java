package com.do1.minaim.apptool;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import cn.com.do1.dqdp.android.DqdpApplication;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.do1.minaim.R;
import com.do1.minaim.db.DBManager;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.DensityUtil;
import com.do1.minaim.session.SessionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * 应用的全局配置与初始化
 */
public class Constants extends DqdpApplication {

	/** 应用类型：0司信 1企微 2金融 3校友会 4警务 5内蒙 */
	public static String appType = "1";
	/** 服务器位置：0正式 其他为测试 */
	public static int serverLocation = 0;
	/** 应用中文名 */
	public static String appName = "";
	/** 应用标识，发往服务器 */
	public static String appId = "";
	/** 通知栏显示的消息名称 */
	public static String appNotifiName = "";
	/** 设备号 */
	public static String deviceId = "";
	/** 当前登录的机构 */
	public static String orgId = "";

	/** 区分机构节点和用户节点 */
	public static boolean needUserNodeType = false;
	/** 显示节点下通讯录 */
	public static boolean showNodeContact = false;
	/** 显示任务功能入口 */
	public static boolean HAVE_TASK_MENU = false;
	/** 是否从服务器同步通讯录 */
	public static boolean NEED_UPDATE_SERVER = true;
	/** 是否显示推荐好友 */
	public static boolean NEED_SUGGEST_FRIEND = false;
	/** 未登录时是否跳转到登录界面 */
	public static boolean autoLoginUI = false;
	/** 联系人详情的信息展示方式 */
	public static int FRIEND_DETAIL_TYPE = 0;
	/** 微信分享配置 */
	public static String WXUMENG_SHARE_KEY = "";
	/** 遇见页面的简介与图片 */
	public static String[] LOGIN_INDEX_RESUMES = new String[0];
	public static int[] LOGIN_INDEX_PHOTOS = new int[0];
	/** 默认是否自动播放语音：1是 0否 */
	public static String defaultPlay = "0";

	/** 消息服务器地址与端口 */
	public static String IP;
	public static int PORT;
	/** 文件服务器地址 */
	public static String FILE_SERVER_URL = "";
	/** 校友会与金融服务地址(按serverLocation取正式或测试地址) */
	public static String XYH_SERVER, JCJR_SERVER;
	/** 屏幕宽高 */
	public static int SCR_WIDTH, SCR_HEIGHT;

	/** 定位结果 */
	public static double latitude, lontitude;
	/** 定位来源标记 */
	public static int locateFlag = 0;
	/** 外部打开应用时要访问的地址 */
	public static Map<String, Object> openUrlMap;

	public static DBManager dbManager;
	public static SessionManager sessionManager;
	public static TAAppManager mAppManager;
	public static Notifier notifier;

	/** 百度定位客户端 */
	public LocationClient mLocationClient;

	private static PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
		initShared("minaim");
		if (SessionManager.appId != null) {
			ActivityNames.initNames();
		}
		TAAppManager.instance = null;
		mAppManager = TAAppManager.getAppManager();
		registerActivityLifecycleCallbacks(mAppManager);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCR_WIDTH = dm.widthPixels;
		SCR_HEIGHT = dm.heightPixels;
		StaticValueUtil.IMAGE_ARG1 = DensityUtil.dip2px(this, 120);
		StaticValueUtil.IMAGE_ARG2 = DensityUtil.dip2px(this, 90);
		StaticValueUtil.INIT_VOICE_A_SECOND_WIDTH = DensityUtil.dip2px(this, 3);
		StaticValueUtil.INIT_VOICE_MAX_WIDTH = SCR_WIDTH / 2;
		StaticValueUtil.IMP_WIDTH = SCR_WIDTH / 2;
		StaticValueUtil.IMP_WIDTH_FOR_DIALOG = SCR_WIDTH / 3;

		IP = getString(R.string.socket_ip);
		PORT = Integer.parseInt(getString(R.string.socket_port));
		BaseActivity.SERVER_URL = getString(R.string.server_url);
		FILE_SERVER_URL = getString(R.string.file_server_url);
		XYH_SERVER = getString(serverLocation == 0 ? R.string.xyh_server : R.string.xyh_server_test);
		JCJR_SERVER = getString(serverLocation == 0 ? R.string.jcjr_server : R.string.jcjr_server_test);
		appNotifiName = getString(R.string.app_notifi_name);
		deviceId = sharedProxy.getString(ShareType.DEVICEID, "");

		dbManager = new DBManager(this);
		sessionManager = new SessionManager(this);
		notifier = new Notifier(this);
		initCrashHandler();
	}

	public static TAAppManager getAppManager() {
		return mAppManager;
	}

	/** 当前app初始化：取得应用标识后初始化名称与连接管理 */
	public void initConnect() {
		ActivityNames.initNames();
		if (sessionManager == null) {
			sessionManager = new SessionManager(this);
		}
	}

	/** 登录前确保与服务器的连接 */
	public void initApp() {
		initConnect();
		if (!sessionManager.isConnect()) {
			sessionManager.getSession();
		}
	}

	/**
	 * 退出应用
	 * @param isBackground true保留进程，false同时断开连接
	 * @param clearUser 是否清除登录用户信息
	 */
	public void exitApp(boolean isBackground, boolean clearUser) {
		mAppManager.AppExit(this, isBackground, clearUser);
	}

	/** 初始化定位客户端，定位结果写入latitude/lontitude并广播 */
	public void initLocate() {
		if (mLocationClient != null) {
			return;
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				latitude = location.getLatitude();
				lontitude = location.getLongitude();
				Intent intent = new Intent(SessionManager.appId + "_" + "com.do1.minaim.CHAT_VOICE_ACTION");
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", lontitude);
				sendBroadcast(intent);
			}
		});
	}

	public static String getXyhUrl(String path, Context context) {
		return XYH_SERVER + path;
	}

	public static String getJcjrUrl(String path, Context context) {
		return JCJR_SERVER + path;
	}

	/** 保持CPU运行直到释放 */
	public static void acquireWakeLock(Context context) {
		if (wakeLock == null && context != null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.class.getName());
			wakeLock.acquire();
		}
	}

	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}

	/** 未捕获异常写入文件，下次启动时由StartActivity发送 */
	private void initCrashHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					File file = new File(getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
					PrintWriter pw = new PrintWriter(new FileWriter(file));
					pw.println(DateUtil.getNewDate() + " " + appId + " " + version);
					ex.printStackTrace(pw);
					pw.close();
					sharedProxy.putString("errorReport", file.getAbsolutePath());
					sharedProxy.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
