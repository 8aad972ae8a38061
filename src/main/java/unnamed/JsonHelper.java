package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON与Map/List之间的转换
 */
public class JsonHelper
{
	public static List parseList(String json)
	{
		if (json == null || json.length() == 0)
			return null;
		try
		{
			return toList(new JSONArray(json));
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	public static Map parseMap(String json)
	{
		if (json == null || json.length() == 0)
			return null;
		try
		{
			return toMap(new JSONObject(json));
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	public static List toList(JSONArray array)
	{
		if (array == null)
			return null;
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++)
		{
			list.add(fromJson(array.opt(i)));
		}
		return list;
	}
	
	private static Map toMap(JSONObject object)
	{
		Map map = new HashMap();
		Iterator keys = object.keys();
		while (keys.hasNext())
		{
			String key = (String) keys.next();
			map.put(key, fromJson(object.opt(key)));
		}
		return map;
	}
	
	public static JSONArray toJsonArray(List list) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++)
		{
			array.put(toJson(list.get(i)));
		}
		return array;
	}
	
	public static JSONObject toJsonObject(Map map) throws JSONException
	{
		JSONObject object = new JSONObject();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
		}
		return object;
	}
	
	private static Object fromJson(Object value)
	{
		if (value instanceof JSONObject)
			return toMap((JSONObject) value);
		if (value instanceof JSONArray)
			return toList((JSONArray) value);
		if (value == JSONObject.NULL)
			return null;
		return value;
	}
	
	private static Object toJson(Object value) throws JSONException
	{
		if (value instanceof Map)
			return toJsonObject((Map) value);
		if (value instanceof List)
			return toJsonArray((List) value);
		if (value == null)
			return JSONObject.NULL;
		return value;
	}
}
