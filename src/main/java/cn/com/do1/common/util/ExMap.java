package cn.com.do1.common.util;

import java.util.HashMap;

/**
 * 结果集的Map，取值时键名不区分大小写
 */
public class ExMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public Object get(Object key) {
		if (key == null || super.containsKey(key))
			return super.get(key);
		for (String k : keySet()) {
			if (key.toString().equalsIgnoreCase(k))
				return super.get(k);
		}
		return null;
	}
}
