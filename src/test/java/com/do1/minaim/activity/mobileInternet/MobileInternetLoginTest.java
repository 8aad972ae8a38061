package com.do1.minaim.activity.mobileInternet;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.safeLogin.SafeLoginActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The mobile-internet pass login (GMCC_GZ_LOGIN): the SIM's number, the pass password filled in from the SMS that brings it */
@RunWith(RobolectricTestRunner.class)
public class MobileInternetLoginTest {
	/**
	 * The device's SMS store, content://sms, which Robolectric does not host: what arrives goes to the inbox (type 1)
	 * and the change is told to the observers of content://sms, as the phone's telephony provider does.
	 */
	public static class SmsProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, address text, body text, date integer, type integer)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put("type", 1);
			Uri inserted = ContentUris.withAppendedId(uri, db.insert("sms", null, row));
			getContext().getContentResolver().notifyChange(inserted, null);
			return inserted;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("sms", projection, "type = 1" + (selection == null ? "" : " and (" + selection + ")"), args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		startServers();
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(MOBILE);
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** an SMS arriving on the device */
	static void receiveSms(String from, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", from);
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
	}

	/**
	 * From the library's password screen (qiwei hides the entry): the SIM's number filled in; a pass account the app
	 * does not know refused (code 3); the password from the pass SMS typed by the observer, and the login
	 */
	@Test
	public void passLoginWithTheSmsPassword() {
		SafeLoginActivity safe = build(SafeLoginActivity.class);
		waitConnected();
		click(safe, R.id.use_mobile_login_layout);
		Activity login = followNext();
		assertTrue(login instanceof LoginActivity);
		assertEquals(MOBILE, text(login, R.id.mobile_number_edit));

		type(login, R.id.mobile_number_edit, "13900000009");
		type(login, R.id.mobile_pwd_edit, "135790");
		click(login, R.id.other_login_submit);
		waitUntil("the refusal", STEP, () -> ShadowToast.showedToast("用户未在" + Constants.appName + "注册"));
		assertEquals("登录", text(login, R.id.other_login_submit));

		type(login, R.id.mobile_number_edit, MOBILE);
		type(login, R.id.mobile_pwd_edit, "");
		receiveSms("10086", "【中国移动】您的互联网通行证动态密码为135790，5分钟内有效。");
		waitUntil("the password from the SMS", STEP, () -> "135790".equals(text(login, R.id.mobile_pwd_edit)));
		click(login, R.id.other_login_submit);
		assertTrue(followNext() instanceof AuthActivity);
		assertEquals("张伟", BaseActivity.uservo.personName);
		assertEquals("[u1001]", Servers.signedIn().toString());
	}
}
