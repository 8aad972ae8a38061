package com.do1.minaim.activity.app;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.app.qrcode.MipcaActivityCapture;
import com.do1.minaim.activity.app.rock.RockIndexActivity;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.activity.together.TogetherIndexActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		Peer.closeAll();
		stopServers();
	}

	/** builds the activity of a tab as the tab host starts it (Robolectric's TabHost keeps the tabs' intents only) */
	public static Activity openTab(TabActivity host, String tag) {
		return build(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** the discover tab asks for the location, locates by the Baidu stand-in and reports it by PING: others find me nearby */
	@Test
	public void discoverTabSharesTheLocation() throws Exception {
		System.setProperty("location.latitude", "23.1292");
		System.setProperty("location.longitude", "113.2645");
		MainActivity main = loginToMain();
		click(main, R.id.tab3);
		Activity find = openTab(main, MainActivity.TAB3_NAME);
		assertTrue(find instanceof com.do1.qiwei.activity.app.AppFindActivity);
		Dialog consent = ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		consent.findViewById(R.id.sure).performClick();
		waitUntil("the fix", STEP, () -> Constants.latitude == 23.1292);
		Peer other = Peer.login("13800000004", "666666");
		waitUntil("the PING", STEP, () -> other.call("LIST_NEAR_USER", "{lng:113.265,lat:23.13,raidus:3000}").toString().contains("张伟"));
		// the rows
		int[] rows = { R.id.togetherLayout, R.id.rock_Layout, R.id.scan_Layout, R.id.service_Layout, R.id.app_Layout };
		Class<?>[] opened = { TogetherIndexActivity.class, RockIndexActivity.class, MipcaActivityCapture.class, PublicNoActivity.class, AppListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(find, rows[i]);
			assertEquals(opened[i], build(nextStartedIntent(STEP)).getClass());
		}
		click(find, R.id.near_Layout);
		assertEquals("此功能未开通", ShadowToast.getTextOfLatestToast());
	}
}
