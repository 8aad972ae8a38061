package com.do1.minaim.activity;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.activity.index.IndexActivity;
import com.do1.minaim.activity.me.setting.SettingMainActivity;
import com.do1.minaim.activity.safeLogin.SafeLoginActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.R;
import com.do1.qiwei.activity.app.AppFindActivity;
import com.do1.qiwei.activity.me.personal.PersonalMain;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** Logging in: SMS code, the first login's contact sync, the main screen's tabs, logout */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** SMS login: SEND_RANDKEY, a wrong code refused with the server's message, a resent code, MOBILE_LOGIN with it */
	@Test
	public void smsCodeLogin() {
		LoginActivity login = build(LoginActivity.class);
		type(login, R.id.mobile, MOBILE);
		click(login, R.id.submit);
		waitUntil("the SMS code", STEP, () -> Servers.lastSmsCode() != null);
		assertEquals("立即认证", text(login, R.id.submit));
		String first = Servers.lastSmsCode();

		type(login, R.id.mobile, first.equals("000000") ? "111111" : "000000");
		click(login, R.id.submit);
		waitUntil("the refusal", STEP, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Servers.signedIn().isEmpty());

		// after 90 s the user may have the code sent again, signed with the app's name
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("重发", text(login, R.id.retry));
		click(login, R.id.retry);
		waitUntil("a second SMS code", STEP, () -> !first.equals(Servers.lastSmsCode()));
		assertTrue(Servers.lastSms(), Servers.lastSms().startsWith("【企微】"));

		type(login, R.id.mobile, Servers.lastSmsCode());
		click(login, R.id.submit);
		assertTrue(followNext() instanceof AuthActivity);
		assertEquals("[u1001]", Servers.signedIn().toString());
		assertEquals(MOBILE, Constants.sharedProxy.getString(ShareType.mobile, ""));
		assertEquals("张伟", BaseActivity.uservo.personName);
	}

	/** first login: AuthActivity stores the nodes, people, their extensions and the groups in the local DB */
	@Test
	public void firstLoginSyncsTheContacts() {
		Activity auth = passwordLogin(MOBILE, PASSWORD);
		assertTrue(auth instanceof AuthActivity);
		waitUntil("the contact sync", STEP, () -> count("select count(*) from person") == 8 && count("select count(*) from TB_IM_NODE") == 7
				&& count("select count(*) from PERSON_NODE") == 8 && count("select count(*) from TB_IM_PERSON_EXT") == 12
				&& count("select count(*) from index_cache where isGroup='1'") == 2
				&& "1".equals(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "")));
		assertEquals("TB_IM_NODE's two indexes", 2, count("select count(*) from sqlite_master where type='index' and name in ('Index_1', 'Index_2')"));
		assertEquals("李娜", Constants.dbManager.findPersonByMobile("13800000002").personName);

		click(auth, R.id.jumpBtn);
		assertTrue(followNext() instanceof MainActivity);
	}

	/** the main screen: its four tabs open messages, contacts, discover and me */
	@Test
	public void mainScreenOpensItsFourTabs() {
		MainActivity main = loginToMain();
		assertTrue(main.getCurrentActivity() instanceof IndexActivity);
		click(main, R.id.tab2);
		assertTrue(main.getCurrentActivity() instanceof ContactActivity);
		click(main, R.id.tab3);
		assertTrue(main.getCurrentActivity() instanceof AppFindActivity);
		// the replies for the discover tab are handed to it as ResultService looks it up, by the base class
		assertSame(main.getCurrentActivity(), Constants.mAppManager.getActivity(com.do1.minaim.activity.app.AppFindActivity.class));
		click(main, R.id.tab4);
		assertTrue(main.getCurrentActivity() instanceof PersonalMain);
		click(main, R.id.tab1);
		assertTrue(main.getCurrentActivity() instanceof IndexActivity);
	}

	/** logout (me, settings): LOGIN_OUT, the user's data cleared, the password login next, also at the next start */
	@Test
	public void logout() {
		MainActivity main = loginToMain();
		click(main, R.id.tab4);
		click(main.getCurrentActivity(), R.id.id_setting_row);
		Activity settings = followNext();
		assertTrue(settings instanceof SettingMainActivity);

		click(settings, R.id.id_btn_logout);
		assertTrue(followNext() instanceof SafeLoginimActivity);
		waitUntil("the server's sign-out", STEP, () -> Servers.signedIn().isEmpty());
		assertEquals("", Constants.sharedProxy.getString(ShareType.mobile, ""));
		assertFalse(Constants.sharedProxy.getBoolean(ShareType.isLogin, false));
		assertTrue(main.isFinishing());

		build(StartActivity.class);
		assertTrue(followNext() instanceof SafeLoginimActivity);
	}

	/** rule: a user of two organisations is answered code 10 and picks one; the login is for that organisation */
	@Test
	public void userOfTwoOrganisationsChoosesOne() {
		SafeLoginActivity login = (SafeLoginActivity) build(new Intent(ActivityNames.SafeLoginActivity));
		waitConnected();
		type(login, R.id.mobile_number_edit, "13800000008");
		type(login, R.id.mobile_pwd_edit, PASSWORD);
		click(login, R.id.other_login_submit);
		waitUntil("the organisations", STEP, () -> login.orgDialog != null && login.orgDialog.isShowing());
		assertTrue(Servers.signedIn().isEmpty());

		login.orgDialog.findViewById(21111002).performClick();
		assertTrue(followNext() instanceof AuthActivity);
		assertEquals("佛山启维贸易有限公司", BaseActivity.uservo.orgName);
		assertEquals("org-fs-02", Constants.sharedProxy.getString("login_orgId", ""));
	}
}
