package com.do1.minaim.session;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.do1.minaim.activity.LoginActivity;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.Servers;

/** The session: the heartbeat, a KICKOUT push (the auto-login after a reconnect: CommonJobsTest) */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the heartbeat's alarm, as the device's AlarmManager fires it every 180 s */
	private static void alarmFires() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm ping = alarms.peekNextScheduledAlarm();
		assertEquals(180000, ping.getIntervalMs());
		alarms.fireAlarm(ping);
		idle();
	}

	/** the heartbeat: PingAlarmReciver -> PingThread -> PING; code 7 (login lost on the server) logs in again, code 2 reconnects */
	@Test
	public void heartbeatLogsInAgain() {
		loginToMain();
		Servers.expire(false);
		alarmFires();
		waitUntil("the login after PING's code 7", STEP, () -> Servers.signedIn().contains("u1001"));

		Servers.expire(true);
		alarmFires();
		waitUntil("the login on a new connection after PING's code 2", STEP, () -> Servers.signedIn().contains("u1001"));
	}

	/** KICKOUT: the same user signing in on another phone ends this session; the login screen says why */
	@Test
	public void kickoutEndsTheSession() throws Exception {
		MainActivity main = loginToMain();
		try (Peer phone = new Peer(MOBILE, PASSWORD)) {
			assertEquals(0, phone.login.getInt("code"));
		}
		Intent next = nextStartedIntent(STEP);
		assertTrue(next.getBooleanExtra("isLoginOut", false));
		LoginActivity login = (LoginActivity) build(next);
		assertTrue(main.isFinishing());
		assertEquals("", Constants.sharedProxy.getString(ShareType.mobile, ""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的企微账号已在其他设备上登录，请注意账号安全。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
	}
}
