package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 贴纸SDK的偏好设置
 */
public class PreferenceHelper
{
	private static final String PREFS_NAME = "StickerSDK";
	private static PreferenceHelper instance = null;
	
	private SharedPreferences.Editor editor = null;
	
	public static PreferenceHelper getInstance()
	{
		if (instance == null)
		{
			instance = new PreferenceHelper();
		}
		return instance;
	}
	
	public String getString(Context context, String key)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
	
	/** 写入即保存 */
	public void putString(Context context, String key, String value)
	{
		editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public boolean commit()
	{
		return editor == null || editor.commit();
	}
	
	public void apply()
	{
		if (editor != null)
		{
			editor.apply();
		}
	}
}
