package com.do1.minaim.activity.contact.addfriends;

import static com.do1.minaim.activity.contact.ContactCardJobsTest.*;
import static com.do1.minaim.activity.contact.ContactJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.contact.ContactActivity;
import com.do1.minaim.activity.contact.ContactJobsTest;
import com.do1.minaim.activity.contact.PhoneBook;
import com.do1.minaim.activity.me.setting.PrivacyActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.qiwei.Peer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Friends from the start: requests received and sent with the pushes, search, a friend's card, friend settings, the blacklist */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	@Before
	public void setUp() throws Exception {
		new ContactJobsTest().setUp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the row view of FriendsActivity's list at that position */
	static View row(Activity friends, int position) {
		ListView list = (ListView) friends.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	static String status(Activity friends, int position) {
		return ((TextView) row(friends, position).findViewById(R.id.status)).getText().toString();
	}

	static Activity newFriends(ContactActivity contact, int rows) {
		headRow(contact, R.id.rowNewFriends).performClick();
		Activity friends = followNext();
		assertTrue(friends instanceof FriendsActivity);
		waitUntil("LIST_ROSTER_APPLY", STEP, () -> ((FriendsActivity) friends).datalist.size() == rows);
		return friends;
	}

	@Test
	public void requestsReceivedArePassedOrRejected() throws Exception {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		try (Peer lina = new Peer("13800000002", "88888888"); Peer wang = new Peer("13800000003", "123456")) {
			// 李娜 asks: the ROSTER_APPLY push puts her on the 新的朋友 row
			assertEquals(0, lina.request("APPLY_ROSTER", new JSONObject().put("focusId", "u1001").put("userMsg", "我是李娜")).getInt("code"));
			waitUntil("the ROSTER_APPLY push", STEP, () -> "u1002".equals(Constants.sharedProxy.getString(ShareType.FRIENDID, "")));
			assertEquals(View.VISIBLE, headRow(contact, R.id.rv_logo).getVisibility());
			wang.request("APPLY_ROSTER", new JSONObject().put("focusId", "u1001").put("userMsg", "我是王强"));
			waitUntil("王强's push", STEP, () -> "u1003".equals(Constants.sharedProxy.getString(ShareType.FRIENDID, "")));

			Activity friends = newFriends(contact, 2);
			assertEquals("", Constants.sharedProxy.getString(ShareType.FRIENDID, "x"));
			assertEquals("王强", ((FriendsActivity) friends).datalist.get(0).get("showPersonName"));
			assertEquals("我是李娜", ((TextView) row(friends, 1).findViewById(R.id.desc)).getText().toString());
			assertEquals(View.VISIBLE, row(friends, 1).findViewById(R.id.btnAgree).getVisibility());

			// pass 李娜 (HANDLE_APPLY_ROSTER 3): she is told with the ADD_ROSTER push
			row(friends, 1).findViewById(R.id.btnAgree).performClick();
			pressInDialog(69002);
			waitUntil("the pass", STEP, () -> "已添加".equals(status(friends, 1)));
			lina.push("ADD_ROSTER");
			// reject 王强: his request stands rejected
			row(friends, 0).findViewById(R.id.btnAgree).performClick();
			pressInDialog(69003);
			waitUntil("the rejection", STEP, () -> "已拒绝".equals(status(friends, 0)));
			assertEquals("1", wang.request("USER_INFO", new JSONObject().put("userId", "u1001")).getJSONObject("data").getString("rosterMeToUser"));
			assertEquals("2", lina.request("USER_INFO", new JSONObject().put("userId", "u1001")).getJSONObject("data").getString("rosterMeToUser"));
		}
	}

	static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void searchSendARequestWithANoteOrAddDirectly() throws Exception {
		standin.Servers.editPerson("u1007", "rosterNeedApply", "1"); // 赵敏 takes friends without a request
		ContactActivity contact = openContactTab();
		openRoster(contact);
		try (Peer liu = new Peer("13800000004", "666666")) {
			Activity friends = newFriends(contact, 0);
			click(friends, R.id.rightImage);
			Activity search = followNext();
			assertTrue(search instanceof FriendSearchActivity);
			type(search, R.id.keyword, "liu");
			ListView found = (ListView) search.findViewById(R.id.listview);
			waitUntil("SEARCH_USER_BY_NAME", STEP, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && "刘洋".equals(name(found, 0)));
			// 刘洋 asks for a request: 朋友验证 with a note (APPLY_ROSTER) reaches him as a push
			found.getAdapter().getView(0, null, found).findViewById(R.id.addBtn).performClick();
			Activity valid = followNext();
			assertTrue(valid instanceof FriendValidActivity);
			type(valid, R.id.editText, "我是张伟");
			click(valid, R.id.send_request);
			JSONObject apply = liu.push("ROSTER_APPLY").getJSONObject("apply");
			assertEquals("u1001", apply.getString("userId"));
			assertEquals("我是张伟", apply.getString("userMsg"));
			waitUntil("the request sent", STEP, () -> valid.isFinishing());
			backTo(search);

			// 赵敏 takes friends straight away: USER_INFO, then ADD_ROSTER
			type(search, R.id.keyword, "zhao");
			waitUntil("the search", STEP, () -> found.getAdapter().getCount() == 1 && "赵敏".equals(name(found, 0)));
			found.getAdapter().getView(0, null, found).findViewById(R.id.addBtn).performClick();
			waitUntil("ADD_ROSTER", STEP, () -> "你已经成功添加对方为好友".equals(ShadowToast.getTextOfLatestToast()));

			// back on the contacts, 刘洋 passes the request: the ADD_ROSTER push refreshes the roster
			backTo(contact);
			assertEquals(0, liu.request("HANDLE_APPLY_ROSTER", new JSONObject().put("applyUserId", "u1001").put("agree", 3)).getInt("code"));
			waitUntil("the roster's new friend", STEP, () -> "1".equals(friendFlag(contact, "刘洋")));
			assertEquals("1", friendFlag(contact, "赵敏"));
			// the request sent shows passed
			Activity again = newFriends(contact, 1);
			assertEquals("已添加", status(again, 0));
		}
	}

	static String friendFlag(ContactActivity contact, String name) {
		for (Map<String, Object> m : shown(contact)) {
			if (name.equals(m.get("personName"))) {
				return "" + m.get("friends");
			}
		}
		return null;
	}

	@Test
	public void friendCardShowsThePersonCallsTextsAndAsks() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		clickRow(contact, "李娜");
		Activity card = followNext();
		assertTrue(card instanceof NewFriendsDetailActivity);
		waitUntil("USER_INFO", STEP, () -> "总经理办公室".equals(text(card, R.id.tv_deptName)));
		assertEquals("李娜", text(card, R.id.tv_name));
		assertEquals("总经理助理", text(card, R.id.tv_position));
		assertEquals("13800000002", text(card, R.id.tv_mobile));
		assertEquals(R.drawable.sex_women, background(card, R.id.tv_sex));
		assertEquals(View.VISIBLE, card.findViewById(R.id.btn_add_friend).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.btn_agree).getVisibility());

		click(card, R.id.iv_call);
		pressInDialog(98003);
		assertEquals("tel:13800000002", started().getDataString());
		click(card, R.id.iv_sms);
		pressInDialog(98001);
		assertEquals("smsto:13800000002", started().getDataString());
		// 添加好友: she asks for a request, so 朋友验证
		click(card, R.id.btn_add_friend);
		Intent valid = started();
		assertEquals(FriendValidActivity.class.getName(), valid.getComponent().getClassName());
		assertEquals("u1002", valid.getStringExtra("userId"));
		click(card, R.id.btn_send);
		Intent chat = started();
		assertEquals(ActivityNames.Chat2Activity, chat.getAction());
		assertEquals("u1002", chat.getStringExtra("targetId"));
	}

	@Test
	public void friendSettingsStarBlacklistAndDelete() throws Exception {
		PhoneBook book = PhoneBook.install();
		ContactActivity contact = openContactTab();
		openRoster(contact);
		try (Peer lina = new Peer("13800000002", "88888888")) {
			lina.request("APPLY_ROSTER", new JSONObject().put("focusId", "u1001").put("userMsg", "我是李娜"));
			// her card offers 通过验证
			clickRow(contact, "李娜");
			Activity card = followNext();
			waitUntil("USER_INFO", STEP, () -> card.findViewById(R.id.btn_agree).getVisibility() == View.VISIBLE);
			click(card, R.id.btn_agree);
			pressInDialog(69002);
			waitUntil("HANDLE_APPLY_ROSTER", STEP, () -> card.findViewById(R.id.btn_agree).getVisibility() == View.GONE);
			lina.push("ADD_ROSTER");

			click(card, R.id.rightImage);
			Intent request = started();
			Activity set = build(request);
			assertTrue(set instanceof FriendSetActivity);
			assertEquals(View.VISIBLE, set.findViewById(R.id.delFriend).getVisibility());
			click(set, R.id.starIcon);
			waitUntil("the star", STEP, () -> background(set, R.id.starIcon) == R.drawable.switch_on);
			assertEquals("1", Constants.dbManager.queryPersonStar("u1002"));
			click(set, R.id.addToMobile);
			assertEquals("13800000002", book.get("李娜", PhoneBook.PHONE, "data1"));

			// the blacklist: her requests are refused, and the blacklist screen shows her
			click(set, R.id.blackIcon);
			waitUntil("PULL_ROSTER_BLACK", STEP, () -> background(set, R.id.blackIcon) == R.drawable.switch_on);
			assertEquals(1, lina.request("APPLY_ROSTER", new JSONObject().put("focusId", "u1001").put("userMsg", "")).getInt("code"));
			Activity privacy = build(PrivacyActivity.class);
			click(privacy, R.id.blackLayout);
			Activity black = followNext();
			assertTrue(black instanceof BlackActivity);
			ListView blacks = (ListView) black.findViewById(R.id.list_view);
			waitUntil("the blacklist", STEP, () -> blacks.getAdapter().getCount() == 1 && "李娜".equals(name(blacks, 0)));
			blacks.getAdapter().getView(0, null, blacks).findViewById(R.id.addBtn).performClick();
			waitUntil("PULL_ROSTER_UNBLACK", STEP, () -> blacks.getAdapter().getCount() == 0);

			// 删除好友 (DEL_ROSTER): back on her card, 添加好友 again
			click(set, R.id.delFriend);
			waitUntil("DEL_ROSTER", STEP, () -> set.isFinishing());
			org.robolectric.Shadows.shadowOf(card).receiveResult(request, org.robolectric.Shadows.shadowOf(set).getResultCode(),
					org.robolectric.Shadows.shadowOf(set).getResultIntent());
			assertEquals(View.VISIBLE, card.findViewById(R.id.btn_add_friend).getVisibility());
			assertEquals("0", lina.request("USER_INFO", new JSONObject().put("userId", "u1001")).getJSONObject("data").getString("rosterMeToUser"));
		}
	}

	@Test
	public void recommendedFriendsFromThePhoneBook() throws Exception {
		// RECOMMEND_ROSTER runs where the app turns NEED_SUGGEST_FRIEND on (qiwei leaves it off)
		Constants.NEED_SUGGEST_FRIEND = true;
		try {
			PhoneBook.install().add("赵敏", "13800000007", "", "", "");
			standin.Servers.editPerson("u1007", "rosterNeedApply", "1");
			ContactActivity contact = openContactTab();
			openRoster(contact);
			headRow(contact, R.id.rowNewFriends).performClick();
			Activity friends = followNext();
			waitUntil("LIST_ROSTER_APPLY and RECOMMEND_ROSTER", STEP, () -> ((FriendsActivity) friends).datalist.size() == 1);
			assertEquals("赵敏", ((FriendsActivity) friends).datalist.get(0).get("showPersonName"));
			assertEquals("系统推荐好友", ((TextView) row(friends, 0).findViewById(R.id.desc)).getText().toString());
			row(friends, 0).findViewById(R.id.btnAdd).performClick();
			waitUntil("ADD_ROSTER", STEP, () -> "3".equals(((FriendsActivity) friends).datalist.get(0).get("agree")));
			assertEquals("已添加", status(friends, 0));
		} finally {
			Constants.NEED_SUGGEST_FRIEND = false;
		}
	}
}
