package com.do1.minaim.activity.task;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.do1.dqdp.android.common.HttpHelper;

import com.do1.qiwei.Peer;
import com.do1.minaim.activity.chat.voice.RecoderVoice;
import com.do1.minaim.activity.contact.ChooseContactActivity;
import com.do1.minaim.activity.task.adapter.DownTaskVoiceUtil;
import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;
import com.do1.qiwei.R;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** the app list opens the tasks: one I received is marked done, one I sent opens its detail and is cancelled */
	@Test
	public void taskListMarksDoneAndCancels() throws Exception {
		loginToMain();
		Activity apps = build(new Intent(ActivityNames.AppListActivity));
		assertEquals(View.GONE, apps.findViewById(R.id.liuliangzhushouLayout).getVisibility());
		click(apps, R.id.taskLayout);
		TasksActivity tasks = (TasksActivity) followNext();
		ListView list = (ListView) tasks.findViewById(R.id.listview);
		waitUntil("my tasks", STEP, () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("检查新版本的发布说明", text(row, R.id.content));
		assertEquals("王强", text(row, R.id.name));
		assertEquals("未完成", text(row, R.id.tv_task));
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(999001).performClick(); // 标记为完成
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.content)).setText("已检查");
		note.findViewById(R.id.sure).performClick();
		waitUntil("the task done", STEP, () -> "已完成".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_task)));
		// the tasks I sent
		click(tasks, R.id.rightBtn);
		waitUntil("my sent tasks", STEP, () -> list.getAdapter().getCount() == 1
				&& "请在周五前提交本季度工作总结".equals(text(list.getAdapter().getView(0, null, list), R.id.content)));
		row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(tasks).getNextStartedActivityForResult().intent;
		assertEquals("k5001", detail.getStringExtra("taskId"));
		assertTrue(detail.getBooleanExtra("flag", false));
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(999002).performClick(); // 撤销任务
		waitUntil("the task cancelled", STEP, () -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.nullText).getVisibility());
	}

	/** a voice task I received: its detail downloads and plays the voice, marks it important and done with a note, takes a comment */
	@Test
	public void receivedVoiceTaskIsPlayedAndDone() throws Exception {
		loginToMain();
		Peer wang = new Peer("13800000003", "123456");
		String voice = upload("amr", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		String taskId = wang.request("CREATE_TASK", new JSONObject("{content:'" + voice + "',contentType:'VOICE',remark:'听一下',members:['u1001']}"))
				.getJSONObject("data").getString("taskId");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownTaskVoiceUtil.getLocalPathByVoice(voice)), new MediaInfo(3000, 0));
		TasksActivity tasks = build(TasksActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.listview);
		waitUntil("my tasks", STEP, () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("[语音]", text(row, R.id.content));
		list.performItemClick(row, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(tasks).getNextStartedActivityForResult();
		TaskDetailActivity detail = (TaskDetailActivity) build(open.intent);
		ListView talks = (ListView) detail.findViewById(R.id.listView);
		waitUntil("the voice", STEP, () -> "3〞".equals(text(detail.getWindow().getDecorView(), R.id.inquirer_voice_text)));
		assertEquals("王强 指派", text(detail.getWindow().getDecorView(), R.id.create_sender));
		assertEquals("听一下", text(detail.getWindow().getDecorView(), R.id.remarkTxt));
		click(detail, R.id.conLayout);
		// played from the downloaded file
		assertEquals(DataSource.toDataSource(DownTaskVoiceUtil.getLocalPathByVoice(voice)), shadowOf(RecoderVoice.mediaPlayer).getDataSource());
		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999001).performClick(); // 标记为重要
		assertTrue(Constants.dbManager.taskIsImportant(taskId));
		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999002).performClick(); // 标记为完成
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.content)).setText("已听");
		note.findViewById(R.id.sure).performClick();
		waitUntil("the note", STEP, () -> talks.getAdapter().getCount() == 3); // header, the note, footer
		JSONObject talk = wang.request("TASK_TALK_HISTORY", new JSONObject("{taskId:'" + taskId + "',currPage:1,pageMax:5}")).getJSONObject("data")
				.getJSONArray("pageData").getJSONObject(0);
		assertEquals("已听", talk.getString("content"));
		assertEquals("TEXT", talk.getString("msgType"));
		type(detail, R.id.inputText, "明白");
		click(detail, R.id.inputbutton);
		waitUntil("the comment", STEP, () -> talks.getAdapter().getCount() == 4);
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		// back in the list: done and marked important
		detail.finish();
		shadowOf(tasks).receiveResult(open.intent, shadowOf(detail).getResultCode(), null);
		waitUntil("the list refreshed", STEP, () -> "已完成".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_task)));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.markImageView).getVisibility());
	}

	/** a task I sent: its detail shows the assignees, pages the discussion as it scrolls, takes a comment and is cancelled */
	@Test
	public void sentTaskDiscussionPagesAndCancel() throws Exception {
		loginToMain();
		Peer wang = new Peer("13800000003", "123456");
		for (int i = 2; i <= 6; i++) {
			wang.request("TALK_IN_TASK", new JSONObject("{taskId:'k5001',content:'进度" + i + "',msgType:'TEXT'}"));
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskId", "k5001")
				.putExtra("content", "请在周五前提交本季度工作总结").putExtra("flag", true);
		TaskDetailActivity detail = (TaskDetailActivity) build(open);
		ListView talks = (ListView) detail.findViewById(R.id.listView);
		waitUntil("the first page", STEP, () -> talks.getAdapter().getCount() == 7); // header, 5 talks, footer
		LinearLayout firstLine = (LinearLayout) ((ViewGroup) detail.findViewById(R.id.lineLayout)).getChildAt(0);
		assertEquals("王强", ((TextView) firstLine.getChildAt(0)).getText().toString());
		assertEquals("刘洋", ((TextView) firstLine.getChildAt(1)).getText().toString());
		assertEquals("张伟 指派", text(detail.getWindow().getDecorView(), R.id.create_sender));
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(talks, "mOnScrollListener");
		talks.setSelection(talks.getCount() - 1); // scrolled to the end
		waitUntil("the end in view", STEP, () -> talks.getLastVisiblePosition() == talks.getCount() - 1);
		scroll.onScrollStateChanged(talks, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("the second page", STEP, () -> talks.getAdapter().getCount() == 8);
		assertEquals("收到，周四交", text(talks.getAdapter().getView(6, null, talks), R.id.content));
		type(detail, R.id.inputText, "大家加油");
		click(detail, R.id.inputbutton);
		waitUntil("the first page again", STEP, () -> talks.getAdapter().getCount() == 7
				&& "大家加油".equals(text(talks.getAdapter().getView(1, null, talks), R.id.content)));
		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999001).performClick(); // 撤销任务
		waitUntil("the cancel", STEP, () -> detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultCode());
		assertEquals(1, wang.request("TASK_DETAIL", new JSONObject("{taskId:'k5001'}")).getInt("code"));
	}

	/** a chat picture turned into a task ("转成任务"): assignees from the contact picker, a reminder time, sent; its detail opens the picture */
	@Test
	public void createTaskFromAChatPicture() throws Exception {
		loginToMain();
		String picture = upload("jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		// the extras the chat's "转成任务" passes for a picture from 王强
		Intent convert = new Intent(RuntimeEnvironment.getApplication(), CreateTaskActivity.class).putExtra("msg", picture)
				.putExtra("name", "王强").putExtra("msgType", "IMG").putExtra("from", "chat").putExtra("cmdId", "m1")
				.putExtra("userId", "u1003").putExtra("targetId", "u1003").putExtra("targetName", "王强").putExtra("isGroupChat", "0");
		CreateTaskActivity create = (CreateTaskActivity) build(convert);
		View page = create.getWindow().getDecorView();
		assertEquals("[图片]", text(page, R.id.task_content));
		assertEquals("王强", text(page, R.id.taskPerson));
		click(create, R.id.task_person_layout);
		ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
		ChooseContactActivity chooser = (ChooseContactActivity) build(choose.intent);
		pick(chooser, "刘洋");
		click(chooser, R.id.sure);
		shadowOf(create).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("刘洋", text(page, R.id.taskPerson));
		click(create, R.id.time_layout);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2027-01-15 09:30", text(page, R.id.timeTip));
		click(create, R.id.rightImage);
		waitUntil("the task sent", STEP, () -> create.isFinishing());
		JSONObject task = new Peer("13800000004", "666666").request("LIST_TASK", new JSONObject("{listType:0}")).getJSONObject("data")
				.getJSONArray("tasks").getJSONObject(0);
		assertEquals(picture, task.getString("content"));
		assertEquals("IMG", task.getString("contentType"));
		// its detail shows the picture, which opens in the viewer
		TaskDetailActivity detail = (TaskDetailActivity) build(new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("taskId", task.getString("taskId")).putExtra("content", picture).putExtra("flag", true));
		waitUntil("the picture", STEP, () -> detail.findViewById(R.id.imageLayout).getVisibility() == View.VISIBLE);
		click(detail, R.id.imageLayout);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(httpBase() + picture, viewer.getStringExtra("clickImgurl"));
		TaskImageActivity image = (TaskImageActivity) build(viewer);
		assertEquals(1, ((ViewPager) image.findViewById(R.id.hackyviewpager)).getAdapter().getCount());
	}

	/** a voice the server doesn't have is marked unusable, and only once: the header keeps one row of assignees */
	@Test
	public void missingVoiceIsMarkedUnusableOnce() throws Exception {
		loginToMain();
		String taskId = new Peer("13800000003", "123456").request("CREATE_TASK", new JSONObject("{content:'upload/gone.amr',contentType:'VOICE',members:['u1001']}"))
				.getJSONObject("data").getString("taskId");
		TaskDetailActivity detail = (TaskDetailActivity) build(new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("taskId", taskId).putExtra("content", "upload/gone.amr").putExtra("flag", false));
		View icon = detail.findViewById(R.id.inquirer_send_voice);
		waitUntil("the voice refused", STEP, () -> icon.getBackground() != null
				&& shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.novoice);
		Thread.sleep(500);
		idle();
		assertFalse(detail.findViewById(R.id.conLayout).isClickable());
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.lineLayout)).getChildCount());
	}

	/** ticks a person in the contact picker, found by the picker's search, as a user does */
	public static void pick(ChooseContactActivity chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.list_view);
		waitUntil("the picker's list", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		type(chooser, R.id.keyword, name);
		click(chooser, R.id.rightBtn);
		waitUntil(name + " in the picker", STEP, () -> row(list, name) != null);
		row(list, name).findViewById(R.id.clayout).performClick();
		idle();
	}

	static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) v.findViewById(R.id.name);
			if (t != null && name.equals(t.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** uploads a file to the stand-in HTTP server as the app's upload does, returning its url */
	static String upload(String sufix, byte[] data) throws Exception {
		File file = File.createTempFile("upload", "." + sufix);
		Files.write(file.toPath(), data);
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("file", file);
		form.put("sufix", sufix);
		return new JSONObject(new HttpHelper().sendFileHttp(httpBase() + "file/upload", form)).getJSONObject("data").getString("url");
	}
}
