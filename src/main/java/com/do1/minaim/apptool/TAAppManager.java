package com.do1.minaim.apptool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.do1.minaim.parent.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class TAAppManager implements Application.ActivityLifecycleCallbacks {

	/** 单一实例，应用启动时重建 */
	static TAAppManager instance;

	/** 按登记名称保存的Activity，最后登记的在最后 */
	private final Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>();

	/** 处于前台(已启动)的Activity数量 */
	private volatile int startedCount = 0;

	private TAAppManager() {
	}

	/** 单一实例 */
	public static synchronized TAAppManager getAppManager() {
		if (instance == null) {
			instance = new TAAppManager();
		}
		return instance;
	}

	/** 以类名登记Activity */
	public void addActivity(Activity activity) {
		addActivity(activity.getClass().getName(), activity);
	}

	/** 以指定名称登记Activity，并置为最后 */
	public synchronized void addActivity(String name, Activity activity) {
		activityMap.remove(name);
		activityMap.put(name, activity);
	}

	/** 移除Activity的所有登记 */
	public synchronized void removeActivity(Activity activity) {
		Iterator<Activity> it = activityMap.values().iterator();
		while (it.hasNext()) {
			if (it.next() == activity) {
				it.remove();
			}
		}
	}

	/** 按类取得Activity，名称未登记时取最后登记的该类(或子类)实例 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Activity> T getActivity(Class<T> cls) {
		Activity found = activityMap.get(cls.getName());
		if (found == null) {
			for (Activity a : activityMap.values()) {
				if (cls.isInstance(a)) {
					found = a;
				}
			}
		}
		return (T) found;
	}

	/** 按登记名称取得Activity */
	public synchronized Activity getActivity(String name) {
		return activityMap.get(name);
	}

	/** 最后登记(当前)的Activity，没有时为null */
	public synchronized Activity getLastActivity() {
		Activity last = null;
		for (Activity a : activityMap.values()) {
			last = a;
		}
		return last;
	}

	/** 结束指定类的Activity */
	public void finishActivity(Class<?> cls) {
		for (Activity a : snapshot()) {
			if (cls.isInstance(a)) {
				a.finish();
			}
		}
	}

	/** 应用是否已退到后台 */
	public boolean isApplicationBroughtToBackground(Context context) {
		return startedCount <= 0;
	}

	/**
	 * 退出应用：结束所有Activity
	 * @param isBackground true保留进程与连接，false同时断开与服务器的连接
	 * @param clearUser 是否清除登录用户信息(被踢下线、注销)
	 */
	public void AppExit(Context context, boolean isBackground, boolean clearUser) {
		if (clearUser) {
			Constants.sharedProxy.remove(ShareType.isLogin);
			Constants.sharedProxy.remove(ShareType.lastStatus);
			Constants.sharedProxy.remove(ShareType.mobile);
			Constants.sharedProxy.remove(ShareType.userId);
			Constants.sharedProxy.remove(ShareType.personName);
			Constants.sharedProxy.remove(ShareType.key);
			Constants.sharedProxy.remove(ShareType.deviceToken);
			Constants.sharedProxy.remove(ShareType.des3pwd);
			Constants.sharedProxy.remove(ShareType.nmxxtMobile);
			Constants.sharedProxy.commit();
			BaseActivity.loadCacheUser();
		}
		if (!isBackground && Constants.sessionManager != null) {
			Constants.sessionManager.disconnected("退出应用");
		}
		Runnable finishAll = new Runnable() {
			@Override
			public void run() {
				for (Activity a : snapshot()) {
					a.finish();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishAll.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finishAll);
		}
	}

	private synchronized List<Activity> snapshot() {
		return new ArrayList<Activity>(activityMap.values());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
