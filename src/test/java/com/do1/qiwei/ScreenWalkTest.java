package com.do1.qiwei;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.LoginIndexActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.SafeLoginimActivity;
import com.do1.minaim.activity.StartActivity;
import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens on a phone of 360 x 740 dp, drawn with native graphics: from the launcher by touch through the intro,
 * the logins, the contact sync and the four tabs. On each screen every shown control and text has a size and lies
 * on the screen, and each touch lands on the control it aims at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
	@Before
	public void setUp() throws Exception {
		startServers();
		// the native graphics' decoders first set up on this thread: set up at once by AQuery's image threads, they hang
		for (Bitmap.CompressFormat format : new Bitmap.CompressFormat[] { Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG }) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, bytes);
			BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		}
	}

	@After
	public void tearDown() {
		stopServers();
	}

	@Test
	public void fromTheStartByTouch() {
		checked(build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName())), StartActivity.class);
		Activity intro = checked(followNext(), LoginIndexActivity.class);
		Activity sms = checked(tap(intro, R.id.submit), LoginActivity.class);
		Activity password = checked(tap(sms, R.id.safeLoginLayout), SafeLoginimActivity.class);
		waitConnected();
		type(password, R.id.mobile_number_edit, MOBILE);
		type(password, R.id.mobile_pwd_edit, PASSWORD);
		Activity auth = tap(password, R.id.other_login_submit);
		waitUntil("the contact sync", STEP, () -> "1".equals(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0")));
		MainActivity main = (MainActivity) checked(tap(checked(auth, AuthActivity.class), R.id.jumpBtn), MainActivity.class);
		int[] tabs = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
		for (int i = 0; i < tabs.length; i++) {
			touch(main, tabs[i]);
			assertEquals("tab " + (i + 1), i, main.getTabHost().getCurrentTab());
			check(main.getWindow().getDecorView(), main.getCurrentActivity().getClass().getSimpleName());
			Dialog consent = ShadowDialog.getLatestDialog();
			if (consent != null && consent.isShowing()) {
				check(consent.getWindow().getDecorView(), "the location consent");
				touch(consent.getWindow().getDecorView(), consent.findViewById(R.id.sure));
				assertFalse(consent.isShowing());
			}
		}
	}

	/** the screen is of the class the touch was to open, and it passes check */
	private static Activity checked(Activity screen, Class<? extends Activity> expected) {
		assertEquals(expected, screen.getClass());
		check(screen.getWindow().getDecorView(), expected.getSimpleName());
		return screen;
	}

	/** touches the view with this id where it is shown, then gives the activity that touch started */
	private static Activity tap(Activity screen, int id) {
		touch(screen, id);
		return followNext();
	}

	private static void touch(Activity screen, int id) {
		touch(screen.getWindow().getDecorView(), screen.findViewById(id));
	}

	/** a finger down and up on the middle of the view, dispatched to the window as the phone does; the view must get it */
	private static void touch(View window, View target) {
		idle();
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		final boolean[] reached = new boolean[1];
		target.setOnTouchListener((v, e) -> {
			reached[0] = true;
			return false;
		});
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		target.setOnTouchListener(null);
		assertTrue("the touch at " + x + "," + y + " reached " + name(target), reached[0]);
		idle();
	}

	/** every shown control (clickable, or showing a text or hint) has a size and lies within the window */
	private static void check(View window, String screen) {
		idle();
		check(window, window, screen);
	}

	private static void check(View v, View window, String screen) {
		// a list header the code folds to 1 px (the contacts' rows above the org tree) is hidden as the code means
		if (!v.isShown() || v.getLayoutParams() != null && v.getLayoutParams().height == 1) {
			return;
		}
		boolean control = v.isClickable() || v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null);
		if (control && v.getId() != View.NO_ID || v instanceof TextView && ((TextView) v).getText().length() > 0) {
			assertTrue(screen + ": " + name(v) + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			if (!scrolls(v)) {
				assertTrue(screen + ": " + name(v) + " is off the screen", at[0] >= 0 && at[1] >= 0
						&& at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), window, screen);
			}
		}
	}

	/** inside a list or scroll view, whose rows may lie beyond its edge till scrolled */
	private static boolean scrolls(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView) {
				return true;
			}
		}
		return false;
	}

	private static String name(View v) {
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
	}
}
