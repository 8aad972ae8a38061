package com.do1.minaim.activity.safeLogin;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** Password login refused, the first login's forced password change */
@RunWith(RobolectricTestRunner.class)
public class SafeLoginJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/**
	 * SafeLoginActivity: a wrong password refused with the server's message, the button ready again (the login and the
	 * choice of organisation on code 10 run in LoginJobsTest)
	 */
	@Test
	public void wrongPasswordRefused() {
		Activity login = build(new Intent(ActivityNames.SafeLoginActivity));
		assertTrue(login instanceof SafeLoginActivity);
		waitConnected();
		type(login, R.id.mobile_number_edit, MOBILE);
		type(login, R.id.mobile_pwd_edit, "654321");
		click(login, R.id.other_login_submit);
		waitUntil("the refusal", STEP, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录", text(login, R.id.other_login_submit));
		assertTrue(login.findViewById(R.id.other_login_submit).isClickable());
		assertTrue(Servers.signedIn().isEmpty());
	}

	/** SetSafePasswordActivity: a first login with the default password sets a new one (CHANGE_PWD_CMD), kept as its MD5 */
	@Test
	public void firstLoginSetsSafePassword() throws Exception {
		LoginActivity login = build(LoginActivity.class);
		waitConnected();
		Activity set = smsLogin(login, MOBILE_DEFAULT_PWD);
		assertTrue(set instanceof SetSafePasswordActivity);
		assertEquals("李娜", BaseActivity.uservo.personName);
		click(set, R.id.rightImage);
		assertEquals(set.getString(R.string.please_input_safe_code_hint), ShadowToast.getTextOfLatestToast());

		type(set, R.id.editText, "135246");
		click(set, R.id.rightImage);
		assertTrue(followNext() instanceof AuthActivity);
		assertEquals(BaseActivity.getMd5PWD("135246"), BaseActivity.uservo.password);
		try (Peer old = new Peer(MOBILE_DEFAULT_PWD, "88888888")) {
			assertEquals("密码错误", old.login.getString("desc"));
		}
	}
}
