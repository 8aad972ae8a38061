package com.do1.minaim.activity.messagecenter;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.chat.Chat2Activity;
import com.do1.minaim.activity.chat.SendOtherActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.qiwei.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.do1.minaim.activity.chat.ChatJobsTest;

/** Public service accounts from the start: the list, the settings (follow, unfollow, history), the chat with its menu, the history and detail pages */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {
	@Before
	public void setUp() throws Exception {
		ChatJobsTest.freshApp();
		loginToMain();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the list (LIST_PUBLIC_USER) as the contacts' "服务号" row opens it; a tap opens the account's settings */
	static MessageCenterSettingActivity openSettings(String publicName) {
		PublicNoActivity list = build(PublicNoActivity.class);
		ListView rows = list.findViewById(R.id.listview);
		waitUntil("the accounts", STEP, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (publicName.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				rows.performItemClick(row, i, i);
				return (MessageCenterSettingActivity) followNext();
			}
		}
		throw new AssertionError("no account " + publicName);
	}

	/** the settings' "查看消息" opens the account's chat, whose menu comes with PUBLIC_USER_INFO */
	static Chat2Activity openChat(MessageCenterSettingActivity settings) {
		waitUntil("the account's info", STEP, () -> settings.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		click(settings, R.id.see_message);
		Chat2Activity chat = (Chat2Activity) followNext();
		assertEquals("3", chat.isGroupChat);
		return chat;
	}

	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** the followed and the other accounts in two sections; a tap opens the settings of that account */
	@Test
	public void publicAccountList() throws Exception {
		PublicNoActivity list = build(PublicNoActivity.class);
		ListView rows = list.findViewById(R.id.listview);
		waitUntil("the accounts", STEP, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View first = rows.getAdapter().getView(0, null, rows), second = rows.getAdapter().getView(1, null, rows);
		assertEquals("企微助手", text(first, R.id.name));
		assertEquals("已关注服务号", text(first, R.id.tipName));
		assertEquals("公司新闻", text(second, R.id.name));
		assertEquals("未关注服务号", text(second, R.id.tipName));
		rows.performItemClick(second, 1, 1);
		Intent opened = nextStartedIntent(STEP);
		assertEquals("p3002", opened.getStringExtra("targetId"));
		MessageCenterSettingActivity settings = (MessageCenterSettingActivity) build(opened);
		waitUntil("the account's info", STEP, () -> "公司动态与新闻".equals(text(settings.getWindow().getDecorView(), R.id.prompt_message)));
		assertEquals("公司新闻", text(settings.getWindow().getDecorView(), R.id.centerName));
	}

	/** the chat's menu: a keyword item sends its keyword and the account answers; a sub-menu's link opens the web page */
	@Test
	public void chatWithMenu() throws Exception {
		Chat2Activity chat = openChat(openSettings("企微助手"));
		ViewGroup items = chat.findViewById(R.id.publicMenuLayout).findViewById(R.id.itemLayout);
		waitUntil("the menu", STEP, () -> chat.findViewById(R.id.publicMenuLayout).findViewById(R.id.itemLayout) != null);
		ViewGroup menu = chat.findViewById(R.id.publicMenuLayout).findViewById(R.id.itemLayout);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.publicMenuLayout).getVisibility());
		assertEquals("使用帮助", text(menu.getChildAt(0), R.id.itemName));
		menu.getChildAt(0).performClick();
		waitUntil("the account's answer", STEP, () -> chat.layout_2.getChildCount() == 2);
		View answer = chat.layout_2.getChildAt(1);
		assertTrue(text(answer, R.id.tv_chatcontent).startsWith("回复“新功能”"));

		answer.findViewById(R.id.iv_userhead).performClick();
		Intent settings = nextStartedIntent(STEP);
		assertEquals("p3001", settings.getStringExtra("targetId"));
		assertEquals("3", settings.getStringExtra("isGroupChat"));

		menu.getChildAt(1).performClick();
		ViewGroup sub = chat.popupWindow.getContentView().findViewById(R.id.itemLayout);
		assertEquals("关于企微", text(sub.getChildAt(1), R.id.itemName));
		sub.getChildAt(1).performClick();
		Intent web = nextStartedIntent(STEP);
		assertEquals(WapViewProActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(page(web.getStringExtra("url")).contains("企微是广州启维科技有限公司"));
	}

	/** follow (PAY_ATTENTION_TO_PA), the account's answers, its history page (PUBLIC_MSG_READ_HISTORY), unfollow (PAY_CONCEL_ATTENTION_TO_PA) */
	@Test
	public void followReadHistoryUnfollow() throws Exception {
		MessageCenterSettingActivity settings = openSettings("公司新闻");
		waitUntil("the account's info", STEP, () -> settings.findViewById(R.id.attPublic).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, settings.findViewById(R.id.showAtt).getVisibility());
		click(settings, R.id.attPublic);
		waitUntil("followed", STEP, () -> "已启用".equals(text(settings.getWindow().getDecorView(), R.id.useTip)));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.showAtt).getVisibility());

		Chat2Activity chat = openChat(settings);
		waitUntil("the menu", STEP, () -> chat.findViewById(R.id.publicMenuLayout).findViewById(R.id.itemLayout) != null);
		((ViewGroup) chat.findViewById(R.id.publicMenuLayout).findViewById(R.id.itemLayout)).getChildAt(0).performClick();
		waitUntil("the news card", STEP, () -> chat.layout_2.getChildCount() == 2);

		MessageCenterSettingActivity again = (MessageCenterSettingActivity) build(new Intent(RuntimeEnvironment.getApplication(),
				MessageCenterSettingActivity.class).putExtra("targetId", "p3002").putExtra("targetName", "公司新闻").putExtra("isGroupChat", "3"));
		waitUntil("the account's info", STEP, () -> again.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		click(again, R.id.see_history);
		Intent history = nextStartedIntent(STEP);
		assertEquals(WapViewProActivity.class.getName(), history.getComponent().getClassName());
		String html = page(history.getStringExtra("url"));
		assertTrue(html, html.contains("年终总结大会通知") && html.contains("新闻"));

		click(again, R.id.cancleAtt);
		waitUntil("unfollowed", STEP, () -> "未启用".equals(text(again.getWindow().getDecorView(), R.id.useTip)));
		type(chat, R.id.inputText, "新闻");
		click(chat, R.id.inputbutton);
		waitUntil("the refusal", STEP, () -> "请先关注该服务号".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * the history list (HistoryActivty, which no screen of the app starts: built here as its intent names it) shows the
	 * account's messages; touching a card opens the detail page (MessageCenterDetailsActivity), whose menu forwards it
	 */
	@Test
	public void historyListAndDetailPage() throws Exception {
		Chat2Activity chat = openChat(openSettings("企微助手"));
		type(chat, R.id.inputText, "新功能");
		click(chat, R.id.inputbutton);
		waitUntil("the card", STEP, () -> chat.layout_2.getChildCount() == 2);

		HistoryActivty history = (HistoryActivty) build(new Intent(RuntimeEnvironment.getApplication(), HistoryActivty.class)
				.putExtra("targetId", "p3001"));
		ViewGroup rows = (ViewGroup) ((ViewGroup) history.findViewById(R.id.scrollview)).getChildAt(0);
		waitUntil("the history", STEP, () -> rows.getChildCount() == 2);
		assertEquals("新功能", text(rows.getChildAt(1), R.id.tv_chatcontent));
		WebView card = rows.getChildAt(0).findViewById(R.id.webView);
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		MessageCenterDetailsActivity detail = (MessageCenterDetailsActivity) followNext();
		WebView page = detail.findViewById(R.id.webView);
		assertEquals(httpBase() + "upload/p3001-1.html", shadowOf(page).getLastLoadedUrl());
		Object js = shadowOf(page).getJavascriptInterface("obj");
		assertTrue(js.getClass().getMethod("click").isAnnotationPresent(JavascriptInterface.class));

		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999004).performClick();
		Intent forward = nextStartedIntent(STEP);
		assertEquals(SendOtherActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("CARD", forward.getStringExtra("msgtype"));
		assertEquals("本月新功能", new JSONObject(forward.getStringExtra("copyMsg")).getString("title"));
	}
}
