package cn.com.do1.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 断言工具
 */
public class AssertUtil {

	/**
	 * 判断对象是否为空：null、空白字符串、空集合、空Map、空数组都视为空
	 * @param obj 要判断的对象
	 * @return 为空返回true
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof CharSequence)
			return obj.toString().trim().length() == 0;
		if (obj instanceof Collection)
			return ((Collection) obj).isEmpty();
		if (obj instanceof Map)
			return ((Map) obj).isEmpty();
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		return false;
	}
}
