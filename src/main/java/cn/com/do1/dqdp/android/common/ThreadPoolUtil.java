package cn.com.do1.dqdp.android.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程池
 */
public class ThreadPoolUtil {
	private static ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "dqdp-pool");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 在后台线程中执行
	 */
	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
