package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.norromex.show.core.EmojiManager;
import com.norromex.show.sdk.StickerConfig;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StickerService;

/** Shared set-up of the sticker SDK tests: the stand-in content service and a fresh SDK state. */
public class StickerTestSupport {
	private static HttpServer server;

	/**
	 * Starts the stand-in content service once, on port 80 of this machine: the SDK's fixed URLs name the
	 * .example hosts without a port, and the hosts file in surefire's argLine maps them here.
	 */
	public static void startContentService() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			StickerService.register(server);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** Mounted external storage and none of the SDK's singletons left from an earlier test. */
	public static void resetSdk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(StickerManager.class, "instance");
		clear(EventTracker.class, "instance");
		clear(EventBus.class, "instance");
		clear(EmojiManager.class, "sharedInstance");
		StickerConfig.appID = "";
	}

	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A host activity with the SDK registered and the online list fetched from the stand-in. */
	public static Activity registeredHost(String appID) throws Exception {
		startContentService();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StickerConfig.registerApp(host, appID, "secret");
		waitFor(() -> StickerConfig.onlinePackages(host).size() == 1);
		return host;
	}

	/** Downloads and installs an online package through StickerConfig, as the more-stickers row does. */
	public static void download(Activity host, StickerPackage online) throws Exception {
		StickerConfig.downloadPackage(host, online);
		waitFor(() -> StickerConfig.isDownloaded(host, online.packageId)
				&& StickerConfig.downloadProgress(host, online.packageId) == null);
	}

	/** Runs the main looper until the condition holds (the SDK's AsyncTasks and threads finish). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
