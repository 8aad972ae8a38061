/*
 * An EditText that draws emoji in its text as image spans. The sticker text watcher is attached at
 * construction, and every setText reapplies the images after clearing old ones. applyEmojis makes
 * two passes over the text, both looking up the shared emoji map: first for parenthesised tokens,
 * then for single code points. The context is cast to Activity, so the view must be created with
 * one.
 */
package com.norromex.show.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.norromex.show.core.EmojiInfo;
import com.norromex.show.core.EmojiManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CodePointEncoder;
import unnamed.StickerTextWatcher;

/**
 * 贴图编辑框
 */
public class StickerEditText extends EditText {

	Context context;

	public StickerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.addTextChangedListener(new StickerTextWatcher(this));
	}

	public static void refreshEmojis(StickerEditText editText, boolean existCanSkip){
		editText.applyEmojis(existCanSkip);
	}
	
	private void applyEmojis(boolean existCanSkip) {
		Editable editable;
		// setText can run from the superclass constructor before init assigns context, so that
		// case adds no spans.
		if (context == null)
			return;

		// clear Span
		if (!existCanSkip) {
			int length = this.getText().length();
			editable = this.getText();
			Object[] spans = this.getText().getSpans(0, length, Object.class);
			for (int i = 0; i < spans.length; i++) {
				Object span = spans[i];
				if (span instanceof ImageSpan) {
					editable.removeSpan(span);
				}
			}
		}

		Map<String, EmojiInfo> emojiMap = EmojiManager
				.sharedManager((Activity) context).emojiMap;
		String s = this.getText().toString();
		Pattern jp = Pattern
				.compile("\\((.*?)\\)");
		Matcher matcherjp = jp.matcher(s);
		while (matcherjp.find()) {
			boolean skip = true;
			if (emojiMap.containsKey(matcherjp.group())) {
				// With existCanSkip, a token that already has an ImageSpan is left alone instead
				// of getting a second span.
				if (existCanSkip) {
					int start = matcherjp.start();
					int end = matcherjp.end();
					ImageSpan[] spansExisted = this.getText().getSpans(start,
							end, ImageSpan.class);
					if (spansExisted.length != 0) {
						skip = false;
					}
				}
				if (skip) {
					Bitmap bmp = emojiMap.get(matcherjp.group())
							.stickerBitmap((Activity) context);
					this.getText().setSpan(new ImageSpan(context, bmp),
							matcherjp.start(), matcherjp.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// get emoji map
		emojiMap = EmojiManager.sharedManager((Activity) context).emojiMap;

		// match emoji by code point
		int[] cpSurr = CodePointEncoder.toCodePoints(this.getText()
				.toString());
		int codelength;
		// Offset counts UTF-16 chars, not code points, so that span positions line up with the
		// Editable.
		int offset = 0;
		for (int codepoint : cpSurr) {
			boolean skip = true;
			// A supplementary code point such as U+1F600 takes two chars, so its span covers two
			// chars and its key is "0x1f600" in lowercase hex.
			codelength = Character.charCount(codepoint);
			String s1 = Integer.toHexString(codepoint);
			if (existCanSkip) {
				ImageSpan[] spansExisted = this.getText().getSpans(offset,
						offset + codelength, ImageSpan.class);
				if (spansExisted.length != 0) {
					skip = false;
				}
			}
			if (skip) {
				EmojiInfo emoji = emojiMap.get("0x" + s1);
				if (emoji != null) {
					Bitmap bmp = emoji.stickerBitmap((Activity) context);
					this.getText().setSpan(new ImageSpan(context, bmp), offset,
							offset + codelength,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			offset += codelength;
		}

	}

	/**
	 * 若设置的文字中含有EmojiMap中ID的文字转换成Emoji
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText(text, type);
		// False clears every earlier ImageSpan, because the old spans do not belong to the new
		// text.
		applyEmojis(false);
	}

}
