package com.do1.minaim.activity.chat.widght;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.do1.minaim.parent.util.SDCardUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到800*480以内，再按质量压缩到100K以内
 */
public class ImageCompress {
	/** 长边最大像素 */
	private static final float MAX_LONG = 800f;
	/** 短边最大像素 */
	private static final float MAX_SHORT = 480f;
	/** 最大大小(KB) */
	private static final int MAX_SIZE = 100;

	/** 取得压缩后的图片，失败时为null */
	public static Bitmap getimage(String path, Context context) {
		Bitmap bitmap = getBitmapByPath(path, context);
		if (bitmap == null) {
			return null;
		}
		byte[] data = compress(bitmap, MAX_SIZE);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 压缩图片并写入文件（上传用），记录是否横图；失败时为null */
	public static File getimage2(String path, Context context) {
		getImageForShow(path, context);
		Bitmap bitmap = getBitmapByPath(path, context);
		if (bitmap == null) {
			return null;
		}
		try {
			return compressImage2(bitmap, new File(SDCardUtil.getPhotoDir(),
					SDCardUtil.getPhotoFileName()).getAbsolutePath(), false);
		} catch (IOException e) {
			return null;
		}
	}

	/** 读取图片宽高，记录是否横图（ChatUtil.isHorImg） */
	public static void getImageForShow(String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		ChatUtil.isHorImg = opts.outWidth > opts.outHeight;
	}

	/** 按比例缩小读取图片，失败时为null */
	public static Bitmap getBitmapByPath(String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		float scale = Math.max(Math.max(w, h) / MAX_LONG, Math.min(w, h) / MAX_SHORT);
		opts.inSampleSize = Math.max(1, (int) Math.ceil(scale));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 图片写入JPEG文件
	 * @param isBasic 是否原图（不按大小压缩）
	 */
	public static File compressImage2(Bitmap image, String outPath, boolean isBasic) throws IOException {
		byte[] data = compress(image, isBasic ? Integer.MAX_VALUE : MAX_SIZE);
		File file = new File(outPath);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	/** 按质量压缩到maxKb以内 */
	private static byte[] compress(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
