/*
 * Displays text in which emoji and sticker markers are drawn as images, by wrapping every string
 * passed to setText in image spans before handing it to TextView. Two passes run over the same
 * emoji map: one for parenthesised names, one for single code points. The context must be an
 * Activity, since it is cast to one for the emoji manager and bitmap loading.
 */
package com.norromex.show.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norromex.show.core.EmojiInfo;
import com.norromex.show.core.EmojiManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CodePointEncoder;

/**
 * 可含有贴纸的文本控件
 */
public class StickerTextView extends TextView {

	Context context;

	public StickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 若设置的文字中含有EmojiMap中ID的文字转换成Emoji
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
			if (context == null) context = getContext(); // TextView's constructor calls setText first
			if (text == null) text = "";
			// Null text becomes empty so the matching below always has a string.
			SpannableString spanStr = new SpannableString(text);

			Map<String, EmojiInfo> emojiMap = EmojiManager
					.sharedManager((Activity) context).emojiMap;
			String s = spanStr.toString();
			// Non-greedy match, so "(a)(b)" gives "(a)" and "(b)"; the looked-up key includes the
			// parentheses.
			Pattern jp = Pattern
					.compile("\\((.*?)\\)");
			Matcher matcherjp = jp.matcher(s);
			while (matcherjp.find()) {
				if (emojiMap.containsKey(matcherjp.group())) {
					Bitmap bmp = emojiMap.get(matcherjp.group()).stickerBitmap(
							(Activity) context);
					spanStr.setSpan(new ImageSpan(context, bmp),
							matcherjp.start(), matcherjp.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// get emoji map
			emojiMap = EmojiManager.sharedManager((Activity) context)
					.emojiMap;

			// match emoji by code point
			int[] cpSurr = CodePointEncoder.toCodePoints(text.toString());
			int codelength;
			int offset = 0;
			// Each code point is looked up as "0x" plus lowercase hex, for example U+1F600 as
			// "0x1f600"; offset advances by its UTF-16 length (2 here), so each span covers the
			// whole surrogate pair.
			for (int codepoint : cpSurr) {
				codelength = Character.charCount(codepoint);
				String s1 = Integer.toHexString(codepoint);
				EmojiInfo emoji = emojiMap.get("0x" + s1);
				if (emoji != null) {
					Bitmap bmp = emoji.stickerBitmap((Activity) context);
					spanStr.setSpan(new ImageSpan(context, bmp), offset, offset
							+ codelength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				offset += codelength;
			}
			super.setText(spanStr, type);

	}

}
