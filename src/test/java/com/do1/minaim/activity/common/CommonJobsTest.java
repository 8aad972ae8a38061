package com.do1.minaim.activity.common;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.qiwei.Peer;
import com.do1.minaim.activity.common.adapter.ImageBean;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.BaseActivity;
import com.do1.qiwei.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the device's picture store: the JPEGs in a folder of the external storage */
	public static class Pictures extends ContentProvider {
		static File folder;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE });
			for (String name : new String[] { "a.jpg", "b.jpg" }) {
				File f = new File(folder, name);
				c.addRow(new Object[] { f.getAbsolutePath(), f.getName(), "" + f.length() });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the picture picker: an album, two pictures ticked, one dropped in the preview, the other sent back compressed */
	@Test
	public void pickerReturnsTheChosenPictures() throws Exception {
		Pictures.folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		Pictures.folder.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Pictures.folder, name));
		}
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		Activity albums = build(new Intent(RuntimeEnvironment.getApplication(), PicCommonChooseActivity.class)
				.putExtra(PicCommonChooseActivity.MAX_CHOOSE_COUNT, 2));
		ListView list = (ListView) albums.findViewById(R.id.listview);
		waitUntil("the albums", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View album = list.getAdapter().getView(0, null, list);
		assertEquals("Camera", ((TextView) album.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) album.findViewById(R.id.count)).getText().toString());
		list.performItemClick(album, 0, 0);
		ShadowActivity.IntentForResult openAlbum = shadowOf(albums).getNextStartedActivityForResult();
		PicCommonChooseDetailActivity grid = (PicCommonChooseDetailActivity) build(openAlbum.intent);
		GridView photos = (GridView) grid.findViewById(R.id.photo_grid);
		photos.getAdapter().getView(0, null, photos).performClick();
		photos.getAdapter().getView(1, null, photos).performClick();
		assertEquals("预览(2)", ((TextView) grid.findViewById(R.id.pic_priview_btn)).getText().toString());
		// the preview: the second picture dropped
		click(grid, R.id.pic_priview_btn);
		ShadowActivity.IntentForResult openPreview = shadowOf(grid).getNextStartedActivityForResult();
		PicCommonPriviewActivity preview = (PicCommonPriviewActivity) build(openPreview.intent);
		preview.viewPager.setCurrentItem(1);
		click(preview, R.id.pic_priview_choose_check_layout);
		assertEquals("发送(1)", ((TextView) preview.findViewById(R.id.rightImage)).getText().toString());
		click(preview, R.id.leftImage);
		shadowOf(grid).receiveResult(openPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		idle();
		assertEquals(2, ((LinearLayout) grid.findViewById(R.id.horizontalLayout)).getChildCount()); // one picture and the empty place
		click(grid, R.id.rightImage); // 发送
		waitUntil("the pictures compressed", STEP, () -> grid.isFinishing());
		shadowOf(albums).receiveResult(openAlbum.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(PicCommonChooseActivity.RETURN_OK, shadowOf(albums).getResultCode());
		ImageBean chosen = (ImageBean) shadowOf(albums).getResultIntent().getSerializableExtra(PicCommonChooseActivity.SEND_BODY_FILES);
		assertEquals(1, chosen.getChildPicList().size());
		assertEquals("a.jpg", chosen.getChildPicList().get(0).getPicName());
		File sent = chosen.getChildPicList().get(0).getPicFile();
		assertTrue(sent.length() > 0);
		assertEquals("photo", sent.getParentFile().getName());
	}

	/** an incoming call from a colleague in the directory lays the colleague's card over the call screen until the call ends */
	@Test
	public void incomingCallShowsTheColleague() throws Exception {
		loginToMain();
		waitUntil("the directory synced", STEP, () -> Constants.dbManager.findPersonByMobile("13800000003") != null);
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo callScreen = new ActivityManager.RunningTaskInfo();
		callScreen.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(callScreen));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000003"));
		idle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		CustomPhoneStateListener listener = (CustomPhoneStateListener) shadowOf(phone).getListener();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
		// the card laid over the call screen (it leaves by itself after 30 s)
		waitUntil("the card", STEP, () -> listener.ly.getChildCount() == 1);
		View card = listener.ly.getChildAt(0);
		assertEquals("王强", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals("技术总监", ((TextView) card.findViewById(R.id.position)).getText().toString());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000003");
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		assertFalse(windows.getViews().contains(listener.ly));
	}

	/** the network lost closes the connection; when it returns the app reconnects, signs in again and gets what came meanwhile */
	@Test
	public void networkReturnReconnects() throws Exception {
		loginToMain();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the connection closed", STEP, () -> !Constants.sessionManager.isConnect() && Servers.signedIn().isEmpty());
		new Peer("13800000002", "88888888").request("SEND_MSG", new JSONObject("{target:'u1001',targetType:'0',msgType:'TEXT',msgContent:'你在吗',chatId:'c',needReceipt:'0'}"));
		shadowOf(net).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitConnected();
		// MOBILE_LOGIN with an empty randKey signs the user in again
		waitUntil("the automatic login", STEP, () -> Servers.signedIn().contains("u1001"));
		assertEquals("张伟", BaseActivity.uservo.personName);
		waitUntil("the message sent meanwhile", STEP, () -> Constants.dbManager.query(BaseActivity.uservo.userId, 0, 50, "u1002").stream()
				.anyMatch(m -> "你在吗".equals(m.message)));
	}
}
