/*
 * Reads emoji.json from the app assets into a list of EmojiInfo entries, taking each one's file
 * name from "pic" and its name from "key". That list is stored under the asset's file name, and
 * each entry is also indexed by its name. sharedManager builds this on first call and returns the
 * same object afterwards, while emojisWithFile reads the stored list back.
 */
package com.norromex.show.core;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileHelper;
import unnamed.JsonHelper;

public class EmojiManager {

	/**
	 * Maps an asset file name to its list of EmojiInfo; init only fills the emoji.json entry.
	 */
	public Map emojis = new HashMap();
	/**
	 * Maps an emoji name to its EmojiInfo; a later entry with a duplicate name replaces the
	 * earlier one.
	 */
	public Map emojiMap = new HashMap();
	private static EmojiManager sharedInstance = null;

	/**
	 * Parsed elements that are not maps are skipped, and a missing "pic" or "key" leaves that
	 * field null.
	 */
	private static List loadEmojiList(Context context, String fileName) {
		List list = new ArrayList();
		String file = "";
		try {
			InputStream stream = context.getAssets().open(fileName);
			file = FileHelper.readString(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Object json = JsonHelper.parseList(file);
		if (json != null && json instanceof List) {
			for (int i = 0, n = (Integer)((List) json).size(); i < n; i++) {
				Object obj = ((List)json).get(i);
				if(obj instanceof Map){
					EmojiInfo emoji = new EmojiInfo();
					emoji.emojiFileName = (String) ((Map)obj).get("pic");
					emoji.emojiName = (String) ((Map)obj).get("key");
					list.add(emoji);
				}
				
			}
		}
		return list;
	}
	
	public static EmojiManager init(Activity activity) {
		EmojiManager instance = new EmojiManager();
		if (instance != null) {
			List emojiArray = null;
			emojiArray = loadEmojiList(activity, "emoji.json");
			if (emojiArray !=null) {
				instance.emojis.put("emoji.json", emojiArray);
				List emojis = emojiArray;
				int emojiNum = (Integer)emojis.size();
				for(int ind=0;ind<emojiNum;ind++){
					EmojiInfo info = (EmojiInfo)emojis.get(ind);
					instance.emojiMap.put(info.emojiName, info);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * The activity is only used on the first call; later calls return the cached instance
	 * unchanged.
	 */
	public static EmojiManager sharedManager(Activity activity) {
		if(sharedInstance == null){
			sharedInstance = init(activity);
		}
		return sharedInstance;
	}
	
	/**
	 * Returns null for a file name that was never loaded.
	 */
	public List emojisWithFile(String fileName) {
		return (List) emojis.get(fileName);
	}
}
