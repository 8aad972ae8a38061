package com.do1.minaim.activity.me.setting;

import static com.do1.minaim.activity.me.personal.MeJobsTest.openMe;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.do1.minaim.activity.me.personal.EditActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.SDCardUtil;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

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

/** Settings: safe code, privacy, notifications (as the notifier reads them), cache, re-sync, update check, help, about */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** logs in and opens the settings from the me tab */
	static SettingMainActivity openSettings() {
		Activity me = openMe();
		click(me, R.id.id_setting_row);
		return (SettingMainActivity) followNext();
	}

	/** 修改安全码 (EditActivity): the confirmation checked on the screen, then CHANGE_PWD_CMD; the old code no longer signs in */
	@Test
	public void safeCodeChanged() throws Exception {
		SettingMainActivity settings = openSettings();
		click(settings, R.id.id_layout_modify_pwd);
		Activity edit = followNext();
		assertTrue(edit instanceof EditActivity);
		type(edit, R.id.oldPwd, PASSWORD);
		type(edit, R.id.newPwd, "246810");
		type(edit, R.id.newPwdSure, "246811");
		click(edit, R.id.rightImage);
		assertEquals(edit.getString(R.string.compare_safe_code_tips), ShadowToast.getTextOfLatestToast());

		type(edit, R.id.newPwdSure, "246810");
		click(edit, R.id.rightImage);
		waitUntil("the change", STEP, edit::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(BaseActivity.getMd5PWD("246810"), BaseActivity.uservo.password);
		try (Peer old = new Peer(MOBILE, PASSWORD)) {
			assertEquals("密码错误", old.login.getString("desc"));
		}
	}

	/** 隐私 (PrivacyActivity): temporary group chats and friend verification switched with CONTACT_SELF_MODIFY */
	@Test
	public void privacySwitches() throws Exception {
		SettingMainActivity settings = openSettings();
		click(settings, R.id.rv_black);
		Activity privacy = followNext();
		assertTrue(privacy instanceof PrivacyActivity);

		click(privacy, R.id.allowRosterToMe);
		waitUntil("the temporary chats switched", STEP, () -> "0".equals(BaseActivity.uservo.allowRosterMe));
		assertEquals(R.drawable.switch_on, shadowOf(privacy.findViewById(R.id.allowRosterToMe).getBackground()).getCreatedFromResId());

		assertEquals(R.drawable.switch_on, shadowOf(privacy.findViewById(R.id.needAgree).getBackground()).getCreatedFromResId());
		click(privacy, R.id.needAgree);
		waitUntil("verification switched on", STEP, () -> "1".equals(BaseActivity.uservo.rosterNeedApply));
		assertEquals(R.drawable.switch_off, shadowOf(privacy.findViewById(R.id.needAgree).getBackground()).getCreatedFromResId());
		try (Peer wang = new Peer("13800000003", PASSWORD)) {
			assertEquals("1", wang.request("USER_INFO", new JSONObject().put("userId", "u1001")).getJSONObject("data").getJSONObject("user")
					.getString("rosterNeedApply"));
		}
	}

	/** 新消息提醒 (NotifySettingActivity): the switches the notifier reads when another user's message arrives */
	@Test
	public void notifySwitches() throws Exception {
		SettingMainActivity settings = openSettings();
		click(settings, R.id.settingLayout);
		Activity notify = followNext();
		assertTrue(notify instanceof NotifySettingActivity);
		click(notify, R.id.soundLayout);
		assertFalse(Constants.sharedProxy.getBoolean("sound_enabled", true));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// the first message after the first login only arms the notifier; the second is notified, vibrating only
		message(1);
		message(2);
		waitUntil("the notification", STEP, () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);

		click(notify, R.id.enable_layout);
		assertEquals(View.GONE, notify.findViewById(R.id.soundLayout).getVisibility());
		message(3);
		List<Notification> after = shadowOf(manager).getAllNotifications();
		assertSame(shown, after.get(0));
	}

	/** another user (王强) sends the user a text message; waits until it is stored as the n-th received */
	static void message(int n) throws Exception {
		try (Peer wang = new Peer("13800000003", PASSWORD)) {
			wang.request("SEND_MSG", new JSONObject().put("target", "u1001").put("targetType", "0").put("chatId", "u1001_u1003")
					.put("msgType", "TEXT").put("msgContent", "消息" + n));
		}
		waitUntil("message " + n, STEP, () -> count("select count(*) from minaim_chat where message = '消息" + n + "'") == 1);
	}

	/** 清除缓存: the avatars kept on the SD card and AQuery's files in the cache directory deleted */
	@Test
	public void cacheCleared() {
		SettingMainActivity settings = openSettings();
		File avatar = new File(SDCardUtil.imageCache, "u1001.jpg");
		// kept, and no other load of it still on its way to keep it again
		waitUntil("my avatar kept", STEP, () -> avatar.exists() && AbstractAjaxCallback.getActiveCount() == 0);
		idle();
		click(settings, R.id.clearImageCache);
		waitUntil("the cache cleared", STEP, () -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(avatar.exists());
		assertEquals(0, settings.getCacheDir().list().length);
	}

	/** 更新服务器数据 (UpdateServer): the local contacts dropped and loaded again, with another user's change */
	@Test
	public void contactsResynced() throws Exception {
		SettingMainActivity settings = openSettings();
		try (Peer wang = new Peer("13800000003", PASSWORD)) {
			wang.request("CONTACT_SELF_MODIFY", new JSONObject().put("personId", "u1003").put("position", "架构师"));
		}
		click(settings, R.id.updateServerData);
		waitUntil("the re-sync", STEP, () -> "更新服务器数据已完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, count("select count(*) from person"));
		assertEquals("架构师", Constants.dbManager.findPersonByMobile("13800000003").postName);
		assertEquals("2", Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, ""));
	}

	/** 检查更新: update_version over HTTP; a newer version on the server is offered with its notes */
	@Test
	public void updateOffered() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		seed.getJSONObject("appVersion").put("version", "1.1").put("content", "新增收藏编辑");
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("standin.data", file.getPath());
		try {
			startServers();
		} finally {
			System.clearProperty("standin.data");
			file.delete();
		}
		SettingMainActivity settings = openSettings();
		click(settings, R.id.id_checkversion);
		waitUntil("the update dialog", STEP, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增收藏编辑", shadowOf(dialog).getMessage().toString());
	}

	/** 帮助 (HelpAndResponseActivity): the help page the stand-in serves */
	@Test
	public void helpPage() throws Exception {
		SettingMainActivity settings = openSettings();
		click(settings, R.id.help_response);
		Activity help = followNext();
		assertTrue(help instanceof HelpAndResponseActivity);
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(help.getString(R.string.xyh_server) + "user/help", url);
		// the page on the stand-in (its port chosen for the test)
		try (InputStream in = new URL("http://127.0.0.1:" + Servers.httpPort() + new URL(url).getPath()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("初始安全码为88888888"));
		}
	}

	/** 关于 (AboutUsActivity): the app's name and version */
	@Test
	public void aboutPage() {
		SettingMainActivity settings = openSettings();
		click(settings, R.id.about_us_layout);
		Activity about = followNext();
		assertTrue(about instanceof AboutUsActivity);
		assertEquals("企微 V1.0", ((TextView) about.findViewById(R.id.appName)).getText() + " " + ((TextView) about.findViewById(R.id.appVersion)).getText());
	}
}
