package com.norromex.show.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StickerTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StickerTextViewTest {
	Activity activity;

	@Before
	public void setUp() throws Exception {
		StickerTestSupport.resetSdk();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static int[] spanStarts(CharSequence text) {
		Spanned spanned = (Spanned) text;
		ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
		int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++)
			starts[i] = spanned.getSpanStart(spans[i]);
		java.util.Arrays.sort(starts);
		return starts;
	}

	@Test
	public void emojiKeysAreDrawnAsImagesInText() {
		// the first view made in the process loads the emoji table (StickerTextView's constructor order)
		StickerTextView textView = new StickerTextView(activity, null);
		textView.setText("好(微笑)\u2764(未知)\uD83D\uDE04");
		assertEquals("[1, 5, 10]", java.util.Arrays.toString(spanStarts(textView.getText())));

		StickerEditText editText = new StickerEditText(activity, null);
		editText.setText("(微笑)x");
		editText.append("\uD83D\uDE04");
		assertEquals("[0, 5]", java.util.Arrays.toString(spanStarts(editText.getText())));
	}
}
