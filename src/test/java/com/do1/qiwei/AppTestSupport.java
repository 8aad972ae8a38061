package com.do1.qiwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.common.AlarmService;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.session.SessionManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

/**
 * The app tests' shared support: the stand-in servers on free ports with the app pointed at them, a user's login
 * (SMS code or mobile + password) up to MainActivity, waiting on the main looper, and the activities the app starts.
 * Use: startServers() in @Before, stopServers() in @After.
 */
public final class AppTestSupport {
	/** seed users (stubs/server/data.json): 张伟, password 123456; 李娜, default password 88888888 */
	public static final String MOBILE = "13800000001", PASSWORD = "123456", MOBILE_DEFAULT_PWD = "13800000002";
	/** the usual time limit of one step, ms */
	public static final long STEP = 20000;

	private AppTestSupport() {
	}

	/** starts the stand-in servers afresh on free ports and points the app's settings at them */
	public static void startServers() throws Exception {
		Servers.start(0, 0);
		Constants.IP = "127.0.0.1";
		Constants.PORT = Servers.imPort();
		BaseActivity.SERVER_URL = Constants.FILE_SERVER_URL = httpBase();
	}

	/** the HTTP stand-in's base URL (what the string resources server_url and file_server_url name) */
	public static String httpBase() {
		return "http://127.0.0.1:" + Servers.httpPort() + "/im/";
	}

	/** closes the app's connection, resets the session's static state and stops the servers */
	public static void stopServers() {
		if (Constants.sessionManager != null) {
			Constants.sessionManager.disconnected("test end");
			Constants.sessionManager.clearConnection();
		}
		SessionManager.connecting = false;
		SessionManager.regSuccess = false;
		SessionManager.canRelogin = true;
		SessionManager.defaultUserMobile = "";
		SessionManager.defaultUserPwd = "";
		BaseActivity.uservo = null;
		AlarmService.alarms = null;
		AlarmService.pendingIntent = null;
		Servers.stop();
	}

	/** runs what is due on the main looper */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles the main looper (its clock moving as real time does) until the condition holds; fails after ms */
	public static void waitUntil(String what, long ms, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out after " + ms + " ms waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** waits until the app's socket is connected and registered (REG answered) */
	public static void waitConnected() {
		waitUntil("the IM connection's REG", STEP, () -> Constants.sessionManager.isConnect() && SessionManager.regSuccess);
	}

	/** builds (create, start, resume, visible) the activity for this intent, resolving an implicit intent through the manifest */
	public static Activity build(Intent intent) {
		Intent explicit = new Intent(intent);
		if (explicit.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new AssertionError("no activity in the manifest for " + intent);
			}
			explicit.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> cls = Class.forName(explicit.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, explicit).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** builds the activity a user opens, by its class */
	public static <T extends Activity> T build(Class<T> cls) {
		return cls.cast(build(new Intent(RuntimeEnvironment.getApplication(), cls)));
	}

	/** the next activity the app started (from any context), waiting for it up to ms */
	public static Intent nextStartedIntent(long ms) {
		final Intent[] next = new Intent[1];
		waitUntil("an activity to be started", ms, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** builds the next activity the app starts */
	public static Activity followNext() {
		return build(nextStartedIntent(STEP));
	}

	/** builds the next started activities until one of this class is reached */
	public static <T extends Activity> T followTo(Class<T> cls) {
		for (int i = 0; i < 10; i++) {
			Activity a = followNext();
			if (cls.isInstance(a)) {
				return cls.cast(a);
			}
		}
		throw new AssertionError("never reached " + cls.getName());
	}

	/** the text a TextView of the activity shows */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** the text a TextView inside this view shows */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** the first column of the first row the query gives on the app's database, such as a count(*) */
	public static int count(String sql) {
		Cursor c = Constants.dbManager.getDBHelper().getReadableDatabase().rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/** types text into a view as a user does */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** clicks a view as a user does and runs what the click posted */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + activity);
		}
		v.performClick();
		idle();
	}

	/** a first login with an SMS code, on the login screen (LoginActivity) the intro leads to: returns the next activity */
	public static Activity smsLogin(Activity loginActivity, String mobile) {
		type(loginActivity, R.id.mobile, mobile);
		String before = Servers.lastSmsCode();
		click(loginActivity, R.id.submit);
		waitUntil("the SMS code for " + mobile, STEP, () -> Servers.lastSmsCode() != null && !Servers.lastSmsCode().equals(before));
		type(loginActivity, R.id.mobile, Servers.lastSmsCode());
		click(loginActivity, R.id.submit);
		return followNext();
	}

	/**
	 * logs in with mobile + password on the password screen (SafeLoginimActivity), which the app opens once the intro
	 * has been seen (isFirstLogin false, loginVersion this version): returns the next activity
	 */
	public static Activity passwordLogin(String mobile, String password) {
		Constants.sharedProxy.putBoolean(ShareType.isFirstLogin, false);
		Constants.sharedProxy.putString(ShareType.loginVersion, "1.0");
		Constants.sharedProxy.commit();
		Activity login = build(new Intent(ActivityNames.SafeLoginActivity));
		waitConnected();
		type(login, R.id.mobile_number_edit, mobile);
		type(login, R.id.mobile_pwd_edit, password);
		click(login, R.id.other_login_submit);
		return followNext();
	}

	/** from the activity a login led to, on to MainActivity: after the first login's contact sync the user taps "进入企微" */
	public static MainActivity reachMain(Activity from) {
		if (from instanceof AuthActivity) {
			waitUntil("the contact sync", STEP, () -> "1".equals(Constants.sharedProxy.getString(ShareType.IMPORT_PERSON_STATUS, "0")));
			click(from, R.id.jumpBtn);
			from = followNext();
		}
		if (!(from instanceof MainActivity)) {
			throw new AssertionError("expected MainActivity, reached " + from);
		}
		return (MainActivity) from;
	}

	/** logs the user in with mobile + password and reaches the main screen (the first login syncing the contacts) */
	public static MainActivity loginToMain(String mobile, String password) {
		return reachMain(passwordLogin(mobile, password));
	}

	/** logs the seed user 张伟 in and reaches the main screen */
	public static MainActivity loginToMain() {
		return loginToMain(MOBILE, PASSWORD);
	}
}
