package com.norromex.show.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norromex.show.core.StickerInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceHelper;
import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StickerInputViewTest {
	Activity activity;
	StickerEditText editText;
	StickerButton button;
	StickerInputView inputView;
	List<StickerInfo> picked = new ArrayList<StickerInfo>();

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// wired as ChatBaseActivity.initEmojiInfo wires its input bar
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		editText = new StickerEditText(activity, null);
		button = new StickerButton(activity, null);
		inputView = new StickerInputView(activity, null);
		root.addView(editText);
		root.addView(button);
		root.addView(inputView);
		activity.setContentView(root);
		inputView.setRootView(root);
		inputView.setStickerButton(button);
		inputView.setStickerEditText(editText);
		inputView.setStickerInputListener(picked::add);
		button.setStickerInputView(inputView);
		StickerTestSupport.waitFor(() -> true);
	}

	View tab(int index) {
		LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) inputView.popupView.findViewById(R.id.scrollview)).getChildAt(0);
		return tabs.getChildAt(index);
	}

	@Test
	public void panelSwitchesBetweenKeyboardEmojisAndStickerTabs() throws Exception {
		button.performClick();
		StickerTestSupport.waitFor(() -> true);
		assertTrue(inputView.popupWindow.isShowing());
		assertTrue(button.isChecked());
		assertEquals(View.VISIBLE, inputView.emojisView.getVisibility());

		// emoji page: a tap puts the key in the edit box, drawn as an image
		GridView grid = (GridView) inputView.emojisView.getChildAt(0).findViewById(R.id.emoticons_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_root).performClick();
		assertEquals("(微笑)", editText.getText().toString());
		assertEquals(1, editText.getText().getSpans(0, 4, ImageSpan.class).length);
		// a code-point key goes in as the character itself
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_root).performClick();
		assertEquals("(微笑)\uD83D\uDE04", editText.getText().toString());
		assertEquals(2, editText.getText().getSpans(0, editText.length(), ImageSpan.class).length);

		// the package tab shows its stickers and is remembered
		tab(1).performClick();
		assertEquals(View.VISIBLE, inputView.stickersView.getVisibility());
		assertEquals(View.INVISIBLE, inputView.emojisView.getVisibility());
		assertEquals("basic", PreferenceHelper.getInstance().getString(activity, StickerInputView.FOCUSED_PKG_KEY));

		// touching the edit box closes the panel for the keyboard
		editText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(inputView.popupWindow.isShowing());
		assertFalse(button.isChecked());
	}

	@Test
	public void tapOrLongPressOnStickerReachesListener() throws Exception {
		button.performClick();
		tab(1).performClick();
		StickerTestSupport.waitFor(() -> true);
		GridView grid = (GridView) inputView.stickersView.getChildAt(0).findViewById(R.id.emoticons_grid);
		View cell = grid.getChildAt(1);

		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, picked.size());
		assertEquals("basic/nod", picked.get(0).stickerID());

		// a long press shows the GIF preview, its release still sends the sticker
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("basic/nod", inputView.stickersView.previewImageView.getSticker().stickerID());
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(2, picked.size());
		assertEquals(null, inputView.stickersView.previewImageView.getSticker());
	}
}
