package com.do1.minaim.activity.index;

import static com.do1.minaim.activity.app.AppJobsTest.openTab;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.do1.minaim.activity.chat.ChatJobsTest;

/** The message list tab from the start: messages sent while the user was away come with UNREAD */
@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
	@Before
	public void setUp() throws Exception {
		ChatJobsTest.freshApp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** 李娜, on her own connection (the JSON-lines protocol), sends 张伟 texts while he is not signed in */
	static void linaSends(String... texts) throws Exception {
		try (Peer lina = new Peer("13800000002", "88888888")) {
			for (String text : texts) {
				assertEquals(0, lina.request("SEND_MSG", new JSONObject().put("target", "u1001").put("targetType", "0").put("msgType", "TEXT")
						.put("msgContent", text).put("chatId", "u1001_u1002")).getInt("code"));
			}
		}
	}

	/** the conversations with their last message and unread count, the tab's badge; a tap opens the chat and clears the count */
	@Test
	public void messageListWithUnread() throws Exception {
		linaSends("在吗？", "下午的会改到四点");
		loginToMain();
		// the first tab's screen, built from the tab's intent as MainActivity's tab host does: Robolectric cannot run a
		// TabActivity's child (LocalActivityManager fails in ActivityThread on SDK 35), so the tab's badge is left out
		IndexActivity index = (IndexActivity) build(new Intent(ActivityNames.IndexActivity));
		ListView list = index.findViewById(R.id.listview);
		waitUntil("李娜's conversation", STEP, () -> list.getAdapter().getCount() == 3
				&& "2".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.unreads)).getText().toString()));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("the user's groups follow", new HashSet<String>(Arrays.asList("技术交流群", "全员通知群")), new HashSet<String>(Arrays.asList(
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString(),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.name)).getText().toString())));
		assertEquals("李娜", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// the app handles each incoming line on its own thread: two pushes arriving together may end in either order
		assertTrue(Arrays.asList("在吗？", "下午的会改到四点").contains(((TextView) row.findViewById(R.id.content)).getText().toString()));
		assertEquals(2, Constants.dbManager.getCountUnread());

		list.performItemClick(row, 0, 0);
		Chat2Activity chat = (Chat2Activity) followNext();
		assertEquals("u1002", chat.targetId);
		waitUntil("the two messages", STEP, () -> chat.layout_2.getChildCount() == 2);
		assertEquals(0, Constants.dbManager.getCountUnread());
	}

	/** a group conversation in the chat list shows the group's photo, loaded from the group photo address */
	@Test
	public void groupConversationShowsTheGroupPhoto() throws Exception {
		File photo = new File(ImageViewTool.imageCachePath + "g2001.jpg");
		photo.delete();
		MainActivity main = loginToMain();
		try (Peer wang = new Peer("13800000003", "123456")) {
			wang.request("SEND_MSG", new JSONObject("{target:'g2001',targetType:'1',msgType:'TEXT',msgContent:'开会了',chatId:'g2001',needReceipt:'0'}"));
		}
		Activity chats = openTab(main, MainActivity.TAB1_NAME);
		ListView list = (ListView) chats.findViewById(R.id.listview);
		waitUntil("the group conversation", STEP, () -> {
			((IndexActivity) chats).updateList();
			return row(list, "开会了") != null;
		});
		View row = row(list, "开会了");
		assertEquals("技术交流群", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.logo_group).getVisibility());
		waitUntil("the group photo", STEP, () -> photo.exists());
	}

	/** the chat list's row showing this last message, or null */
	public static View row(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (content.equals(((TextView) v.findViewById(R.id.content)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** the contacts' network notice opens the tips page */
	@Test
	public void networkNoticeOpensTheTips() throws Exception {
		MainActivity main = loginToMain();
		Activity contacts = openTab(main, MainActivity.TAB2_NAME);
		click(contacts, R.id.errorInfo);
		Activity tips = followNext();
		assertTrue(tips instanceof TipsActivity);
		assertEquals("网络连接不可用", ((TextView) tips.findViewById(R.id.centerTitle)).getText().toString());
	}
}
