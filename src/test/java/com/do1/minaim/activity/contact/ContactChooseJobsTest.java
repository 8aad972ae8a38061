package com.do1.minaim.activity.contact;

import static com.do1.minaim.activity.contact.ContactCardJobsTest.*;
import static com.do1.minaim.activity.contact.ContactJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.do1.minaim.R;
import com.do1.minaim.activity.auth.AuthActivity;
import com.do1.minaim.activity.auth.ImportLocalActivity;
import com.do1.minaim.activity.chat.MutilChatActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The pickers that filter the contacts, picking several contacts (chat, more actions) and importing to the phone book, from the start */
@RunWith(RobolectricTestRunner.class)
public class ContactChooseJobsTest {

	@Before
	public void setUp() throws Exception {
		new ContactJobsTest().setUp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** opens a picker from the contacts' header row, picks the row with that text, and hands the result back */
	static void pick(ContactActivity contact, int row, String text) {
		contact.headView.findViewById(row).performClick();
		Intent request = nextStartedIntent(STEP);
		Activity picker = build(request);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		waitUntil("the picker's list", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int i = 0;
		while (!("" + list.getAdapter().getItem(i)).contains(text)) {
			i++;
		}
		list.performItemClick(null, i, i);
		assertTrue(picker.isFinishing());
		shadowOf(contact).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	static List<String> userIds(List<Map<String, Object>> list) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> m : list) {
			ids.add("" + m.get("userId"));
		}
		return ids;
	}

	/** ticks the right list's row of that name in the multi-select mode */
	static void tick(ContactActivity contact, String name) {
		int i = names(contact.publicList).indexOf(name);
		contact.rightAdapter.getView(i, null, contact.rightListview).findViewById(R.id.clayout).performClick();
		idle();
	}

	@Test
	public void stageIndustryAndCityPickersFilterTheContacts() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		pick(contact, R.id.rowStage, "技术部");
		waitUntil("技术部's people", STEP, () -> names(contact.publicList).equals(Arrays.asList("王强")));
		assertEquals(View.VISIBLE, contact.findViewById(R.id.back).getVisibility());
		pick(contact, R.id.rowBusi, "研发");
		waitUntil("the industry's people", STEP, () -> names(contact.publicList).equals(Arrays.asList("刘洋", "王强")));
		pick(contact, R.id.rowCity, "佛山");
		waitUntil("the city's people", STEP, () -> names(contact.publicList).equals(Arrays.asList("杨帆")));

		// the back button reopens the last picker; its back (202) clears the filter
		click(contact, R.id.back);
		Intent request = nextStartedIntent(STEP);
		assertEquals(ContactCitys.class.getName(), request.getComponent().getClassName());
		Activity picker = build(request);
		click(picker, R.id.leftImage);
		shadowOf(contact).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		waitUntil("everyone again", STEP, () -> names(contact.publicList).size() == 8);
		assertEquals(View.GONE, contact.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void pickADepartmentAndStartAGroupChat() {
		ContactActivity contact = openContactTab();
		click(contact, R.id.rightImage);
		assertTrue(contact.choose);
		// ticking a department brings in all its people (LIST_NODE_PERSON)
		tick(contact, "技术部");
		waitUntil("技术部's people picked", STEP, () -> Wechat.idlist.size() == 5);
		assertEquals(Arrays.asList("u1001", "u1003", "u1004", "u1005", "u1006"), userIds(Wechat.idlist));
		// 发起聊天: CREATE_GROUP, then the group's chat
		click(contact, R.id.wechat);
		Intent chat = nextStartedIntent(STEP);
		assertEquals(ActivityNames.Chat2Activity, chat.getAction());
		assertEquals("1", chat.getStringExtra("isGroupChat"));
		String groupId = chat.getStringExtra("targetId");
		assertEquals("未命名群组", Constants.dbManager.queryCacheById("u1001", groupId).name);
	}

	@Test
	public void moreActionsTextInviteAddToPhoneBookAndCall() throws Exception {
		PhoneBook book = PhoneBook.install();
		Servers.editPerson("u1008", "status", "0"); // 黄磊 has not started the app yet
		ContactActivity contact = openContactTab();
		openRoster(contact);
		click(contact, R.id.rightImage);
		tick(contact, "王强");
		tick(contact, "黄磊");
		assertEquals("已选择2人", ((android.widget.TextView) contact.findViewById(R.id.tiptext)).getText().toString());

		click(contact, R.id.more);
		Activity more = followNext();
		click(more, R.id.mass);
		assertEquals("smsto:13800000003;13800000008;", nextStartedIntent(STEP).getDataString());

		click(contact, R.id.more);
		more = followNext();
		click(more, R.id.invite);
		Intent invite = nextStartedIntent(STEP);
		assertEquals("smsto:13800000008;", invite.getDataString());
		assertTrue(invite.getStringExtra("sms_body").length() > 0);

		click(more, R.id.addLocal);
		waitUntil("the phone book", STEP, () -> book.count() == 3);
		assertEquals("13800000003", book.get("王强", PhoneBook.PHONE, "data1"));
		waitUntil("the toast", STEP, () -> "成功导入联系人3个".equals(ShadowToast.getTextOfLatestToast()));

		click(more, R.id.mutil_chat);
		Intent call = nextStartedIntent(STEP);
		assertEquals(MutilChatActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("yes", call.getStringExtra("isDoMoreChat"));

		click(contact, R.id.more);
		more = followNext();
		click(more, R.id.startChat);
		Intent chat = nextStartedIntent(STEP);
		assertEquals("1", chat.getStringExtra("isGroupChat"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void firstLoginImportsMyDepartmentWithTheConflictConfirmed() {
		PhoneBook book = PhoneBook.install();
		book.add("李娜", "13800000002", "", "旧公司", "秘书");
		Activity auth = passwordLogin(MOBILE, PASSWORD);
		assertTrue(auth instanceof AuthActivity);
		// 导入 -> 本部门: the picker with my department's colleagues ticked
		click(auth, R.id.inputBtn);
		pressInDialog(R.id.input_depart);
		Activity choose = followNext();
		assertTrue(choose instanceof NewChooseContactActivity);
		waitUntil("LIST_SYN_USER", STEP, () -> Wechat.idlist.size() == 2);
		assertEquals(Arrays.asList("张伟", "李娜"), names(((ContactBaseActivity) choose).publicList));
		click(choose, R.id.import2Phone);
		// 张伟 is new and added; 李娜 is in the phone book with another company: the changes to confirm
		Activity confirm = followNext();
		assertEquals("成功导入联系人1个", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm instanceof ImportLocalActivity);
		assertEquals(1, ImportLocalActivity.datalist.size());
		assertEquals("旧公司", ImportLocalActivity.datalist.get(0).get("olddeptName"));
		assertEquals("总经理办公室", ImportLocalActivity.datalist.get(0).get("deptName"));
		// a row first shown for a change without e-mail, then reused for 李娜: her e-mail shows again
		ListView rows = (ListView) confirm.findViewById(R.id.listview);
		Map<String, Object> noMail = new HashMap<String, Object>(ImportLocalActivity.datalist.get(0));
		noMail.put("email", "");
		ImportLocalActivity.datalist.add(noMail);
		View row = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.email).getVisibility());
		ImportLocalActivity.datalist.remove(noMail);
		click(confirm, R.id.rightImage);
		waitUntil("the update", STEP, () -> confirm.isFinishing());
		assertEquals("总经理办公室", book.get("李娜", PhoneBook.ORG, "data1"));
		assertEquals("总经理助理", book.get("李娜", PhoneBook.ORG, "data4"));
		assertEquals("13800000002", book.get("李娜", PhoneBook.PHONE, "data1"));
		assertEquals("lina@qiwei.example", book.get("李娜", PhoneBook.EMAIL, "data1"));
		assertEquals(2, book.count());
	}

	@Test
	public void addContactImportsTheWholeOrganisation() {
		PhoneBook book = PhoneBook.install();
		loginToMain();
		Activity add = build(AddContact.class);
		assertTrue(((android.widget.TextView) add.findViewById(R.id.personCount)).getText().toString().contains("8"));
		click(add, R.id.btnSubmit);
		waitUntil("the phone book", STEP, () -> book.count() == 8);
	}
}
