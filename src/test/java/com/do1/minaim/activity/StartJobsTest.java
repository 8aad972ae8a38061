package com.do1.minaim.activity;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.db.DBHelper;
import com.do1.minaim.session.SessionManager;
import com.do1.qiwei.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The start: intro on a first start, the version check, the last run's crash report, a later start's login */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.data");
		stopServers();
	}

	private static JSONObject seed() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
	}

	/** the stand-in servers again on other seed data */
	private static void restartServers(JSONObject seed) throws Exception {
		Servers.stop();
		File data = File.createTempFile("data", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.data", data.getPath());
		startServers();
	}

	/** first start: StartActivity, the version check finding no update, the intro with its five pages, then the SMS login */
	@Test
	public void firstStartShowsTheIntroThenTheSmsLogin() {
		build(StartActivity.class);
		LoginIndexActivity intro = (LoginIndexActivity) followNext();
		assertNull("no update dialog", ShadowAlertDialog.getLatestAlertDialog());
		ViewFlipper photos = intro.findViewById(R.id.photos), titles = intro.findViewById(R.id.titles);
		assertEquals(5, photos.getChildCount());
		assertEquals(5, titles.getChildCount());
		assertEquals(Constants.LOGIN_INDEX_RESUMES[4], ((TextView) titles.getChildAt(4)).getText().toString());

		click(intro, R.id.submit);
		assertTrue(followNext() instanceof LoginActivity);
		assertFalse(Constants.sharedProxy.getBoolean(ShareType.isFirstLogin, true));
	}

	/** the version check at start: a newer version on the server stops the start at its dialog; "以后再说" continues */
	@Test
	public void versionCheckContinuesAfterLaterOnANewerVersion() throws Exception {
		JSONObject seed = seed();
		seed.getJSONObject("appVersion").put("version", "1.1").put("content", "修复若干问题");
		restartServers(seed);

		StartActivity start = build(StartActivity.class);
		waitUntil("the update dialog", STEP, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(start).getNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(followNext() instanceof LoginIndexActivity);
	}

	/** the crash of the last run, written by the app's crash handler, is sent to the server at the next start */
	@Test
	public void lastRunsCrashReportIsSentAtStart() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("上次运行崩溃");
		});
		crashing.start();
		crashing.join();
		String file = Constants.sharedProxy.getString("errorReport", "");
		assertTrue(new File(file).exists());

		build(StartActivity.class);
		waitUntil("the error report", STEP, () -> Servers.web.errorReports.size() > 0);
		JSONObject report = Servers.web.errorReports.get(0);
		assertTrue(report.getString("reportContent").contains("上次运行崩溃"));
		assertEquals("", Constants.sharedProxy.getString("errorReport", ""));
		assertFalse(new File(file).exists());
		followNext();
		assertEquals("sent once", 1, Servers.web.errorReports.size());
	}

	/** a later start goes to the password login (SafeLoginimActivity); once a mobile is stored, straight to MainActivity */
	@Test
	public void laterStartLogsInWithPasswordThenGoesStraightToMain() {
		Constants.sharedProxy.putBoolean(ShareType.isFirstLogin, false);
		Constants.sharedProxy.putString(ShareType.loginVersion, "1.0");
		Constants.sharedProxy.commit();

		build(StartActivity.class);
		Activity login = followNext();
		assertTrue(login instanceof SafeLoginimActivity);
		assertFalse("qiwei hides the other logins", login.findViewById(R.id.mobile_verify_login_layout).isShown()
				|| login.findViewById(R.id.use_mobile_login_layout).isShown());
		waitConnected();
		type(login, R.id.mobile_number_edit, MOBILE);
		type(login, R.id.mobile_pwd_edit, "654321");
		click(login, R.id.other_login_submit);
		waitUntil("the server's refusal", STEP, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录", ((TextView) login.findViewById(R.id.other_login_submit)).getText().toString());
		assertTrue(Servers.signedIn().isEmpty());

		type(login, R.id.mobile_pwd_edit, PASSWORD);
		click(login, R.id.other_login_submit);
		reachMain(followNext());
		assertEquals(MOBILE, Constants.sharedProxy.getString(ShareType.mobile, ""));
		assertEquals("[u1001]", Servers.signedIn().toString());

		build(StartActivity.class);
		assertTrue(followNext() instanceof MainActivity);
	}

	/** an updated app opens the database the version before left (onUpgrade runs onCreate over its tables) */
	@Test
	public void updatedAppOpensTheDatabaseOfTheVersionBefore() {
		DBHelper before = Constants.dbManager.getDBHelper();
		before.getWritableDatabase().setVersion(13);
		before.close();
		assertEquals(14, new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().getVersion());
	}

	/** rule: a version below the server's minimum is refused at REG (code 13): a notification says so and the app exits */
	@Test
	public void tooOldVersionIsRefusedAtRegistration() throws Exception {
		restartServers(seed().put("minVersion", "2.0"));
		StartActivity start = build(StartActivity.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the notification", STEP, () -> shadowOf(nm).size() > 0);
		assertEquals("您的司信版本过低，请及时升级至新版本", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		assertFalse(SessionManager.regSuccess);
		waitUntil("the app to exit", STEP, () -> start.isFinishing() && !Constants.sessionManager.isConnect());
	}
}
