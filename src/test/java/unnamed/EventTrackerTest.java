package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.norromex.show.sdk.StickerConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StickerService;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
		StickerTestSupport.startContentService();
	}

	@Test
	public void registerAppUploadsSignedBeginEvent() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StickerConfig.registerApp(host, "tracker-test", "secret");
		StickerTestSupport.waitFor(() -> StickerService.events("begin").stream()
				.anyMatch(e -> "tracker-test".equals(e.optString("appid"))));

		JSONObject begin = StickerService.events("begin").stream()
				.filter(e -> "tracker-test".equals(e.optString("appid"))).findFirst().get();
		assertEquals(EventTracker.getInstance(host).sessionId, begin.getString("session"));
		// the uploaded events are not kept on the device
		StickerTestSupport.waitFor(() -> !new File(StickerManager.getStorageDir() + "events.json").exists());
		assertFalse(new File(StickerManager.getStorageDir() + "events2.json").exists());
	}
}
