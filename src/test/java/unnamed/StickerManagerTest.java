package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.AsyncTask;

import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StickerService;

@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
	}

	static String ids(List packages) {
		List<String> ids = new ArrayList<String>();
		for (Object p : packages)
			ids.add(((StickerPackage) p).packageId);
		return ids.toString();
	}

	@Test
	public void reinstallingReplacesThePackage() throws Exception {
		Activity host = StickerTestSupport.registeredHost("qiwei");
		StickerPackage cat = (StickerPackage) StickerConfig.onlinePackages(host).get(0);
		StickerTestSupport.download(host, cat);
		StickerTestSupport.download(host, cat);
		assertEquals("[cat, basic]", ids(StickerConfig.localPackages(host)));
		assertEquals(1, FileHelper.readFile(StickerManager.getStorageDir() + "stickers.json").split("\"cat\"").length - 1);
	}

	@Test
	public void deletedPackedPackageStaysHiddenAfterRestart() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StickerConfig.deletePackage(host, (StickerPackage) StickerConfig.localPackages(host).get(0));
		assertEquals("[]", ids(StickerConfig.localPackages(host)));
		StickerTestSupport.resetSdk();
		assertEquals("[]", ids(StickerConfig.localPackages(host)));
		assertEquals("[\"basic\"]", PreferenceHelper.getInstance().getString(host, "kHidePackedPackageNames"));
	}

	@Test
	public void onlineListRefusedWithoutAppId() throws Exception {
		StickerTestSupport.startContentService();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<Object> updates = new ArrayList<Object>();
		EventBus.getInstance().addObserver("kOnlinePackageUpdated", (o, data) -> updates.add("updated"));
		// no registerApp: the list request goes out with an empty app id, and the service refuses it
		int before = StickerService.LIST_REPLIES.size();
		StickerConfig.localPackages(host);
		CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.execute(fetched::countDown); // runs after the list task on the same serial executor
		fetched.await(15, TimeUnit.SECONDS);
		StickerTestSupport.waitFor(() -> StickerService.LIST_REPLIES.size() > before);
		assertEquals(0, StickerService.LIST_REPLIES.get(before).getInt("succ"));
		assertEquals(0, updates.size());
		assertEquals("[]", ids(StickerConfig.onlinePackages(host)));
		assertFalse(new File(StickerManager.getStorageDir() + "online.json").exists());
	}
}
