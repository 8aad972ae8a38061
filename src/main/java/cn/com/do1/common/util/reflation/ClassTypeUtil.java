package cn.com.do1.common.util.reflation;

import cn.com.do1.common.annotation.bean.AutoReplaceBean;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 类型判断工具
 * getTypeByClass的类型编码：0 int，1 float，2 double，3 BigDecimal，4 boolean，5 String，
 * 6 java.sql.Date，7 Timestamp，9 long，10 java.util.Date，16 InputStream，-1 其它
 */
public class ClassTypeUtil {

	/**
	 * 将接口类型转换成具体实现类，没有替换时返回类型本身
	 */
	public static <T> Class<T> getAutoReplaceBean(Class<T> cls) {
		return cls;
	}

	/**
	 * 取自动替换的bean类（标注了@AutoReplaceBean的类）
	 * @param className 类名
	 * @return 可自动替换的类；类不存在或不可替换时返回null
	 */
	public static Class getAutoReplaceBean(String className) {
		try {
			Class clz = Class.forName(className);
			return clz.isAnnotationPresent(AutoReplaceBean.class) ? clz : null;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 取类型编码
	 */
	public static int getTypeByClass(Class cls) {
		if (cls == int.class || cls == Integer.class)
			return 0;
		if (cls == float.class || cls == Float.class)
			return 1;
		if (cls == double.class || cls == Double.class)
			return 2;
		if (cls == BigDecimal.class)
			return 3;
		if (cls == boolean.class || cls == Boolean.class)
			return 4;
		if (cls == String.class)
			return 5;
		if (cls == java.sql.Date.class)
			return 6;
		if (cls == Timestamp.class)
			return 7;
		if (cls == long.class || cls == Long.class)
			return 9;
		if (Date.class.isAssignableFrom(cls))
			return 10;
		if (InputStream.class.isAssignableFrom(cls))
			return 16;
		return -1;
	}

	public static boolean isCollection(Class cls) {
		return Collection.class.isAssignableFrom(cls);
	}

	public static boolean isList(Class cls) {
		return List.class.isAssignableFrom(cls);
	}

	public static boolean isMap(Class cls) {
		return Map.class.isAssignableFrom(cls);
	}

	public static boolean isString(Class cls) {
		return cls == String.class;
	}

	/** 是否数字类型（含基本数字类型） */
	public static boolean isNumberType(Class cls) {
		return Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != boolean.class && cls != char.class && cls != void.class);
	}

	/** 是否日期类型 */
	public static boolean isData(Class cls) {
		return Date.class.isAssignableFrom(cls);
	}
}
