package com.do1.minaim.activity.contact;

import static com.do1.minaim.activity.contact.ContactJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.do1.minaim.R;
import com.do1.minaim.activity.contact.addfriends.FriendValidActivity;
import com.do1.minaim.activity.contact.util.GetPinYin4j;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.qiwei.Peer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the contact lists rest on (pinyin order and sections) and the error paths of the contact and friend screens */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	@Before
	public void setUp() throws Exception {
		new ContactJobsTest().setUp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	static Map<String, Object> row(String name, String userId, String star, String showOrder) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("personName", name);
		m.put("userId", userId);
		m.put("star", star);
		m.put("showOrder", showOrder);
		m.put("pinyin", GetPinYin4j.getPinYin(name));
		return m;
	}

	@Test
	public void pinyinOrderKeepsEachLetterSectionTogether() {
		assertEquals("zhangwei", GetPinYin4j.getPinYin("张伟"));
		assertEquals("abc2lina", GetPinYin4j.getPinYin(" ABC-2李娜 "));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(Arrays.asList(row("赵敏", "u7", "0", ""),
				row("技术部", "", "9", ""), row("Andy", "u9", "0", ""), row("总经理办公室", "", "1", ""), row("陈静", "u5", "1", ""),
				row("王强", "u3", "0", "2"), row("刘洋", "u4", "0", "1"), row("---", "u8", "0", ""), row("市场部", "", "9", "")));
		// stars, departments, rows with an order (by it), then A-Z, the rest (#) between
		assertEquals(Arrays.asList("陈静", "总经理办公室", "技术部", "市场部", "刘洋", "王强", "---", "Andy", "赵敏"),
				names(GetPinYin4j.orderByPinyin(list, "pinyin")));
	}

	@Test
	public void serverErrorsAreShownAndTheScreenStays() throws Exception {
		loginToMain();
		// a card of someone the server does not know
		Activity card = build(new Intent(ActivityNames.ContactDetailActivity).putExtra("userId", "u9999"));
		waitUntil("USER_INFO's error", STEP, () -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.isFinishing());
		// a request to someone who has blacklisted me is refused
		try (Peer lina = new Peer("13800000002", "88888888")) {
			assertEquals(0, lina.request("PULL_ROSTER_BLACK", new JSONObject().put("blackId", "u1001")).getInt("code"));
			Activity valid = build(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FriendValidActivity.class).putExtra("userId", "u1002"));
			type(valid, R.id.editText, "你好");
			click(valid, R.id.send_request);
			waitUntil("APPLY_ROSTER's refusal", STEP, () -> "对方拒绝了你的好友请求".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(valid.isFinishing());
		}
	}

	@Test
	public void aQuoteInTheSearchWordFindsNothingAndBreaksNothing() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		click(contact, R.id.leftBtn);
		type(contact, R.id.keyword, "wang'");
		click(contact, R.id.rightBtn);
		waitUntil("the database's search", STEP, () -> shown(contact).isEmpty());
		type(contact, R.id.keyword, "王");
		click(contact, R.id.leftBtn);
		click(contact, R.id.rightBtn);
		waitUntil("the database's search", STEP, () -> names(shown(contact)).equals(Arrays.asList("王强")));
	}
}
