package com.norromex.show.core.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norromex.show.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EmMoreStickerViewHolder;
import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EmMoreStickerActivityTest {

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
	}

	@Test
	public void onlinePackagesListedFromContentService() throws Exception {
		Activity host = StickerTestSupport.registeredHost("qiwei");
		EmMoreStickerActivity.start(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		EmMoreStickerActivity more = Robolectric.buildActivity(EmMoreStickerActivity.class, intent).setup().get();

		ListView list = (ListView) more.findViewById(R.id.listview);
		// the banner row, then the one package not packed in the app
		assertEquals(2, list.getAdapter().getCount());
		ImageView banner = (ImageView) list.getChildAt(0);
		StickerTestSupport.waitFor(() -> banner.getDrawable() != null);
		EmMoreStickerViewHolder row = (EmMoreStickerViewHolder) list.getChildAt(1).getTag();
		assertEquals("猫咪", ((TextView) row.rootView.findViewById(R.id.item_title)).getText().toString());

		row.clickArea.performClick();
		Intent detail = shadowOf(more).getNextStartedActivity();
		assertEquals(EmStickerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(EmStickerDetailActivity.class, detail).setup().get());
	}
}
