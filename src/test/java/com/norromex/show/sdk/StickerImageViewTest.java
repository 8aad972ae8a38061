package com.norromex.show.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.norromex.show.core.StickerInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StickerImageViewTest {
	Activity activity;

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void gifStickerPlaysItsFramesAfterOnResume() throws Exception {
		// as MyCollectDetailActivity shows a collected sticker
		StickerImageView view = new StickerImageView(activity, null);
		activity.setContentView(view);
		view.setSticker(StickerInfo.stickerWithID(activity, "basic/wave"));
		StickerConfig.onResume(activity);

		Set<Integer> colours = new HashSet<Integer>();
		StickerTestSupport.waitFor(() -> {
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
				colours.add(frame.getPixel(3, 3));
			}
			return colours.size() == 2;
		});
		// the asset's two frames: white, then black
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0xffffffff, 0xff000000)), colours);
		StickerConfig.onPause(activity);
		assertNotNull(view.getSticker());
	}
}
