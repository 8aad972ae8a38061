package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norromex.show.core.StickerInfo;
import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageDownloadTaskTest {
	Activity host;
	List<Object> statuses = new ArrayList<Object>();
	List<Float> progress = new ArrayList<Float>();

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
		host = StickerTestSupport.registeredHost("qiwei");
		EventBus.getInstance().addObserver("kDownloadStatusUpdated", (o, data) -> statuses.add(((Map) data).get("status")));
		EventBus.getInstance().addObserver("kDownloadProgressUpdated",
				(o, data) -> progress.add(StickerConfig.downloadProgress(host, (String) ((Map) data).get("id"))));
	}

	@Test
	public void downloadUnzipsPackageWithProgress() throws Exception {
		StickerPackage cat = (StickerPackage) StickerConfig.onlinePackages(host).get(0);
		StickerTestSupport.download(host, cat);

		assertEquals("[start, done]", statuses.toString());
		// download reports up to a half, extraction the other half
		assertTrue(progress.get(0) <= 0.5f);
		assertEquals(1.0f, progress.get(progress.size() - 1), 0.0001f);
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.get(i) >= progress.get(i - 1));

		String dir = StickerManager.getStorageDir();
		assertTrue(new File(dir + "cat/gifs/sleep.gif").isFile());
		assertFalse(new File(StickerManager.getTmpDir() + "cat.zip").exists());
		assertTrue(FileHelper.readFile(dir + "stickers.json").contains("\"cat\""));
		StickerPackage installed = (StickerPackage) StickerConfig.localPackages(host).get(0);
		assertEquals(PackageKinds.Kind.kDownloadedPackage, installed.packageType);
		assertEquals(3, installed.getStickers(host).size());
		assertNotNull(StickerInfo.stickerWithID(host, "cat/bye").stickerData(host));
	}

	@Test
	public void missingZipReportsFailureAndInstallsNothing() throws Exception {
		StickerPackage cat = (StickerPackage) StickerConfig.onlinePackages(host).get(0);
		cat.zipUrl = cat.zipUrl.replace("cat.zip", "gone.zip");
		StickerConfig.downloadPackage(host, cat);
		StickerTestSupport.waitFor(() -> statuses.size() == 2);

		assertEquals("[start, fail]", statuses.toString());
		assertEquals(null, StickerConfig.downloadProgress(host, "cat"));
		assertFalse(StickerConfig.isDownloaded(host, "cat"));
		assertEquals(1, StickerConfig.localPackages(host).size());
	}
}
