package com.do1.minaim.parent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 取得选中图片的文件路径
 */
public class ThumbnailUtil {

	public static String getImageThumbnailPath(Context context, ContentResolver cr, String uri) {
		Uri imageUri = Uri.parse(uri);
		if ("file".equals(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		String path = uri;
		Cursor cursor = cr.query(imageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
