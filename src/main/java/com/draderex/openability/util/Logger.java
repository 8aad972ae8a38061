/*
 * Static logging facade: the leveled methods v, d, i, w and e accept an optional tag and
 * Throwable, and buildTrace returns its message unchanged. The public writeLog writes a message to
 * a file in the given directory as UTF-8, appending when append is true and truncating otherwise;
 * any failure, such as a missing directory, is caught and its stack trace printed, so callers
 * never see an exception.
 */
package com.draderex.openability.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class Logger {
	
	private static final boolean LOG_SWITCH = false;
	private static final boolean LOG_FILE_SWITCH = false;
	private static final boolean LOG_TRACE = false;
	private static final int LOG_LEVEL = Log.VERBOSE;
	
	private static final String TAG = "OpenAbility";
	
	private static String LOG_FILE = "-Log.txt";
	/**
	 * SimpleDateFormat instances are not thread-safe, so these shared static formatters need
	 * external synchronization if used from several threads.
	 */
	private static SimpleDateFormat LOG_DATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");
	private static SimpleDateFormat FILE_DATEFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	// Logging is switched off; these methods do nothing.
	public static void v(String msg) {
	}

	public static void v(String tag, String msg) {
	}

	public static void v(String msg, Throwable thr) {
	}

	public static void v(String tag, String msg, Throwable thr) {
	}

	public static void d(String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void d(String msg, Throwable thr) {
	}

	public static void d(String tag, String msg, Throwable thr) {
	}

	public static void i(String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void i(String msg, Throwable thr) {
	}

	public static void i(String tag, String msg, Throwable thr) {
	}

	public static void w(String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String msg, Throwable thr) {
	}

	public static void w(String tag, String msg, Throwable thr) {
	}

	public static void w(Throwable thr) {
	}

	public static void w(Throwable thr, String tag) {
	}

	public static void e(String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void e(String msg, Throwable thr) {
	}

	public static void e(String tag, String msg, Throwable thr) {
	}

	/**
	 * The level argument is ignored and msg is returned as given.
	 */
	protected static String buildTrace(String msg, String level) {
		String returnMsg = msg;
		return returnMsg;
	}

	public static void writeLog(String dir, String fileName, String msg, boolean append){
		try {
	        // A null dir makes the path fileName alone, resolved against the working directory.
	        File mFile = new File(dir, fileName);
	        OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(mFile, append), "UTF-8");
	        BufferedWriter writer = new BufferedWriter(write);
	        writer.write(msg);
	        // Closing the BufferedWriter flushes it and closes the wrapped writer and file stream.
	        writer.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private static void writeLog(String msg) {
	}

	private static void writeLog(String msg, Throwable thr) {
	}
	
}
