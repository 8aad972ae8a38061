package com.do1.minaim.activity.contact;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.activity.auth.DialogImport;
import com.do1.minaim.activity.contact.addfriends.FriendsActivity;
import com.do1.minaim.activity.messagecenter.PublicNoActivity;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Servers;

/** The contacts tab's jobs from the start: the org tree, the A-Z roster, search, the header rows and the update bar */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@Before
	public void setUp() throws Exception {
		startServers();
		Constants.XYH_SERVER = "http://127.0.0.1:" + Servers.httpPort() + "/xyh/";
		Constants.JCJR_SERVER = "http://127.0.0.1:" + Servers.httpPort() + "/jcjr/";
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** logs 张伟 in and opens the 通讯录 tab */
	public static ContactActivity openContactTab() {
		return contactTab(loginToMain());
	}

	/** the main screen's 通讯录 tab, with the org tree's top shown: the server's starred department (总经理办公室) above the tree */
	public static ContactActivity contactTab(MainActivity main) {
		click(main, R.id.tab2);
		ContactActivity contact = (ContactActivity) main.getCurrentActivity();
		// the tab's own request (LIST_ORG or LIST_STARDEPT) answered, so its late reply can't replace a later list
		waitUntil("the org tree's top", STEP, () -> names(contact.publicList).contains("技术部")
				&& names(contact.publicList).lastIndexOf("总经理办公室") > names(contact.publicList).indexOf("总经理办公室"));
		idle();
		return contact;
	}

	/** the 通讯录 (A-Z roster) side of the tab */
	public static void openRoster(ContactActivity contact) {
		click(contact, R.id.rightBtn);
		waitUntil("the roster", STEP, () -> names(contact.publicList).size() == 8 && names(contact.publicList).contains("赵敏"));
	}

	public static List<String> names(List<Map<String, Object>> list) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> m : list) {
			names.add("" + m.get("personName"));
		}
		return names;
	}

	/** back on this screen (the one above it finished): it resumes, the last screen again */
	public static void backTo(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		idle();
	}

	/** the rows the tab shows */
	public static List<Map<String, Object>> shown(ContactActivity contact) {
		return contact.publicList;
	}

	/** a header row (新的朋友, 群组, ...) of the roster */
	public static View headRow(ContactActivity contact, int id) {
		return contact.headView.findViewById(id);
	}

	/** a click on the right list's row of that name (the list's first row is the header) */
	public static void clickRow(ContactBaseActivity a, String name) {
		int i = names(a.publicList).lastIndexOf(name);
		assertTrue(name + " in " + names(a.publicList), i >= 0);
		a.rightListview.performItemClick(null, i + 1, i + 1);
		idle();
	}

	@Test
	public void orgTreeDepartmentsThenTheirPeople() {
		ContactActivity contact = openContactTab();
		// the top: the starred department (LIST_STARDEPT) first, then the departments
		assertEquals(Arrays.asList("总经理办公室", "总经理办公室", "技术部", "市场部", "行政部"), names(contact.publicList));
		assertEquals("1", contact.publicList.get(0).get("star"));

		clickRow(contact, "技术部");
		waitUntil("技术部's groups and people", STEP, () -> names(contact.publicList).contains("王强"));
		assertEquals(Arrays.asList("研发一组", "研发二组", "王强"), names(contact.publicList));
		assertEquals(View.VISIBLE, contact.leftListview.getVisibility());
		assertTrue(names(contact.leftList).contains("技术部"));

		clickRow(contact, "研发一组");
		waitUntil("研发一组's people", STEP, () -> names(contact.publicList).contains("刘洋"));
		assertEquals(Arrays.asList("刘洋", "陈静"), names(contact.publicList));

		// back up one level, then a person's row opens the card
		click(contact, R.id.leftImage);
		assertEquals(Arrays.asList("研发一组", "研发二组", "王强"), names(contact.publicList));
		clickRow(contact, "王强");
		Intent card = nextStartedIntent(STEP);
		assertEquals(ActivityNames.FriendsDetailActivity, card.getAction());
		assertEquals("u1003", card.getStringExtra("userId"));
	}

	@Test
	public void rosterAToZWithTheLetterBar() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		assertEquals(Arrays.asList("陈静", "黄磊", "李娜", "刘洋", "王强", "杨帆", "张伟", "赵敏"), names(contact.publicList));
		View wang = contact.rightAdapter.getView(4, null, contact.rightListview);
		assertEquals("W", ((TextView) wang.findViewById(R.id.alpha)).getText().toString());
		View liu = contact.rightAdapter.getView(3, null, contact.rightListview);
		assertEquals(View.GONE, liu.findViewById(R.id.alpha).getVisibility());

		// a touch on the letter bar's W jumps to W, with the letter shown over the list
		MyLetterListView bar = (MyLetterListView) contact.findViewById(R.id.MyLetterListView01);
		assertTrue(bar.getHeight() > 0);
		float y = 25.5f * bar.getHeight() / 29;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", contact.overlay.getText().toString());
		assertEquals(View.VISIBLE, contact.overlay.getVisibility());

		// a row opens the person's card
		clickRow(contact, "赵敏");
		assertEquals("u1007", nextStartedIntent(STEP).getStringExtra("userId"));
	}

	@Test
	public void searchInTheListTheDatabaseAndTheCloud() throws Exception {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		// typing filters the roster by name, pinyin or mobile
		type(contact, R.id.keyword, "li");
		idle();
		assertEquals(Arrays.asList("李娜", "刘洋"), names(contact.publicList));

		// on the department side the search word stays; back on the roster side it searches the database
		click(contact, R.id.leftBtn);
		type(contact, R.id.keyword, "wang");
		click(contact, R.id.rightBtn);
		waitUntil("the database's search", STEP, () -> names(contact.publicList).equals(Arrays.asList("王强")));

		// the cloud search (SEARCH_USER_BY_NAME) answers with the server's data
		Servers.editPerson("u1007", "personName", "赵敏敏");
		type(contact, R.id.keyword, "zhao");
		idle();
		assertEquals(Arrays.asList("赵敏"), names(contact.publicList));
		click(contact, R.id.searchYun);
		waitUntil("the cloud search", STEP, () -> names(contact.publicList).equals(Arrays.asList("赵敏敏")));
	}

	@Test
	public void headerRowsOpenNewFriendsGroupsAndPublicAccounts() {
		ContactActivity contact = openContactTab();
		openRoster(contact);
		contact.headView.findViewById(R.id.rowNewFriends).performClick();
		assertEquals(FriendsActivity.class.getName(), nextStartedIntent(STEP).getComponent().getClassName());
		contact.headView.findViewById(R.id.rowGroup).performClick();
		assertEquals(ContactGroupActivity.class.getName(), nextStartedIntent(STEP).getComponent().getClassName());
		contact.headView.findViewById(R.id.rowPublic).performClick();
		assertEquals(PublicNoActivity.class.getName(), nextStartedIntent(STEP).getComponent().getClassName());
	}

	@Test
	public void updateBarBringsTheNewContactVersion() throws Exception {
		PhoneBook.install();
		MainActivity main = loginToMain();
		assertEquals("2", Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, ""));
		Servers.editPerson("u1006", "position", "架构师");
		ContactActivity contact = contactTab(main);
		// GET_CONTACT_VERSION finds version 3: the bar shows
		waitUntil("the update bar", STEP, () -> contact.findViewById(R.id.tipsLayout).getVisibility() == View.VISIBLE);
		click(contact, R.id.tips);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.sure).performClick();
		// LIST_INCREAM_USER brings 杨帆's change into the database, with the import's progress, and the version moves on
		waitUntil("the new version", STEP, () -> "3".equals(Constants.sharedProxy.getString(ShareType.CONTACT_VERSON, "")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogImport);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("架构师", Constants.dbManager.findPersonByMobile("13800000006").postName);
		waitUntil("the bar to go", STEP, () -> contact.findViewById(R.id.tipsLayout).getVisibility() == View.GONE);
		// the changes go on to the phone book, which has no one to update
		waitUntil("the phone book's check", STEP, () -> "手机通讯录已是最新".equals(ShadowToast.getTextOfLatestToast()));
	}
}
