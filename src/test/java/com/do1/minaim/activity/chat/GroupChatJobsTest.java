package com.do1.minaim.activity.chat;

import static com.do1.minaim.activity.chat.ChatJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.contact.ChooseContactActivity;
import com.do1.minaim.activity.contact.ContactGroupDetailActivity;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.Peer;
import com.do1.qiwei.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chat from the start: 张伟 logged in, 李娜 and 王强 peers */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
	Peer lina, wang;

	@Before
	public void setUp() throws Exception {
		freshApp();
		loginToMain();
		lina = new Peer("13800000002", "88888888");
		wang = new Peer("13800000003", "123456");
	}

	@After
	public void tearDown() throws Exception {
		lina.close();
		wang.close();
		stopServers();
	}

	/** opens a group's chat from its page in the contacts' group list */
	static Chat2Activity openGroupChat(String groupId, String groupName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactGroupDetailActivity.class).putExtra("groupId", groupId)
				.putExtra("groupName", groupName).putExtra("chatId", groupId);
		Activity detail = build(intent);
		click(detail, R.id.exitGroup);
		return (Chat2Activity) followNext();
	}

	/** ticks a person in the contact picker, found by name on its people tab, as a user does */
	static void pick(ChooseContactActivity chooser, String name) {
		ListView list = chooser.findViewById(R.id.list_view);
		waitUntil("the picker's departments", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// the people may come in after the departments: search again until the person shows
		waitUntil(name + " in the picker", STEP, () -> {
			if (row(list, name) != null) {
				return true;
			}
			type(chooser, R.id.keyword, name);
			click(chooser, R.id.rightBtn);
			return false;
		});
		row(list, name).findViewById(R.id.clayout).performClick();
		idle();
	}

	static View row(ListView list, String name) {
		return row(list, name, R.id.name);
	}

	/** the list's row whose text view of this id shows the name, or null */
	static View row(ListView list, String name, int textId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			TextView t = v.findViewById(textId);
			if (t != null && name.equals(t.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** the request that opened the last settings screen, for its result */
	static ShadowActivity.IntentForResult settingsRequest;

	/** the chat's settings (ChatSetActivity) from its title bar */
	static ChatSetActivity settings(Chat2Activity chat) {
		click(chat, R.id.rightImage);
		settingsRequest = request(chat, "ChatSetActivity");
		return (ChatSetActivity) build(settingsRequest.intent);
	}

	/** a one-to-one chat's settings "add" creates a group of the two and the people picked (CREATE_GROUP), and opens its chat */
	@Test
	public void createGroupFromChatSettings() throws Exception {
		Chat2Activity chat = openChatWithLina();
		ChatSetActivity set = settings(chat);
		ViewGroup persons = set.findViewById(R.id.personLayout);
		waitUntil("the two members", STEP, () -> persons.getChildCount() > 0);
		set.findViewById(R.id.image3).performClick();
		ShadowActivity.IntentForResult choose = request(set, "ChooseContactActivity");
		ChooseContactActivity chooser = (ChooseContactActivity) build(choose.intent);
		pick(chooser, "王强");
		click(chooser, R.id.sure);
		result(set, choose, chooser);
		Chat2Activity group = nextChat();
		assertEquals("1", group.isGroupChat);
		waitUntil("the group's members", STEP, () -> "未命名群组(3人)".equals(((TextView) group.findViewById(R.id.centerTitle)).getText().toString()));
		JSONObject info = wang.request("GROUP_INFO", new JSONObject().put("groupId", group.targetId)).getJSONObject("data");
		assertEquals(3, info.getJSONArray("member").length());
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.centerTitle)).getText().toString();
	}

	static JSONObject group(Peer peer, String groupId) throws Exception {
		return peer.request("GROUP_INFO", new JSONObject().put("groupId", groupId));
	}

	/** a group message reaches every member; a member's message shows with her name; a receipt message's readers come by READER_LIST */
	@Test
	public void groupMessageReachesEveryMember() throws Exception {
		Chat2Activity chat = openGroupChat("g2002", "全员通知群");
		waitUntil("the member count", STEP, () -> "全员通知群(8人)".equals(title(chat)));
		type(chat, R.id.inputText, "周五下午团建");
		click(chat, R.id.inputbutton);
		for (Peer member : new Peer[] { lina, wang }) {
			JSONObject push = member.push("TEXTMSG");
			assertEquals("周五下午团建", push.getJSONObject("msgSummary").getString("content"));
			assertEquals("g2002", push.getJSONObject("sender").getString("groupId"));
		}
		lina.request("SEND_MSG", text("g2002", "收到").put("targetType", "1"));
		waitUntil("李娜's message", STEP, () -> chat.layout_2.getChildCount() == 2);
		assertEquals("李娜", ((TextView) chat.layout_2.getChildAt(1).findViewById(R.id.tv_username)).getText().toString());
		wang.push("TEXTMSG");

		click(chat, R.id.getReturnInfo);
		type(chat, R.id.inputText, "请回复是否参加");
		click(chat, R.id.inputbutton);
		String msgId = lina.push("TEXTMSG").getString("msgId");
		acked("g2002");
		lina.request("MSG_READED", new JSONObject().put("msgId", msgId));
		View row = chat.layout_2.getChildAt(2);
		waitUntil("the read count", STEP, () -> "1人已读，6人未读".equals(((TextView) row.findViewById(R.id.tv_read)).getText().toString()));
		row.findViewById(R.id.iv_return).performClick();
		waitUntil("the reader list", STEP, () -> chat.readdialog != null && chat.readdialog.isShowing());
	}

	/** the admin removes and adds members (GROUP_MEMBER_EDIT, pushed as GROUP_MEMBER_CHANGE); another admin's change updates the open chat */
	@Test
	public void addAndRemoveMembers() throws Exception {
		Chat2Activity chat = openGroupChat("g2002", "全员通知群");
		ChatSetActivity set = settings(chat);
		waitUntil("the members", STEP, () -> cell(set, "u1002,李娜") != null);
		gridButton(set, 1).performClick();
		cell(set, "u1002,李娜").performClick();
		JSONObject change = lina.push("GROUP_MEMBER_CHANGE");
		assertFalse(change.getJSONArray("member").getJSONObject(0).getBoolean("isAdd"));
		assertEquals(7, group(wang, "g2002").getJSONObject("data").getJSONArray("member").length());
		waitUntil("李娜 gone from the grid", STEP, () -> cell(set, "u1002,李娜") == null);

		gridButton(set, 0).performClick(); // leaves the removing mode
		gridButton(set, 0).performClick();
		ShadowActivity.IntentForResult choose = request(set, "ChooseContactActivity");
		ChooseContactActivity chooser = (ChooseContactActivity) build(choose.intent);
		pick(chooser, "李娜");
		click(chooser, R.id.sure);
		result(set, choose, chooser);
		assertTrue(lina.push("GROUP_MEMBER_CHANGE").getJSONArray("member").getJSONObject(0).getBoolean("isAdd"));
		assertEquals(8, group(wang, "g2002").getJSONObject("data").getJSONArray("member").length());

		Chat2Activity tech = openGroupChat("g2001", "技术交流群");
		waitUntil("the member count", STEP, () -> "技术交流群(5人)".equals(title(tech)));
		wang.request("GROUP_MEMBER_EDIT", new JSONObject().put("groupId", "g2001").put("members",
				new org.json.JSONArray().put(new JSONObject().put("isAdd", false).put("userId", "u1006"))));
		waitUntil("the pushed change", STEP, () -> "技术交流群(4人)".equals(title(tech)));
	}

	/** the member cell of "userId,name" in the settings' grid, or null */
	static View cell(ChatSetActivity set, String tag) {
		ViewGroup rows = set.findViewById(R.id.personLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int id : new int[] { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5 }) {
				View v = rows.getChildAt(i).findViewById(id);
				if (tag.equals("" + v.getTag())) {
					return v;
				}
			}
		}
		return null;
	}

	/** the grid's add (tag 0) or remove (tag 1) button */
	static View gridButton(ChatSetActivity set, int tag) {
		ViewGroup rows = set.findViewById(R.id.personLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			for (int id : new int[] { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5 }) {
				View v = rows.getChildAt(i).findViewById(id);
				if (("" + tag).equals("" + v.getTag()) && v.getVisibility() == View.VISIBLE) {
					return v;
				}
			}
		}
		throw new AssertionError("no button " + tag);
	}

	/** rename: the settings' name row opens UpdateTextActivity; GROUP_NAME_EDIT renames it on the server, in the DB and in the chat's title */
	@Test
	public void renameGroup() throws Exception {
		Chat2Activity chat = openGroupChat("g2002", "全员通知群");
		ChatSetActivity set = settings(chat);
		click(set, R.id.departNameLayout);
		ShadowActivity.IntentForResult edit = request(set, "UpdateTextActivity");
		UpdateTextActivity update = (UpdateTextActivity) build(edit.intent);
		assertEquals("全员通知群", ((TextView) update.findViewById(R.id.editText)).getText().toString());
		type(update, R.id.editText, "公司大群");
		click(update, R.id.rightImage);
		result(set, edit, update);
		waitUntil("the new name", STEP, () -> "公司大群".equals(((TextView) set.findViewById(R.id.departName)).getText().toString()));
		assertEquals("公司大群", group(wang, "g2002").getJSONObject("data").getJSONObject("group").getString("groupName"));

		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
		result(chat, settingsRequest, set);
		waitUntil("the chat's title", STEP, () -> title(chat).startsWith("公司大群"));
	}

	/** the creator disbands the group (DISBAND_GROUP): gone on the server, the settings answer 101 and the chat closes */
	@Test
	public void disbandGroup() throws Exception {
		Chat2Activity chat = openGroupChat("g2002", "全员通知群");
		ChatSetActivity set = settings(chat);
		waitUntil("the members", STEP, () -> cell(set, "u1002,李娜") != null);
		assertEquals("删除并退出", ((TextView) set.findViewById(R.id.exitGroup)).getText().toString());
		click(set, R.id.exitGroup);
		ShadowDialog.getLatestDialog().findViewById(set.ID_SUBMIT).performClick();
		waitUntil("the settings closing", STEP, set::isFinishing);
		assertEquals(101, shadowOf(set).getResultCode());
		assertEquals(1, group(wang, "g2002").getInt("code"));
		result(chat, settingsRequest, set);
		assertTrue(chat.isFinishing());
	}

	/** mute: a muted group's message is counted but not notified; unmuted, the next one is */
	@Test
	public void muteGroup() throws Exception {
		Chat2Activity chat = openGroupChat("g2001", "技术交流群");
		ChatSetActivity set = settings(chat);
		click(set, R.id.OffLayout);
		assertTrue(Constants.dbManager.queryCloseById("g2001"));
		build(MainActivity.class);
		wang.request("SEND_MSG", text("g2001", "代码评审改到明天").put("targetType", "1"));
		waitUntil("the message counted", STEP, () -> Constants.dbManager.getCountUnread() == 1);
		assertEquals("", notificationText());

		click(set, R.id.OffLayout);
		assertFalse(Constants.dbManager.queryCloseById("g2001"));
		wang.request("SEND_MSG", text("g2001", "上午十点").put("targetType", "1"));
		waitUntil("the notification", STEP, () -> notificationText().contains("您收到2条新"));
	}

	/** clear the history (DialogClear): the conversation's messages are deleted */
	@Test
	public void clearHistory() throws Exception {
		Chat2Activity chat = openGroupChat("g2001", "技术交流群");
		type(chat, R.id.inputText, "旧消息");
		click(chat, R.id.inputbutton);
		wang.push("TEXTMSG");
		assertEquals(1, history("g2001").size());
		ChatSetActivity set = settings(chat);
		click(set, R.id.clearLayout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("清空聊天记录", ((TextView) dialog.findViewById(R.id.sure)).getText().toString());
		dialog.findViewById(R.id.sure).performClick();
		assertEquals(0, history("g2001").size());
		assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
	}

	/** @ a member: typing "@" in a group chat opens SayToChooseActivity (GROUP_INFO); the members ticked come back into the text */
	@Test
	public void atAMember() throws Exception {
		Chat2Activity chat = openGroupChat("g2001", "技术交流群");
		((EditText) chat.findViewById(R.id.inputText)).append("@");
		ShadowActivity.IntentForResult say = request(chat, "SayToChooseActivity");
		SayToChooseActivity choose = (SayToChooseActivity) build(say.intent);
		ListView list = choose.findViewById(R.id.listView);
		waitUntil("the members but me", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		View wangRow = row(list, "王强", R.id.nameTxt);
		list.performItemClick(wangRow, list.getPositionForView(wangRow) < 0 ? 0 : list.getPositionForView(wangRow), 0);
		click(choose, R.id.rightImage);
		result(chat, say, choose);
		assertEquals("@王强 ", ((TextView) chat.findViewById(R.id.inputText)).getText().toString());
		((EditText) chat.findViewById(R.id.inputText)).append("请看一下接口文档");
		click(chat, R.id.inputbutton);
		assertEquals("@王强 请看一下接口文档", wang.push("TEXTMSG").getJSONObject("msgSummary").getString("content"));
	}
}
