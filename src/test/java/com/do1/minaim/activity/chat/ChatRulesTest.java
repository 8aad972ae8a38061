package com.do1.minaim.activity.chat;

import static com.do1.minaim.activity.chat.ChatJobsTest.*;
import static com.do1.minaim.activity.chat.GroupChatJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.do1.minaim.activity.chat.widght.ChatPreviewPriceActivity;
import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The rules the chat jobs rest on: what is refused, cancelled or failed, and what must not crash */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	Peer wang;

	@Before
	public void setUp() throws Exception {
		freshApp();
		loginToMain();
		wang = new Peer("13800000003", "123456");
	}

	@After
	public void tearDown() throws Exception {
		wang.close();
		stopServers();
	}

	/** rule: a message still sending counts as failed 30 s after it was sent, also across a minute's end */
	@Test
	public void sendTimeoutCountsSecondsAcrossAMinute() {
		assertFalse(ChatUtil.moreThanSecond("2024-05-06 10:00:50", "2024-05-06 10:01:05", 30));
		assertTrue(ChatUtil.moreThanSecond("2024-05-06 10:00:50", "2024-05-06 10:01:20", 30));
	}

	/** without the server nothing is stored or sent; a message the server refuses (an account not followed) is marked failed */
	@Test
	public void sendingNeedsTheServerAndItsConsent() throws Exception {
		Chat2Activity news = (Chat2Activity) build(new Intent(chat2Action()).putExtra("targetId", "p3002").putExtra("name", "公司新闻")
				.putExtra("isGroupChat", "3"));
		type(news, R.id.inputText, "新闻");
		click(news, R.id.inputbutton);
		waitUntil("the refusal", STEP, () -> "请先关注该服务号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("9", history("p3002").get(0).isSendOK);
		assertEquals(View.VISIBLE, news.layout_2.getChildAt(0).findViewById(R.id.loadImage).getVisibility());

		Servers.stop();
		waitUntil("the connection lost", STEP, () -> !Constants.sessionManager.isConnect());
		type(news, R.id.inputText, "再试一次");
		click(news, R.id.inputbutton);
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, history("p3002").size());
		assertEquals("再试一次", ((TextView) news.findViewById(R.id.inputText)).getText().toString());
	}

	/** one removed from a group (IS_GROUP_MEMBER refused) can no longer send to it */
	@Test
	public void aFormerMemberCannotSend() throws Exception {
		wang.request("GROUP_MEMBER_EDIT", new JSONObject().put("groupId", "g2001").put("members",
				new JSONArray().put(new JSONObject().put("isAdd", false).put("userId", "u1001"))));
		Chat2Activity chat = openGroupChat("g2001", "技术交流群");
		waitUntil("the membership checked", STEP, () -> !chat.isMember);
		type(chat, R.id.inputText, "还在群里吗");
		click(chat, R.id.inputbutton);
		assertEquals("您已不是该群组成员", ShadowToast.getTextOfLatestToast());
		assertEquals(0, chat.layout_2.getChildCount());
	}

	/** a recording released above the bottom bar is cancelled: the file is deleted, nothing is sent */
	@Test
	public void voiceReleasedAboveTheBarIsCancelled() throws Exception {
		Chat2Activity chat = openChatWithLina();
		View speak = chat.findViewById(R.id.inquirer_press_speak);
		speak.performLongClick();
		java.io.File recorded = chat.mRecAudioFile;
		assertTrue(recorded.exists());
		int[] bar = new int[2];
		chat.findViewById(R.id.lay_inquirer_bottom).getLocationOnScreen(bar);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, bar[1] - 20, 0));
		assertFalse(recorded.exists());
		assertEquals(0, chat.layout_2.getChildCount());
		assertTrue(history("u1002").isEmpty());
	}

	/** the image viewer asked for an image no longer in the conversation shows the others instead of failing */
	@Test
	public void imageViewerWithoutTheImage() throws Exception {
		ChatPreviewPriceActivity viewer = (ChatPreviewPriceActivity) build(new Intent(RuntimeEnvironment.getApplication(),
				ChatPreviewPriceActivity.class).putExtra("targetId", "u1002").putExtra("clickImgurl", "upload/deleted_vertical.jpg"));
		assertFalse(viewer.isFinishing());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.hackyviewpager).getVisibility());
	}

	static String chat2Action() {
		return com.do1.minaim.apptool.ActivityNames.Chat2Activity;
	}
}
