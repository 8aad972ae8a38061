package com.do1.minaim.activity.index;

import static com.do1.minaim.activity.app.AppJobsTest.openTab;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.app.Peer;
import com.do1.minaim.parent.util.ImageViewTool;
import com.do1.qiwei.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
	}

	@After
	public void tearDown() {
		Peer.closeAll();
		stopServers();
	}

	/** a group conversation in the chat list shows the group's photo, loaded from the group photo address */
	@Test
	public void groupConversationShowsTheGroupPhoto() throws Exception {
		File photo = new File(ImageViewTool.imageCachePath + "g2001.jpg");
		photo.delete();
		MainActivity main = loginToMain();
		Peer.login("13800000003", "123456").call("SEND_MSG", "{target:'g2001',targetType:'1',msgType:'TEXT',msgContent:'开会了',chatId:'g2001',needReceipt:'0'}");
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
	static View row(ListView list, String content) {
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
