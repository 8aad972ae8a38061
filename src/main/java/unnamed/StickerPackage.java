/*
 * Describes one sticker package and loads its tab image and its list of stickers. The static parse
 * and create methods build an instance from a map and set its kind. Packed and downloaded packages
 * get only an id and a name; online ones also get URLs and a description. Packed packages read
 * files from the app assets under stickers/<id>/, and downloaded ones read the same layout under
 * StickerManager's storage directory. getStickers loads the list once and caches it, while online
 * and unknown kinds give an empty list and no tab image.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norromex.show.core.StickerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StickerPackage
{
	/**
	 * Decides which branch loadTabBitmap and loadStickers take.
	 */
	public PackageKinds.Kind packageType;
	public String packageId;
	public String packageName;
	public String thumbUrl;
	public String zipUrl;
	public String bannerUrl;
	public String description;
	public String previewUrl;
	
	/**
	 * Matched to stickerIds by index and may be shorter than it. It is kept across loads, so a
	 * reload does not read names again.
	 */
	private List stickerNames;
	private List stickerIds;
	/**
	 * Cache filled by loadStickers; null means the list has not been loaded yet.
	 */
	private List stickers;
	
	public StickerPackage()
	{
		super();
	}
	
	public static StickerPackage parsePacked(Map map)
	{
		StickerPackage packageInfo = new StickerPackage();
		if (packageInfo != null)
		{
			packageInfo.packageType = PackageKinds.Kind.kPackedPackage;
			packageInfo.packageId = (String) map.get("id");
			packageInfo.packageName = (String) map.get("name");
		}
		return packageInfo;
	}
	
	public static StickerPackage parseOnline(Map map)
	{
		StickerPackage packageInfo = new StickerPackage();
		if (packageInfo != null)
		{
			packageInfo.packageType = PackageKinds.Kind.kOnlinePackage;
			packageInfo.packageId = (String) map.get("id");
			packageInfo.packageName = (String) map.get("name");
			packageInfo.thumbUrl = (String) map.get("thumb_url");
			packageInfo.zipUrl = (String) map.get("zip_url");
			packageInfo.bannerUrl = (String) map.get("banner_url");
			packageInfo.description = (String) map.get("description");
			packageInfo.previewUrl = (String) map.get("preview_url");
		}
		
		return packageInfo;
	}
	
	public static StickerPackage parseDownloaded(Map map)
	{
		StickerPackage packageInfo = new StickerPackage();
		if (packageInfo != null)
		{
			packageInfo.packageType = PackageKinds.Kind.kDownloadedPackage;
			packageInfo.packageId = (String) map.get("id");
			packageInfo.packageName = (String) map.get("name");
		}
		return packageInfo;
	}
	
	/**
	 * Each create method only delegates to the matching parse method.
	 */
	public static StickerPackage createPacked(Map map)
	{
		return parsePacked(map);
	}
	
	public static StickerPackage createDownloaded(Map map)
	{
		return parseDownloaded(map);
	}
	
	public static StickerPackage createOnline(Map map)
	{
		return parseOnline(map);
	}
	
	/**
	 * Returns null for online and unknown kinds, and also when the image file can't be opened or
	 * decoded.
	 */
	public Bitmap loadTabBitmap(Activity activity) {
		Bitmap img = null;
		if (this.packageType == PackageKinds.Kind.kPackedPackage)
		{
			InputStream stream = null;
			String path = "stickers/" + this.packageId + "/sticker_tab_" + this.packageId + ".png";
			try
			{
				stream = activity.getAssets().open(path);
				img = BitmapFactory.decodeStream(stream);
				
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if (this.packageType == PackageKinds.Kind.kDownloadedPackage)
		{
			String name = "sticker_tab_" + this.packageId + ".png";
			String baseDir = StickerManager.getStorageDir();
			String packageDir = baseDir + this.packageId + "/";
			String avatarFile = packageDir + name;
			
			img = BitmapFactory.decodeFile(avatarFile);
		}
		return img;
	}

	/**
	 * If the count check fails, stickers stays null, so the next call tries again. Other failures
	 * cache whatever stickers were built before the failure.
	 */
	public List getStickers(Activity activity)
	{
		if (this.stickers == null)
		{
			this.loadStickers(activity);
		}
		return this.stickers;
	}

	public void loadStickers(Activity activity)
	{
		List stickerArray = new ArrayList();
		if (this.packageType == PackageKinds.Kind.kPackedPackage)
		{
			String assetJsonPath = "stickers/" + this.packageId + "/" + this.packageId + ".json";
			InputStream stream = null;
			try
			{
				stream = activity.getAssets().open(assetJsonPath);
				String contents = FileHelper.readStream(stream);
				stream.close();
				
				Map jsonObj = JsonHelper.parseMap(contents);

				// The JSON must contain an ids list. names is optional and may be either a list or
				// a single string.
				if (jsonObj instanceof Map && jsonObj.get("ids") != null && jsonObj.get("ids") instanceof List)
				{
					if (this.stickerNames == null)
					{
						if (jsonObj.get("names") instanceof List)
							this.stickerNames = (List)jsonObj.get("names");
						else if (jsonObj.get("names") instanceof String)
						{
							// A names string is split on the full-width comma, so "a，b" gives [a,
							// b].
							this.stickerNames = Arrays.asList(((String) jsonObj.get("names")).split("，"));
						}
					}
					if (this.stickerNames == null)
						this.stickerNames = new ArrayList();
					int count = 0;
					// count may be a number or a numeric string. A missing count throws when it is
					// unboxed, and a non-numeric string throws when parsed; the catch below logs
					// both.
					if (jsonObj.get("count") instanceof String)
					{
						count = Integer.parseInt((String) jsonObj.get("count"));
					}
					else
					{
						count = (Integer) jsonObj.get("count");
					}
					this.stickerIds = (List) jsonObj.get("ids");
					
					// On a mismatch the method returns before this.stickers is assigned.
					if (this.stickerIds.size() != count)
					{
						Log.e("PackageInfo", "Error!!!!!  sticker id count not equal with count in json");
						return;
					}
					
					for (int ix = 0; ix < count; ++ix)
					{
						String name = null;
						// With 3 ids and 2 names, the third sticker gets a null name.
						if (ix >= 0 && ix < this.stickerNames.size())
							name = (String) this.stickerNames.get(ix);
						String sid = (String) this.stickerIds.get(ix);
						StickerInfo stickerInfo = StickerInfo.localStickerInPackage(this.packageId, sid, name);
						stickerArray.add(stickerInfo);
					}
				}
				else
				{
					Log.e("PackageInfo", "Error!!!!!  请重新到portal.example下载打包表情！");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (this.packageType == PackageKinds.Kind.kDownloadedPackage)
		{
			String baseDir = StickerManager.getStorageDir();
			String packageDir = baseDir + this.packageId + "/";
			String avatarJsonFile = packageDir + this.packageId + ".json";
			try
			{
				String contents = FileHelper.readFile(avatarJsonFile);
				
				Map jsonObj = JsonHelper.parseMap(contents);

				// Follows the same rules as the packed branch, but the json comes from the storage
				// directory and stickers are created as downloaded ones.
				if (jsonObj instanceof Map && jsonObj.get("ids") != null && jsonObj.get("ids") instanceof List)
				{
					if (this.stickerNames == null)
					{
						if (jsonObj.get("names") instanceof List)
							this.stickerNames = (List)jsonObj.get("names");
						else if (jsonObj.get("names") instanceof String)
						{
							this.stickerNames = Arrays.asList(((String) jsonObj.get("names")).split("，"));
						}
					}
					if (this.stickerNames == null)
						this.stickerNames = new ArrayList();
					int count = 0;
					if (jsonObj.get("count") instanceof String)
					{
						count = Integer.parseInt((String) jsonObj.get("count"));
					}
					else
					{
						count = (Integer) jsonObj.get("count");
					}
					this.stickerIds = (List) jsonObj.get("ids");
					
					if (this.stickerIds.size() != count)
					{
						Log.e("PackageInfo", "Error!!!!!  sticker id count not equal with count in json");
						return;
					}
					
					for (int ix = 0; ix < count; ++ix)
					{
						String name = null;
						if (ix >= 0 && ix < this.stickerNames.size())
							name = (String) this.stickerNames.get(ix);
						String sid = (String) this.stickerIds.get(ix);
						StickerInfo stickerInfo = StickerInfo.downloadStickerInPackage(this.packageId, sid, name);
						stickerArray.add(stickerInfo);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Also reached after a caught exception, so the cache then holds only the stickers added
		// before the failure.
		this.stickers = stickerArray;
	}

}
