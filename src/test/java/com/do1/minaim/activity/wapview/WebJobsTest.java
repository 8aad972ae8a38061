package com.do1.minaim.activity.wapview;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.do1.minaim.activity.IndexWapViewActivity;
import com.do1.minaim.activity.MinaimOpenActivity;
import com.do1.minaim.activity.StartActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** a minaim-qw link: before login it waits for the login and opens after it; after login it opens at once */
	@Test
	public void deepLinkOpensThePage() throws Exception {
		String notice = "http://qiwei.example.com/notice?id=7";
		Activity open = build(new Intent(Intent.ACTION_VIEW, Uri.parse("minaim-qw://web.open/" + notice)));
		assertTrue(open instanceof MinaimOpenActivity);
		assertTrue(open.isFinishing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		loginToMain();
		Activity page = followNext();
		assertTrue(page instanceof WapViewProActivity);
		assertEquals(notice, loaded(page));
		// signed in: the next link opens straight away
		String help = "http://qiwei.example.com/help";
		build(new Intent(Intent.ACTION_VIEW, Uri.parse("minaim-qw://web.open/" + help)));
		page = followNext();
		assertEquals(help, loaded(page));
		assertEquals(Constants.appName, ((TextView) page.findViewById(R.id.centerTitle)).getText().toString());
	}

	/** the web tab of the appType-2 build (qiwei shows the discover tab there) loads its index page */
	@Test
	public void indexWebTabLoadsItsPage() {
		Activity tab = build(IndexWapViewActivity.class);
		assertEquals(tab.getString(R.string.xyh_server) + tab.getString(R.string.index_wap_set), loaded(tab));
	}
}
