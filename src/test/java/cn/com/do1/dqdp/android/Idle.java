package cn.com.do1.dqdp.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** 后台线程把结果发回主线程时：反复处理主线程消息，直到条件成立(最多10秒) */
public class Idle {
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("等待超时");
			Thread.sleep(10);
		}
	}
}
