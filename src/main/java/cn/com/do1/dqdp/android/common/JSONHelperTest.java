/*
 * Manual check of JSONHelper.copyProperties on JSON text with single-quoted strings, a string list
 * and a bean list, logging one value from each through Log.e.
 */
package cn.com.do1.dqdp.android.common;

import android.util.Log;

import cn.com.do1.dqdp.android.exception.BaseException;

import org.json.JSONObject;

public class JSONHelperTest {
	public void testCopyProperties() throws Exception, BaseException{
		String str = "{'a':'1','b':'2','c':'3'," +
				"'ls1':['a','b','c']," +
				"'ls2':[{'a':'4','b':'5','c':'6'}]" +
				"}";
		
		JSONObject obj = new JSONObject(str);
		TestObject testObject = new TestObject();
		JSONHelper.copyProperties(obj, testObject);
		
		// From the input these three lines should log "1", "b" and "4".
		Log.e("dqdp-android", testObject.getA());
		Log.e("dqdp-android", testObject.getLs1().get(1));
		Log.e("dqdp-android", testObject.getLs2().get(0).getA());
	}
	
	public static void main(String[] str) throws Exception, BaseException{
		JSONHelperTest test = new JSONHelperTest();
		test.testCopyProperties();
		
	}
}
