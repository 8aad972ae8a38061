package com.do1.minaim.activity.together;

import static com.do1.minaim.activity.app.AppJobsTest.openTab;
import static com.do1.minaim.activity.task.TaskJobsTest.pick;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.do1.qiwei.Peer;
import com.do1.minaim.activity.contact.ChooseContactActivity;
import com.do1.minaim.apptool.Constants;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TogetherJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the together home: my posts, the square with all posts and its "more" page, the menu leading to a new post */
	@Test
	public void togetherHomeListsPosts() throws Exception {
		loginToMain();
		TogetherIndexActivity home = build(TogetherIndexActivity.class);
		Activity mine = openTab(home, "我的扎堆");
		AbsListView myList = (AbsListView) mine.findViewById(R.id.listview);
		waitUntil("my posts", STEP, () -> myList.getAdapter() != null && myList.getAdapter().getCount() == 1);
		assertEquals("羽毛球俱乐部", text(myList.getAdapter().getView(0, null, myList), R.id.name));
		click(home, R.id.rightBtn);
		assertEquals("扎堆广场", home.getTabHost().getCurrentTabTag());
		Activity square = openTab(home, "扎堆广场");
		AbsListView grid = (AbsListView) square.findViewById(R.id.gridview);
		waitUntil("the square", STEP, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("读书会", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		click(square, R.id.moreTogetherLayout);
		Activity more = followNext();
		assertTrue(more instanceof MoreTogetherActivity);
		AbsListView moreList = (AbsListView) more.findViewById(R.id.listview);
		waitUntil("more posts", STEP, () -> moreList.getAdapter() != null && moreList.getAdapter().getCount() == 2);
		click(home, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(7001).performClick(); // 发起扎堆
		assertTrue(followNext() instanceof CreateTogetherActivity);
	}

	/** a new post: name and notice, members from the contact picker, sent with CREATE_TOGETHER */
	@Test
	public void createTogetherWithMembers() throws Exception {
		loginToMain();
		CreateTogetherActivity create = build(CreateTogetherActivity.class);
		click(create, R.id.rightImage);
		assertEquals("请输入扎堆名称", ShadowToast.getTextOfLatestToast());
		type(create, R.id.nameEdit, "跑步小组");
		type(create, R.id.descEdit, "周六早上珠江边");
		LinearLayout persons = (LinearLayout) create.findViewById(R.id.personLayout);
		persons.findViewById(R.id.image2).performClick(); // the add cell after me
		ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
		ChooseContactActivity chooser = (ChooseContactActivity) build(choose.intent);
		pick(chooser, "李娜");
		click(chooser, R.id.sure);
		shadowOf(create).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
		assertNotNull(persons.findViewWithTag("u1002,李娜"));
		click(create, R.id.rightImage);
		waitUntil("the post", STEP, () -> create.isFinishing());
		assertEquals("发起扎堆成功", ShadowToast.getTextOfLatestToast());
		String lina = new Peer("13800000002", "88888888").request("LIST_TOGETHER", new JSONObject("{listType:1,pageSize:100,pageNum:1}")).toString();
		assertTrue(lina.contains("跑步小组"));
	}

	/** the picture-and-text share screen (nothing in the app opens it yet): text with the emoji panel, clear, people picked, the place */
	@Test
	public void shareScreenTakesTextPeopleAndPlace() throws Exception {
		loginToMain();
		TogetherSharePicAndTextActivity share = (TogetherSharePicAndTextActivity) build(new Intent(RuntimeEnvironment.getApplication(),
				TogetherSharePicAndTextActivity.class).putExtra(TogetherSharePicAndTextActivity.TOGETHER_ID, "t4001"));
		EditText input = (EditText) share.findViewById(R.id.inputText);
		assertTrue(input.requestFocus());
		type(share, R.id.inputText, "周末一起爬山");
		assertEquals(View.VISIBLE, share.findViewById(R.id.clear).getVisibility());
		click(share, R.id.clear);
		assertEquals("", input.getText().toString());
		click(share, R.id.heart_layout);
		ShadowActivity.IntentForResult choose = shadowOf(share).getNextStartedActivityForResult();
		ChooseContactActivity chooser = (ChooseContactActivity) build(choose.intent);
		pick(chooser, "王强");
		click(chooser, R.id.sure);
		shadowOf(share).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
		LinearLayout people = (LinearLayout) share.findViewById(R.id.heart_con_layout);
		assertNotNull(people.findViewWithTag(share.getUserLogoUrl("u1003")));
		click(share, R.id.address_layout);
		waitUntil("the place", STEP, () -> Constants.latitude != 0);
	}
}
