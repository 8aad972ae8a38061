package com.do1.minaim.session;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 返回结果的分发管理，每个指令类型只保留最后登记的处理器
 */
public class BroadcastManager {
	private static Map<String, BroadcastProcesser> processers = new ConcurrentHashMap<String, BroadcastProcesser>();

	/** 登记处理器 */
	public static void regProcesser(BroadcastProcesser processer) {
		processers.put(processer.getCmdType(), processer);
	}

	/** 把返回结果交给该类型的处理器：processBackground在接收线程，process在主线程 */
	public static void processCmd(String cmdType, final String message) {
		final BroadcastProcesser processer = processers.get(cmdType);
		if (processer == null) {
			return;
		}
		processer.processBackground(message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				processer.process(message);
			}
		});
	}
}
