/*
 * Keeps the running Application in a static singleton and reads the package's version name at
 * startup. It also builds a shared-preferences proxy on request.
 */
package cn.com.do1.dqdp.android;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DqdpApplication extends Application {

	/**
	 * 自身实例
	 */
	private static DqdpApplication instance=null;
	
	/**
	 * 版本号
	 */
	public static String version;
	
	/**
	 * 轻量级数据管理器
	 */
	public static SharedPreferencesProxy sharedProxy;
	
	public static DqdpApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        // initShared passes this field, so it only gets a real context after onCreate has run.
        instance = this;
        
		try {
			PackageManager manager = getPackageManager(); 
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
			version = info.versionName; 
		}catch (Exception e) {
			// Any lookup failure leaves an empty version rather than null.
			version = "";
		}
    }
	
    public static void initShared(String shareName) {
    	sharedProxy = SharedPreferencesProxy.getInstance(instance, shareName);
    }

}
