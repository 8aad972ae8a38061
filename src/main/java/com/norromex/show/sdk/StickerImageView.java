/*
 * A GIF view that shows a sticker's image data. The constructor's context is cast to Activity,
 * which is then used to read the data. A null sticker clears the image. When the sticker has no
 * local bytes, the image is cleared and FileHelper is asked to load it into this view.
 */
package com.norromex.show.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norromex.libview.GifView;
import com.norromex.show.core.StickerInfo;

import unnamed.FileHelper;

/**
 * 贴纸图片控件
 */
public class StickerImageView extends GifView {
	StickerInfo sticker;
	Activity activity;
	
	public StickerImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setActivity((Activity) ctx);
	}

	private void setActivity(Activity act) {
		activity = act;
	}

	public StickerInfo getSticker() {
		return sticker;
	}

	public void setSticker(StickerInfo sticker) {
		if (sticker == null) {
			this.sticker = sticker;
			this.setGifImage(null);
			return;
		}
		this.sticker = sticker;
		byte[] bytes = sticker.stickerData(activity);
		if (bytes != null) {
			this.setGifImage(bytes);
		} else {
			this.setGifImage(null);
			// 本地无数据时另行加载
			FileHelper.loadSticker(activity, sticker, this);
		}

	}

}
