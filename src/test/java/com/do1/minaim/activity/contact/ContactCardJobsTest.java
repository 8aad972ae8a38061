package com.do1.minaim.activity.contact;

import static com.do1.minaim.activity.contact.ContactJobsTest.*;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.me.personal.PersonalPhotoActivity;
import com.do1.minaim.activity.wapview.WapViewProActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.parent.util.ImageViewTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** A contact's card (ContactDetailActivity, its school variant) and the groups (ContactGroupActivity, ContactGroupDetailActivity) from the start */
@RunWith(RobolectricTestRunner.class)
public class ContactCardJobsTest {

	@Before
	public void setUp() throws Exception {
		new ContactJobsTest().setUp();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	public static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** presses the button of that id in the dialog shown last (ButtonDialog, DialogForBottom) */
	public static void pressInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	public static Intent started() {
		return nextStartedIntent(STEP);
	}

	@Test
	public void cardShowsTheContactStarsCallsTextsAndAddsToThePhoneBook() {
		PhoneBook book = PhoneBook.install();
		loginToMain();
		// a group member's card: 陈静, a woman, seen by 张伟, a man
		Activity card = build(new Intent(ActivityNames.ContactDetailActivity).putExtra("userId", "u1005").putExtra("personName", "陈静"));
		assertTrue(card instanceof NewContactDetailActivity);
		waitUntil("USER_INFO", STEP, () -> "陈静".equals(text(card, R.id.id_name)));
		assertEquals("研发一组", text(card, R.id.id_deptName));
		assertEquals("测试工程师", text(card, R.id.id_position));
		assertEquals("13800000005", text(card, R.id.id_mobile));
		assertEquals("6005", text(card, R.id.id_shortMobile));
		assertEquals(R.drawable.sex_women, background(card, R.id.id_sex));
		// showInfo's rows, one opening the organisation's page
		LinearLayout rows = (LinearLayout) card.findViewById(R.id.addLayout);
		waitUntil("showInfo", STEP, () -> rows.getChildCount() == 2);
		ViewGroup company = (ViewGroup) rows.getChildAt(1).findViewById(R.id.itemLayout);
		assertEquals("广州启维科技有限公司", ((TextView) company.getChildAt(0).findViewById(R.id.showName)).getText().toString());
		company.getChildAt(0).performClick();
		Intent page = started();
		assertEquals(WapViewProActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("/xyh/user/companyAddress?userId=u1005"));

		// star (STAR_ROSTER_EDIT): the server and the database keep it
		assertEquals(R.drawable.contacts_start_notyet, background(card, R.id.id_btn_star));
		click(card, R.id.id_btn_star);
		waitUntil("the star", STEP, () -> background(card, R.id.id_btn_star) == R.drawable.contacts_start);
		assertEquals("1", Constants.dbManager.queryPersonStar("u1005"));

		// call the mobile, then the short number: each dialog dials its own number
		click(card, R.id.id_btn_callMobile);
		pressInDialog(98003);
		assertEquals("tel:13800000005", started().getDataString());
		click(card, R.id.id_btn_callShort);
		pressInDialog(98003);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6005", call.getDataString());
		click(card, R.id.id_btn_sendSmsToTel);
		pressInDialog(98001);
		assertEquals("smsto:13800000005", started().getDataString());

		// add to the phone book
		click(card, R.id.id_btn_addToLocal);
		pressInDialog(R.id.sure);
		assertEquals("13800000005", book.get("陈静", PhoneBook.PHONE, "data1"));
		assertEquals("研发一组", book.get("陈静", PhoneBook.ORG, "data1"));

		// the avatar, once loaded, opens big
		waitUntil("the avatar", STEP, () -> new java.io.File(ImageViewTool.imageCachePath + "u1005.jpg").exists());
		click(card, R.id.imageView2);
		Intent photo = started();
		assertEquals(PersonalPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("logoUrl").endsWith("u1005.jpg"));

		// send a message: the chat with her
		click(card, R.id.id_btn_send_eim);
		Intent chat = started();
		assertEquals(ActivityNames.Chat2Activity, chat.getAction());
		assertEquals("u1005", chat.getStringExtra("targetId"));
		assertEquals("u1001_u1005", chat.getStringExtra("chatId"));
	}

	@Test
	public void schoolCardShowsLevelAreaAndUnit() {
		loginToMain();
		Activity card = build(new Intent(ActivityNames.ContactSchoolDetailActivity).putExtra("userId", "u1003"));
		waitUntil("USER_INFO", STEP, () -> "王强".equals(text(card, R.id.id_name)));
		assertEquals("技术部", text(card, R.id.id_person_date));
		assertEquals("深圳", text(card, R.id.tv_area));
		assertEquals("广州启维科技有限公司", text(card, R.id.tv_unit));
		// 6 points: a moon and two stars
		assertEquals(3, ((LinearLayout) card.findViewById(R.id.work_position)).getChildCount());

		// the menu's star (STAR_ROSTER_EDIT with the SchoolDetail reply)
		click(card, R.id.rightImage);
		pressInDialog(999001);
		waitUntil("the star", STEP, () -> "1".equals(Constants.dbManager.queryPersonStar("u1003")));

		click(card, R.id.mobileLayout);
		pressInDialog(98003);
		assertEquals("tel:13800000003", started().getDataString());
		click(card, R.id.unitLayout);
		assertTrue(started().getStringExtra("url").endsWith("/xyh/user/companyAddress?userId=u1003"));
		click(card, R.id.id_btn_send_eim);
		assertEquals("u1003", started().getStringExtra("targetId"));
	}

	@Test
	public void groupsListThenMembersThenTheGroupChat() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		contact.headView.findViewById(R.id.rowGroup).performClick();
		Activity groups = followNext();
		assertTrue(groups instanceof ContactGroupActivity);
		ListView list = (ListView) groups.findViewById(R.id.listview);
		waitUntil("LIST_GROUP", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("技术交流群", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("groupName"));
		list.performItemClick(null, 2, 0);
		assertNull("the footer 2个群聊 opens nothing", shadowOf(groups).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		Activity detail = followNext();
		assertTrue(detail instanceof ContactGroupDetailActivity);

		// GROUP_INFO: the members, me first, five a row
		LinearLayout members = (LinearLayout) detail.findViewById(R.id.personLayout);
		waitUntil("GROUP_INFO", STEP, () -> members.getChildCount() == 1);
		View row = members.getChildAt(0);
		assertEquals("张伟", ((TextView) row.findViewById(R.id.name1)).getText().toString());
		assertEquals(5, Constants.dbManager.queryPersonByGroupId("g2001").size());
		row.findViewById(R.id.layout2).performClick();
		Intent card = started();
		assertEquals(ActivityNames.ContactDetailActivity, card.getAction());
		assertEquals(((TextView) row.findViewById(R.id.name2)).getText().toString(), card.getStringExtra("personName"));

		// the group's chat, with the group's chatId
		click(detail, R.id.exitGroup);
		Intent chat = started();
		assertEquals(ActivityNames.Chat2Activity, chat.getAction());
		assertEquals("g2001", chat.getStringExtra("chatId"));
		assertEquals("g2001", chat.getStringExtra("targetId"));
	}
}
