/*
 * Converts parsed org.json data into Java objects by reflection. copyProperties writes each JSON
 * key into the same-named field declared on the target's class and turns arrays into lists through
 * getList, which calls copyProperties again for bean elements, so nested beans are filled
 * recursively; getDqdpPager applies the same element handling to a named list and adds paging
 * counts, while getValueByPath and array2List read values without reflection.
 */
package cn.com.do1.dqdp.android.common;

import android.util.Log;

import cn.com.do1.common.annotation.bean.FormatMask;
import cn.com.do1.common.util.AssertUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>文件描述: JSON串与JAVA对象互转</p>
 * <p>说   明:   如果JAVA类中某一属性为集合类型，在接口JSON数据转换时，必须用泛型
 * 例:
 * <pre>
 * <code>
 *	{
 *		//super属性区
 *		public List<String> list1;
 *		
 *		public List<Integer> list2;
 *		
 *		public List<ListCls> list3;
 *  }
 *  </code>
 * </pre>
 * </p>
 */
public class JSONHelper {
	
	/**
	 * 获取JSON中特定位置的元素
	 * @param key 例如key='form.url'，即表示获取JSON中form的子元素url的值。
	 * @param jsonValue
	 * @return
	 */
	public static Object getValueByPath(String key, JSONObject jsonValue){
		
		String keys[] = key.split("\\.");
		Object retVal = jsonValue;
		
		try{
			// Walks one key per dot; once the value is no longer a JSONObject the later keys are
			// ignored, so 'form.url' on {form:'abc'} returns 'abc', and a missing key returns
			// null.
			for(String k : keys){
				if(retVal instanceof JSONObject){
					retVal = ((JSONObject)retVal).get(k);
				}
			}
			return retVal;
		}catch(JSONException je){
			return null;
		}
	}
	
	
	/**
	 * 复制固定值至指定JAVA对象
	 * @param jsonObject
	 * @param obj
	 * @throws Exception 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void copyProperties(JSONObject jsonObject, Object obj) throws Exception{
		
		Class cls = obj.getClass();
		
		Iterator keys =  jsonObject.keys();
		while (keys.hasNext()) {
		    String name = keys.next().toString();
		    Field field= null;
		    try{
		    	// getDeclaredField searches only the object's own class, so keys for inherited
		    	// fields end in the NoSuchFieldException warning.
		    	field = cls.getDeclaredField(name);
		    
		    	field.setAccessible(true);  //获取私有属性的值
		    	FormatMask formatMask = field.getAnnotation(FormatMask.class);
		    	Object value = null;
		    	if(cn.com.do1.common.util.reflation.ClassTypeUtil.isCollection(field.getType())){
		    		
		    		JSONArray jsonArray = jsonObject.getJSONArray(name);
		    		
		    		//如果是集合类型
		    		Type fc = field.getGenericType();
			        if (fc == null) 
			        	throw new Exception("自动JSON数据注入的类中的集合类型必须指定泛型类型!");
			        // A raw collection field is not a ParameterizedType and is left unset; the
			        // first type argument decides how elements are built.
			        if (fc instanceof ParameterizedType) // 如果是泛型参数的类型
			        { 
			        	ParameterizedType pt = (ParameterizedType) fc; 
			        	Class genericClazz = (Class) pt.getActualTypeArguments()[0];
			        	value = getList(jsonArray, genericClazz);
			        	field.set(obj, value);
			        }
		    	}else{
		    		value = jsonObject.get(name);
		    		
		    		 //如果有格式化屏蔽则格式化
    				if(formatMask != null && !AssertUtil.isEmpty(value)){
    					value = String.format(formatMask.value(), value.toString());
    				}
    				
					// Every non-collection value is stored as its string, so a JSON null becomes
					// "null" and a non-String field fails in field.set and is only logged; with a
					// FormatMask of "[%s]", 5 becomes "[5]".
					field.set(obj, String.valueOf(value));
		    	}
		    	
		    }catch(NoSuchFieldException noe){
		    	Log.w("dqdp-android", 
		    			cls.getName()+"类里没有名为"+name+"的属性"
		    			);
		    }catch(Exception e){
		    	
		    	Log.e("dqdp-android", e.getMessage(), e);
		    }
		}
		
	}
	
	/**
	 * 获取JSON数组对象里的集合
	 * @param <T>
	 * @param jsonArray
	 * @param cls
	 * @return
	 * @throws Exception 
	 */
	public static <T> List<T> getList(JSONArray jsonArray, Class<T> cls) throws Exception{
		List<T> list = new ArrayList<T>(jsonArray.length());
		for(int ii=0; ii<jsonArray.length(); ii++){
			//处理List<Integer>的类型
			if(Integer.class.equals(cls)){
				// Integers are read with getInt because Integer has no no-argument constructor;
				// any other element type needs one for newInstance, or the exception propagates.
				list.add(cls.cast(Integer.valueOf(jsonArray.getInt(ii))));
				continue;
			}
			T tempObj = cls.newInstance();
			
			//处理List<String>的类型
			if(tempObj instanceof String){
				// The empty String instance only serves as a type test; the array element replaces
				// it unchanged.
				tempObj = (T) jsonArray.get(ii);
			
			//处理List<JavaBean>的类型
			}else{
				
				JSONHelper.copyProperties(jsonArray.getJSONObject(ii), tempObj);
			}
			list.add(tempObj);
		}
		
		return list;
	}
	
	
	/**
	 * json数组转List<JSONObject>
	 * @param jsonArray
	 * @return
	 * @throws JSONException 
	 */
	public static List array2List(JSONArray jsonArray) throws JSONException{
		List list = new ArrayList(jsonArray.length());
		for(int ii=0; ii<jsonArray.length(); ii++){
			// Every element must be an object, or getJSONObject throws.
			JSONObject tempObj = jsonArray.getJSONObject(ii);
			list.add(tempObj);
		}
		
		return list;
		
	}
	
	
	/**
	 * 获取DQDP标准分页JSON数据的分页对象
	 * @param jsonObj
	 * @param cls
	 * @param listName
	 * @return
	 * @throws Exception 
	 */
	public static <T> Pager getDqdpPager(JSONObject jsonObj, Class<T> cls, String listName) throws Exception{
		JSONArray jsonArray = jsonObj.getJSONArray(listName);
		List<T> list = new ArrayList<T>(jsonArray.length());
		for(int ii=0; ii<jsonArray.length(); ii++){
			// Same conversion as getList except that Integer elements are not special-cased.
			T tempObj = cls.newInstance();
			
			//处理List<String>的类型
			if(tempObj instanceof String){
				tempObj = (T) jsonArray.get(ii);
			
			//处理List<JavaBean>的类型
			}else{
				
				JSONHelper.copyProperties(jsonArray.getJSONObject(ii), tempObj);
			}
			list.add(tempObj);
		}
		
		Pager pager = new Pager();

		try{
			// The three counts are read in order and the first missing one skips the rest, yet the
			// pager is still returned with its data.
			pager.setCurrentPage(jsonObj.getInt("currPage"));
			pager.setTotalRows(jsonObj.getInt("totalRows"));
			pager.setTotalPages(jsonObj.getInt("maxPage"));
		}catch(JSONException je){
			Log.w("dqdp-android", "获取分页数据出现异常", je);
		}
		
		pager.setPageData(list);
		return pager;
	}
}
