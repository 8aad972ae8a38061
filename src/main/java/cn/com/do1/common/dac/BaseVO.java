/*
 * Base for page value objects; toJsonString serializes the object's bean properties through
 * json-lib's JSONObject.
 */
package cn.com.do1.common.dac;

import net.sf.json.JSONObject;

/**
 * 页面变量对象工作基类
 * 
 *
 */
public class BaseVO {
	
	/**
	 * 将该类对象转换为json对应的字符串
	 * @return
	 */
	public String toJsonString()
    {
		JSONObject obj = JSONObject.fromObject(this) ; 
		return obj.toString() ;
    }

}
