package com.do1.minaim.parent.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SD卡上的应用目录
 */
public class SDCardUtil {

	/** 应用根目录 */
	private static String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/minaim";

	/** 图片缓存目录 */
	public static String imageCache = root + "/imageCache";

	/** 语音目录 */
	public static String getVoiceDir() {
		return getVoiceDirByPath(root + "/voice").getAbsolutePath();
	}

	/** 取得目录，不存在时创建 */
	public static File getVoiceDirByPath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 拍照保存目录 */
	public static String getTakingPhotoDir() {
		return getVoiceDirByPath(root + "/camera").getAbsolutePath();
	}

	/** 图片保存目录 */
	public static File getPhotoDir() {
		return getVoiceDirByPath(root + "/photo");
	}

	/** 以时间命名的照片文件名 */
	public static String getPhotoFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
	}

	/** 删除目录下的缓存文件 */
	public static void delFolderImageCache(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					delFolderImageCache(file.getAbsolutePath());
				}
				file.delete();
			}
		}
	}
}
