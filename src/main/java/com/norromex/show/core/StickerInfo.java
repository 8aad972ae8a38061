/*
 * Describes one sticker by package id, package kind and an id of the form "package/name", and
 * loads its GIF bytes or PNG thumbnail. Stickers from packed packages are read from the app assets
 * under stickers/<package>/gifs or thumbs, while downloaded ones come from the same subfolders
 * under StickerManager's storage directory. The factory methods set the kind directly, whereas
 * stickerWithID takes the package from the id prefix and asks StickerManager for its kind. Both
 * loaders return null when the id has no slash or the kind is neither packed nor downloaded.
 */
package com.norromex.show.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileHelper;
import unnamed.PackageKinds;
import unnamed.StickerManager;

public class StickerInfo {

	public String packageID;
	public PackageKinds.Kind packageType;
	/**
	 * The full id including the package prefix; the text after the first slash names the gif and
	 * thumb files.
	 */
	public String _stickerID;
	public String name;

	/**
	 * Same as initWithDownloadSticker but also sets the display name.
	 */
	public static StickerInfo downloadStickerInPackage(String packageID,
			String stickerID, String name) {
		StickerInfo info = initWithDownloadSticker(packageID, stickerID);
		info.name = name;
		return info;
	}

	public static StickerInfo initWithDownloadSticker(String packageID,
			String stickerID) {
		StickerInfo info = new StickerInfo();
		if (info != null) {
			info.packageType = PackageKinds.Kind.kDownloadedPackage;
			info.packageID = packageID;
			info._stickerID = stickerID;
		}
		return info;
	}

	public static StickerInfo initWithLocalSticker(String packageID,
			String stickerID) {
		StickerInfo info = new StickerInfo();
		if (info != null) {
			info.packageType = PackageKinds.Kind.kPackedPackage;
			info.packageID = packageID;
			info._stickerID = stickerID;
		}
		return info;
	}

	/**
	 * Same as initWithLocalSticker but also sets the display name.
	 */
	public static StickerInfo localStickerInPackage(String packageID,
			String stickerID, String name) {
		StickerInfo info = initWithLocalSticker(packageID, stickerID);
		info.name = name;
		return info;
	}

	public static StickerInfo stickerWithID(Activity activity,
			String stickerID) {
		// Ids of two characters or fewer, or without a slash, give null; "pk/a" yields package
		// "pk".
		if (stickerID.length() > 2){
			int n = stickerID.indexOf('/');
			if (n >= 0) {
				StickerInfo info = new StickerInfo();
				info.packageID = stickerID.substring(0, n);
				info.packageType = StickerManager.getInstance(activity)
						.getPackageKind(info.packageID);
				// The whole id is kept, so stickerData and stickerThumb split it again to find the
				// file name.
				info._stickerID = stickerID;
				return info;
			}
		}
		return null;
	}

	public byte[] stickerData(Activity activity) {
		byte[] data = null;
		int n = _stickerID.indexOf('/');
		if (n >= 0) {
			// For id "pk/smile" in a packed package, this reads the asset
			// stickers/pk/gifs/smile.gif.
			String gifName = _stickerID.substring(n + 1);
			if (packageType == PackageKinds.Kind.kPackedPackage) {
				String filePath = "stickers/" + packageID + "/gifs/" + gifName
						+ ".gif";
				try {
					InputStream is = activity.getAssets().open(filePath);
					data = FileHelper.readBytes(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				if (packageType == PackageKinds.Kind.kDownloadedPackage) {
					// The storage dir is joined without a separator, so it has to end with one for
					// the path to resolve.
					String dir = StickerManager.getStorageDir();
					String packageDir = dir + packageID + "/";
					String subDir = packageDir + "gifs/";
					String filePath = subDir + gifName + ".gif";
					try {
						data = FileHelper.readFileBytes(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	public String stickerID() {
		return _stickerID;
	}

	public Bitmap stickerThumb(Activity activity) {
		Bitmap thumb = null;
		int n = _stickerID.indexOf('/');
		if (n >= 0) {
			// For id "pk/smile", the thumbnail is smile.png in the package's thumbs folder.
			String gifName = _stickerID.substring(n + 1);
			if (packageType == PackageKinds.Kind.kPackedPackage) {
				String filePath = "stickers/" + packageID + "/thumbs/" + gifName
						+ ".png";
				try {
					InputStream is = activity.getAssets().open(filePath);
					thumb = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (packageType == PackageKinds.Kind.kDownloadedPackage) {
					String dir = StickerManager.getStorageDir();
					String packageDir = dir + packageID + "/";
					String subDir = packageDir + "thumbs/";
					// decodeFile gives null when the file is missing or cannot be decoded, so
					// thumb stays null.
					thumb = BitmapFactory.decodeFile(subDir + gifName + ".png");
				}
			}
		}
		return thumb;
	}

}
