/*
 * Lazily created singleton that builds a fixed pool of 20 threads on its first getInstance call;
 * the lock on the class keeps that creation to one thread.
 */
package cn.com.do1.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.telnet.TelnetClient;

public class HostTester<T> {
	static TelnetClient client = new TelnetClient();
	private static ExecutorService executor;
	private Callable<T> method = new Callable<T>() {
		@Override
		public T call() {
			return null;
		}
	};
	private int timeout;
	private static HostTester instance;

	public static synchronized HostTester getInstance() {
		if (instance == null) {
			instance = new HostTester();
			executor = Executors.newFixedThreadPool(20);
		}
		return instance;
	}

	public void testURL() {
	}
}
