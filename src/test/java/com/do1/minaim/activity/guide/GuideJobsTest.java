package com.do1.minaim.activity.guide;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.do1.minaim.activity.me.setting.SettingMainActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the guide from the settings: a swipe and a dot turn the pages, the last page closes it */
	@Test
	public void guidePagesTurnAndClose() throws Exception {
		loginToMain();
		SettingMainActivity settings = build(SettingMainActivity.class);
		click(settings, R.id.guideLayout);
		SwitchViewDemoActivity guide = (SwitchViewDemoActivity) followNext();
		MyScrollLayout pages = (MyScrollLayout) guide.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llayout);
		assertEquals(Constants.LOGIN_INDEX_PHOTOS.length, pages.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		// a swipe to the left
		long t = SystemClock.uptimeMillis();
		float[] xs = { 400, 250, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 200, 0));
		}
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		// the last dot
		int last = pages.getChildCount() - 1;
		dots.getChildAt(last).performClick();
		assertFalse(dots.getChildAt(last).isEnabled());
		pages.getChildAt(last).performClick();
		assertTrue(guide.isFinishing());
	}
}
