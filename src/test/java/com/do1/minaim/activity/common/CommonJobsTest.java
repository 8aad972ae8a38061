package com.do1.minaim.activity.common;

import static com.do1.qiwei.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.do1.minaim.activity.app.Peer;
import com.do1.minaim.activity.common.adapter.ImageBean;
import com.do1.qiwei.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
	@Before
	public void setUp() throws Exception {
		startServers();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		Peer.closeAll();
		stopServers();
	}

	/** the device's picture store: the JPEGs in a folder of the external storage */
	public static class Pictures extends ContentProvider {
		static File folder;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE });
			for (String name : new String[] { "a.jpg", "b.jpg" }) {
				File f = new File(folder, name);
				c.addRow(new Object[] { f.getAbsolutePath(), f.getName(), "" + f.length() });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** the picture picker: an album, two pictures ticked, one dropped in the preview, the other sent back compressed */
	@Test
	public void pickerReturnsTheChosenPictures() throws Exception {
		Pictures.folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		Pictures.folder.mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Pictures.folder, name));
		}
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		Activity albums = build(new Intent(RuntimeEnvironment.getApplication(), PicCommonChooseActivity.class)
				.putExtra(PicCommonChooseActivity.MAX_CHOOSE_COUNT, 2));
		ListView list = (ListView) albums.findViewById(R.id.listview);
		waitUntil("the albums", STEP, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View album = list.getAdapter().getView(0, null, list);
		assertEquals("Camera", ((TextView) album.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) album.findViewById(R.id.count)).getText().toString());
		list.performItemClick(album, 0, 0);
		ShadowActivity.IntentForResult openAlbum = shadowOf(albums).getNextStartedActivityForResult();
		PicCommonChooseDetailActivity grid = (PicCommonChooseDetailActivity) build(openAlbum.intent);
		GridView photos = (GridView) grid.findViewById(R.id.photo_grid);
		photos.getAdapter().getView(0, null, photos).performClick();
		photos.getAdapter().getView(1, null, photos).performClick();
		assertEquals("预览(2)", ((TextView) grid.findViewById(R.id.pic_priview_btn)).getText().toString());
		// the preview: the second picture dropped
		click(grid, R.id.pic_priview_btn);
		ShadowActivity.IntentForResult openPreview = shadowOf(grid).getNextStartedActivityForResult();
		PicCommonPriviewActivity preview = (PicCommonPriviewActivity) build(openPreview.intent);
		preview.viewPager.setCurrentItem(1);
		click(preview, R.id.pic_priview_choose_check_layout);
		assertEquals("发送(1)", ((TextView) preview.findViewById(R.id.rightImage)).getText().toString());
		click(preview, R.id.leftImage);
		shadowOf(grid).receiveResult(openPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		idle();
		assertEquals(2, ((LinearLayout) grid.findViewById(R.id.horizontalLayout)).getChildCount()); // one picture and the empty place
		click(grid, R.id.rightImage); // 发送
		waitUntil("the pictures compressed", STEP, () -> grid.isFinishing());
		shadowOf(albums).receiveResult(openAlbum.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(PicCommonChooseActivity.RETURN_OK, shadowOf(albums).getResultCode());
		ImageBean chosen = (ImageBean) shadowOf(albums).getResultIntent().getSerializableExtra(PicCommonChooseActivity.SEND_BODY_FILES);
		assertEquals(1, chosen.getChildPicList().size());
		assertEquals("a.jpg", chosen.getChildPicList().get(0).getPicName());
		File sent = chosen.getChildPicList().get(0).getPicFile();
		assertTrue(sent.length() > 0);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "minaim/photo"), sent.getParentFile());
	}
}
