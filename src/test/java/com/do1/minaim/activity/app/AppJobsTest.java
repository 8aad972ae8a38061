package com.do1.minaim.activity.app;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.app.near.CreateNearGroupActivity;
import com.do1.minaim.activity.app.near.NearClass;
import com.do1.minaim.activity.app.qrcode.DialogResult;
import com.do1.minaim.activity.auth.DialogDistans;
import com.do1.minaim.activity.auth.DialogFind;
import com.do1.minaim.activity.app.qrcode.MipcaActivityCapture;
import com.do1.minaim.activity.app.rock.FindRockingActivity;
import com.do1.minaim.activity.app.rock.RockIndexActivity;
import com.do1.minaim.activity.app.rock.SendRockActivity;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.activity.together.TogetherIndexActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		stopServers();
	}

	/** opens a tab of the tab host as a user does, and returns the tab's activity */
	public static Activity openTab(TabActivity host, String tag) {
		host.getTabHost().setCurrentTabByTag(tag);
		idle();
		return host.getCurrentActivity();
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
		Peer other = new Peer("13800000004", "666666");
		waitUntil("the PING", STEP, () -> {
			try {
				return other.request("LIST_NEAR_USER", new JSONObject("{lng:113.265,lat:23.13,raidus:3000}")).toString().contains("张伟");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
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

	/** the traffic assistant (its app-list row is hidden, see TaskJobsTest) reads the data plan from the carrier's stand-in */
	@Test
	public void trafficAssistantShowsTheDataPlan() throws Exception {
		System.setProperty("openability.url", "http://127.0.0.1:" + standin.Servers.httpPort());
		// the SIM's subscriber, known to the carrier's stand-in
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		ActivityController<com.do1.minaim.liulang.MainActivity> screen = Robolectric.buildActivity(com.do1.minaim.liulang.MainActivity.class,
				new Intent().putExtra("mobile", "13800138000")).setup();
		// PaintView redraws on every frame: frames come one display interval apart, as on a device
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		com.do1.minaim.liulang.MainActivity traffic = screen.windowFocusChanged(true).get();
		waitUntil("the GPRS flow", STEP, () -> "1536 ".equals(traffic.textAll.getText().toString()));
		assertEquals(180f, traffic.paintView.mEnd, 0.5f);
		click(traffic, R.id.btRight);
		assertEquals(1, traffic.viewPager.getCurrentItem());
		ListView plans = (ListView) traffic.views.get(1).findViewById(R.id.listview);
		View first = plans.getAdapter().getView(0, null, plans);
		assertEquals("手机流量5元套餐(30M)", ((TextView) first.findViewById(R.id.text1)).getText().toString());
		first.findViewById(R.id.buy).performClick();
		Intent sms = shadowOf(traffic).getNextStartedActivity();
		assertEquals("BLSJLL5", sms.getStringExtra("sms_body"));
	}

	/** QR scan: a camera frame holding a link is decoded, beeps, and the result dialog opens the link in the web view */
	@Test
	public void scanOpensTheLink() throws Exception {
		MipcaActivityCapture scan = openScan();
		String link = "http://qiwei.example.com/help";
		showToCamera(scan, link);
		waitUntil("the result", STEP, () -> ShadowDialog.getLatestDialog() instanceof DialogResult);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(200, shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("温馨提示", ((TextView) result.findViewById(R.id.title)).getText().toString());
		assertEquals("检测到网址：" + link + " 是否打开？", ((TextView) result.findViewById(R.id.content)).getText().toString());
		result.findViewById(R.id.sure).performClick();
		assertTrue(scan.isFinishing());
		WapViewProActivity page = (WapViewProActivity) build(shadowOf(scan).getNextStartedActivity());
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("扫描结果", ((TextView) page.findViewById(R.id.centerTitle)).getText().toString());
	}

	/** a shake plays the sound and lists the shake groups others started; joining tells their creator */
	@Test
	public void shakeFindsGroupsToJoin() throws Exception {
		loginToMain();
		Peer li = new Peer("13800000002", "88888888");
		li.request("CREATE_SHAKE_GROUP", new JSONObject("{groupName:'李娜的群组',members:['u1002']}"));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		RockIndexActivity rock = build(RockIndexActivity.class);
		for (float[] move : new float[][] { { 0, 0, 9.8f }, { 40, 0, 9.8f } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(System.nanoTime()).setValues(move).build());
			Thread.sleep(100);
		}
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(rock, "mSoundManager"), "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.ming));
		Activity found = followNext();
		assertTrue(found instanceof FindRockingActivity);
		waitUntil("the groups", STEP, () -> text(found, R.id.tv_tip).equals("找到1正在发起的摇一摇群组："));
		GridView grid = (GridView) found.findViewById(R.id.gridview);
		for (String toast : new String[] { "加入群组成功，请等待创建", "您已经加入该群组" }) {
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals("是否申请加入李娜的群组", text(ask.getWindow().getDecorView(), R.id.message));
			ask.findViewById(R.id.sure).performClick();
			waitUntil(toast, STEP, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("张伟", li.push("ADD_SHAKE_MEMBER").getJSONObject("member").getString("userName"));
	}

	/** a code holding plain text: the result offers to copy it, and the scan goes on to the next code */
	@Test
	public void scanOfPlainTextCopiesAndScansOn() throws Exception {
		MipcaActivityCapture scan = openScan();
		showToCamera(scan, "会议室A3");
		waitUntil("the result", STEP, () -> ShadowDialog.getLatestDialog() instanceof DialogResult);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("二维码内容", text(result.getWindow().getDecorView(), R.id.title));
		assertEquals(View.GONE, result.findViewById(R.id.cancel).getVisibility());
		result.findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) scan.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("会议室A3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(result.isShowing());
		idle();
		showToCamera(scan, "http://qiwei.example.com/next");
		waitUntil("the next result", STEP, () -> ShadowDialog.getLatestDialog() != result);
	}

	/** the scan screen with its preview surface made, as the device makes it: the camera opens */
	static MipcaActivityCapture openScan() {
		MipcaActivityCapture scan = build(MipcaActivityCapture.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		return scan;
	}

	/** the camera's next preview frame shows a QR code of this text */
	static void showToCamera(MipcaActivityCapture scan, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height, hints);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			nv21[i] = i >= size.width * size.height ? (byte) 128 : qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** starting a shake group: members join live, one is removed, then it becomes a group chat; another is cancelled */
	@Test
	public void shakeGroupFormsAChat() throws Exception {
		loginToMain();
		RockIndexActivity rock = build(RockIndexActivity.class);
		click(rock, R.id.sendRockBtn);
		SendRockActivity send = (SendRockActivity) followNext();
		waitUntil("the group", STEP, () -> text(send, R.id.tv_name).equals("已临时创建张伟的群组"));
		String groupId = null;
		for (Peer p : new Peer[] { new Peer("13800000002", "88888888"), new Peer("13800000003", "123456") }) {
			groupId = p.request("LIST_SHAKE_GROUP", new JSONObject("{}")).getJSONArray("data").getJSONObject(0).getString("groupId");
			p.request("SHAKE_GROUP_MEMBER_EDIT", new JSONObject("{groupId:'" + groupId + "',members:[{isAdd:true,userId:'" + p.login.getJSONObject("data").getJSONObject("user").getString("userId") + "'}]}"));
		}
		LinearLayout persons = (LinearLayout) send.findViewById(R.id.personLayout);
		waitUntil("the members", STEP, () -> persons.findViewWithTag("u1003,王强") != null && persons.findViewWithTag("u1002,李娜") != null);
		persons.findViewById(R.id.image4).performClick(); // the delete cell after the three members
		persons.findViewWithTag("u1003,王强").performClick();
		waitUntil("王强 removed", STEP, () -> persons.findViewWithTag("u1003,王强") == null);
		click(send, R.id.create_rock);
		Intent chat = nextStartedIntent(STEP);
		assertEquals(ActivityNames.Chat2Activity, chat.getAction());
		assertEquals(groupId, chat.getStringExtra("targetId"));
		assertEquals("1", chat.getStringExtra("isGroupChat"));
		assertTrue(send.isFinishing());
		assertEquals(2, Constants.dbManager.queryLogoById(groupId).size());
		// another one, cancelled
		click(rock, R.id.sendRockBtn);
		SendRockActivity again = (SendRockActivity) followNext();
		waitUntil("the group", STEP, () -> text(again, R.id.tv_name).startsWith("已临时创建"));
		click(again, R.id.cancle_rock);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		waitUntil("the cancel", STEP, () -> again.isFinishing());
		assertEquals("取消创建成功", ShadowToast.getTextOfLatestToast());
	}

	/** nearby people (nothing in the app opens NearClass: its discover row says the feature is off) and a group of them */
	@Test
	public void nearbyPeopleMakeAGroup() throws Exception {
		loginToMain();
		Constants.latitude = 23.1291; // the fix the discover tab took
		Constants.lontitude = 113.2644;
		NearClass near = build(NearClass.class);
		ListView list = (ListView) near.findViewById(R.id.listview);
		waitUntil("the people nearby", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("刘洋", text(first, R.id.name));
		assertTrue(text(first, R.id.distance).matches("\\d+m"));
		list.performItemClick(first, 0, 0);
		Intent person = nextStartedIntent(STEP);
		assertEquals(ActivityNames.ContactSchoolActivity, person.getAction());
		assertEquals("u1004", person.getStringExtra("userId"));
		// the menu (DialogFind): 建群 opens the group of the people nearby
		click(near, R.id.rightImage);
		Dialog find = ShadowDialog.getLatestDialog();
		assertTrue(find instanceof DialogFind);
		find.findViewById(R.id.row1first).performClick();
		assertFalse(find.isShowing());
		Activity group = followNext();
		assertTrue(group instanceof CreateNearGroupActivity);
		LinearLayout persons = (LinearLayout) group.findViewById(R.id.personLayout);
		assertEquals("张伟附近的群", text(group, R.id.departName));
		assertNotNull(persons.findViewWithTag("u1007,赵敏"));
		// the radius (DialogDistans): 1000 m keeps those within it
		click(group, R.id.disLayout);
		Dialog radius = ShadowDialog.getLatestDialog();
		assertTrue(radius instanceof DialogDistans);
		radius.findViewById(R.id.layout1000).performClick();
		idle();
		assertFalse(radius.isShowing());
		assertEquals("1000米内 ", text(group, R.id.inDistans));
		assertNull(persons.findViewWithTag("u1007,赵敏"));
		assertNotNull(persons.findViewWithTag("u1005,陈静"));
		click(group, R.id.finishCreate);
		Intent chat = nextStartedIntent(STEP);
		assertEquals("张伟附近的群", chat.getStringExtra("name"));
		String groups = new Peer("13800000005", "123456").request("LIST_GROUP", new JSONObject("{}")).toString();
		assertTrue(groups.contains(chat.getStringExtra("targetId")));
		// stop sharing the location
		click(near, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.row1second).performClick();
		assertEquals(0.0, Constants.latitude, 0);
		waitUntil("the stop", STEP, () -> near.isFinishing());
		assertEquals("1", BaseActivity.uservo.agreeShareXy);
	}
}
