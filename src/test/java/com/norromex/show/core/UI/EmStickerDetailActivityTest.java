package com.norromex.show.core.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StickerPackage;
import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EmStickerDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
	}

	@Test
	public void detailShowsPackageAndDownloadsIt() throws Exception {
		Activity host = StickerTestSupport.registeredHost("qiwei");
		StickerPackage cat = (StickerPackage) StickerConfig.onlinePackages(host).get(0);
		EmStickerDetailActivity.start(host, cat);
		// turned: the screen is built again and shows the same package
		EmStickerDetailActivity detail = Robolectric
				.buildActivity(EmStickerDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();

		assertEquals("猫咪", ((TextView) detail.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("一只会动的猫", ((TextView) detail.findViewById(R.id.descLabel)).getText().toString());
		ImageView banner = (ImageView) detail.findViewById(R.id.bannerImage);
		StickerTestSupport.waitFor(() -> banner.getDrawable() != null);
		Button download = (Button) detail.findViewById(R.id.downloadButton);
		assertEquals("下载", download.getText().toString());

		download.performClick();
		List<String> labels = new ArrayList<String>();
		labels.add(download.getText().toString());
		StickerTestSupport.waitFor(() -> {
			String label = download.getText().toString();
			if (!labels.contains(label))
				labels.add(label);
			return label.equals("已下载");
		});
		assertEquals("下载中 0%", labels.get(0));
		assertFalse(download.isEnabled());
		assertTrue(StickerConfig.isDownloaded(host, "cat"));
	}
}
