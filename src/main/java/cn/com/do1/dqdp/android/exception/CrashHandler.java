package cn.com.do1.dqdp.android.exception;

import android.content.Context;
import android.util.Log;

import cn.com.do1.dqdp.android.DqdpApplication;

import java.io.File;
import java.io.PrintWriter;

/**
 * 异常收集器：未捕获的异常写入错误报告文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的异常处理器，重复调用只注册一次
	 */
	public void init(Context ctx) {
		context = ctx;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter out = new PrintWriter(getReportFile(), "UTF-8");
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("dqdp-android", "保存错误报告失败", e);
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * 把上次未发送的错误报告交给errorReport记录，由应用发送到服务器
	 */
	public void sendPreviousReportsToServer() {
		File report = getReportFile();
		if (!report.exists() || DqdpApplication.sharedProxy == null)
			return;
		File send = new File(report.getParent(), "crash-" + System.currentTimeMillis() + ".log");
		if (report.renameTo(send)) {
			DqdpApplication.sharedProxy.putString("errorReport", send.getPath());
			DqdpApplication.sharedProxy.commit();
		}
	}

	private File getReportFile() {
		return new File(context.getFilesDir(), "crash.log");
	}
}
