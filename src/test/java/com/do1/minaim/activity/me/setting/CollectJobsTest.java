package com.do1.minaim.activity.me.setting;

import static com.do1.minaim.activity.me.personal.MeJobsTest.openMe;
import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.task.adapter.DownTaskVoiceUtil;
import com.do1.qiwei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Favourites: the list (LIST_CONTENT_FAVORITE), a text, image and voice favourite, edit and delete */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {
	@Before
	public void setUp() throws Exception {
		// the device's SD card, where the sticker SDK the detail screens register keeps its files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startServers();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	/** logs in and opens the favourites from the me tab, waiting for the list */
	static MyCollectActivity openFavourites(int count) {
		Activity me = openMe();
		click(me, R.id.id_collect);
		MyCollectActivity list = (MyCollectActivity) followNext();
		waitUntil(count + " favourites", STEP, () -> listView(list).getAdapter().getCount() == count);
		return list;
	}

	static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	/** a row's text, as the list's adapter shows it */
	static String row(Activity list, int position, int id) {
		View item = listView(list).getAdapter().getView(position, null, listView(list));
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** taps a favourite and builds its detail */
	static MyCollectDetailActivity open(Activity list, int position) {
		shadowOf(listView(list)).performItemClick(position);
		return (MyCollectDetailActivity) followNext();
	}

	/** the list, newest first; the detail of a text (its author from the local contacts), an image and a voice */
	@Test
	public void favouritesListedAndShown() {
		MyCollectActivity list = openFavourites(3);
		assertEquals("[语音] 刘洋 明天上午十点技术评审，请准时参加", row(list, 0, R.id.message) + " " + row(list, 1, R.id.name) + " "
				+ row(list, 2, R.id.message));

		MyCollectDetailActivity text = open(list, 2);
		assertEquals("王强 技术部 收藏于:2026-11-20 09:30", text(text, R.id.name) + " " + text(text, R.id.destName) + " "
				+ text(text, R.id.collectTime));
		assertEquals("明天上午十点技术评审，请准时参加", text(text, R.id.message));

		MyCollectDetailActivity image = open(list, 1);
		ImageView collected = (ImageView) image.findViewById(R.id.collectImage);
		waitUntil("the image", STEP, () -> collected.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) collected.getDrawable()).getBitmap().getWidth());

		// the device's decoder: the downloaded voice lasts 3 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownTaskVoiceUtil.getLocalPathByVoice("upload/fav3.amr")),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		MyCollectDetailActivity voice = open(list, 0);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.conLayout).getVisibility());
		waitUntil("the voice's length", STEP, () -> "3\u301e".equals(text(voice, R.id.inquirer_voice_text)));
	}

	/** edit (EDIT_CONTENT_FAVORITE) from the detail's menu, shown there and in the reloaded list; delete (DEL_CONTENT_FAVORITE) */
	@Test
	public void favouriteEditedAndDeleted() {
		MyCollectActivity list = openFavourites(3);
		MyCollectDetailActivity detail = open(list, 2);
		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999005).performClick();
		Activity edit = followNext();
		assertTrue(edit instanceof MyCollectEditActivity);
		assertEquals("明天上午十点技术评审，请准时参加", text(edit, R.id.editText));
		click(edit, R.id.clear);
		assertEquals("", text(edit, R.id.editText));
		type(edit, R.id.editText, "技术评审改到周五");
		click(edit, R.id.rightImage);
		waitUntil("the edit saved", STEP, edit::isFinishing);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
		assertEquals("技术评审改到周五", text(detail, R.id.message));
		detail.finish();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
		waitUntil("the list reloaded", STEP, () -> "技术评审改到周五".equals(row(list, 2, R.id.message)));

		detail = open(list, 1);
		click(detail, R.id.rightImage);
		ShadowDialog.getLatestDialog().findViewById(999004).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		waitUntil("the favourite deleted", STEP, detail::isFinishing);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
		waitUntil("the list reloaded", STEP, () -> listView(list).getAdapter().getCount() == 2);
		assertEquals("[语音] 技术评审改到周五", row(list, 0, R.id.message) + " " + row(list, 1, R.id.message));
	}
}
