/*
 * Loads this emoji's image from the app assets under emoji/ by its file name and returns it as a
 * bitmap with density 300, or null if the asset cannot be opened.
 */
package com.norromex.show.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class EmojiInfo {

	public String emojiFileName;
	public String emojiName;
	
	public Bitmap stickerBitmap(Activity activity) {
		String filePath = "emoji/"+emojiFileName;
		Bitmap bmp = null;
		try {
			InputStream is = activity.getAssets().open(filePath);
			bmp = BitmapFactory.decodeStream(is);
			bmp.setDensity(300);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return bmp;
	}
}
