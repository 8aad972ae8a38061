package com.do1.qiwei;

import static com.do1.qiwei.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.LoginIndexActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.SafeLoginimActivity;
import com.do1.minaim.activity.auth.AuthActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host (not a test; surefire's default includes leave it out): `mvn -B test -Dtest=StartLaunch`
 * against the stand-in servers already running on their fixed ports (`mvn -B test-compile exec:java`), which the
 * string resources name. Robolectric builds the launcher activity from the manifest with QiweiConstants as the
 * Application, then follows the activities the app starts (implicit intents resolved through the manifest), printing
 * each screen's class and visible texts. It stops at the intro; with -Dlaunch.mobile=... -Dlaunch.password=... it
 * plays the user on to the main screen: on the intro "submit", on the SMS login the password login's entry, there
 * the mobile and password, after the contact sync "进入企微".
 */
@RunWith(RobolectricTestRunner.class)
public class StartLaunch {

	@Test
	public void launch() {
		String mobile = System.getProperty("launch.mobile"), password = System.getProperty("launch.password");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = build(launcher);
		for (int step = 0; step < 10; step++) {
			print(screen);
			if (screen instanceof MainActivity || screen instanceof LoginIndexActivity && mobile == null) {
				return;
			}
			if (mobile != null) {
				playUser(screen, mobile, password);
			}
			try {
				screen = build(nextStartedIntent(STEP));
			} catch (AssertionError e) {
				System.out.println("[launch] no further screen: " + e.getMessage());
				return;
			}
		}
	}

	/** what a user does on the screens of a password login */
	private static void playUser(Activity screen, String mobile, String password) {
		if (screen instanceof LoginIndexActivity) {
			click(screen, R.id.submit);
		} else if (screen instanceof LoginActivity) {
			click(screen, R.id.safeLoginLayout);
		} else if (screen instanceof SafeLoginimActivity) {
			waitConnected();
			type(screen, R.id.mobile_number_edit, mobile);
			type(screen, R.id.mobile_pwd_edit, password);
			click(screen, R.id.other_login_submit);
		} else if (screen instanceof AuthActivity) {
			waitUntil("the contact sync", STEP, () -> "1".equals(com.do1.minaim.apptool.Constants.sharedProxy.getString(
					com.do1.minaim.apptool.ShareType.IMPORT_PERSON_STATUS, "0")));
			click(screen, R.id.jumpBtn);
		}
	}

	private static void print(Activity screen) {
		idle();
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[launch] screen " + screen.getClass().getName());
		System.out.println("[launch]   texts: " + texts);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[launch]   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				texts.add(t.toString());
			} else if (hint != null && hint.length() > 0) {
				texts.add("(" + hint + ")");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
