package com.norromex.show.core.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norromex.show.sdk.R;
import com.norromex.show.sdk.StickerConfig;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileHelper;
import unnamed.PreferenceHelper;
import unnamed.StickerManager;
import unnamed.StickerPackage;
import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EmStickerSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
	}

	static String ids(List packages) {
		StringBuilder sb = new StringBuilder();
		for (Object p : packages)
			sb.append(((StickerPackage) p).packageId).append(' ');
		return sb.toString().trim();
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void dragReordersAndDeleteRemovesPackages() throws Exception {
		Activity host = StickerTestSupport.registeredHost("qiwei");
		StickerTestSupport.download(host, (StickerPackage) StickerConfig.onlinePackages(host).get(0));
		EmStickerSettingActivity.start(host);
		EmStickerSettingActivity settings = Robolectric
				.buildActivity(EmStickerSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listview);
		assertEquals("cat basic", ids(StickerConfig.localPackages(host)));

		// order mode shows the drag handles; drag the first row below the second
		settings.findViewById(R.id.btn_order).performClick();
		StickerTestSupport.waitFor(() -> true);
		View handle = list.getChildAt(0).findViewById(R.id.settings_emotion_btn_order);
		assertEquals(View.VISIBLE, handle.getVisibility());
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		View second = list.getChildAt(1);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), second.getTop() + second.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), second.getTop() + second.getHeight() / 2);
		StickerTestSupport.waitFor(() -> true);
		assertEquals("basic cat", ids(StickerConfig.localPackages(host)));
		assertEquals("基础", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		// the new order is what is saved
		assertEquals("[\"basic\",\"cat\"]", PreferenceHelper.getInstance().getString(host, "kHomePackageNames"));

		// out of order mode, delete the downloaded package
		settings.findViewById(R.id.btn_order).performClick();
		StickerTestSupport.waitFor(() -> true);
		list.getChildAt(1).findViewById(R.id.settings_emotion_btn_delete).performClick();
		assertEquals("basic", ids(StickerConfig.localPackages(host)));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(FileHelper.readFile(StickerManager.getStorageDir() + "stickers.json").contains("cat"));
		StickerTestSupport.waitFor(() -> !new File(StickerManager.getStorageDir() + "cat").exists());
	}
}
