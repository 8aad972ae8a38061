package cn.com.do1.common.util.reflation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 类型转换工具
 */
public class ConvertUtil {

	/**
	 * 字符串转int
	 * @return null、空白或非数字时返回0
	 */
	public static int getInt(String str) {
		if (str == null)
			return 0;
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 将父类对象的字段值复制到子类对象中
	 * @param src 父类对象
	 * @param dest 子类对象
	 */
	public static void copySuperValue(Object src, Object dest) throws Exception {
		for (Class clz = src.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
			for (Field field : clz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				field.set(dest, field.get(src));
			}
		}
	}
}
