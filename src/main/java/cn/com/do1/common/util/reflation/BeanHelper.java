package cn.com.do1.common.util.reflation;

import cn.com.do1.common.annotation.bean.FormatMask;
import cn.com.do1.common.util.DateUtil;
import cn.com.do1.common.util.ExMap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * JavaBean的赋值、复制与转换工具
 */
public class BeanHelper {
	/** 日期转字符串时的默认格式 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 将结果集的当前行转成对象，列名FS_ITEM_CODE对应字段fsItemCode；类型为Map时按列名放入
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBeanFromResult(ResultSet rs, Class<T> cls) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		if (ClassTypeUtil.isMap(cls)) {
			Map map = cls.isInterface() ? new ExMap() : (Map) cls.newInstance();
			for (int i = 1; i <= rsmd.getColumnCount(); i++)
				map.put(rsmd.getColumnLabel(i), rs.getObject(i));
			return (T) map;
		}
		T bean = cls.newInstance();
		Field[] fields = ClassUtil.getField(cls, true);
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String column = rsmd.getColumnLabel(i).replace("_", "");
			for (Field field : fields) {
				if (field.getName().replace("_", "").equalsIgnoreCase(column)) {
					setValue(bean, field, rs.getObject(i));
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * 字段名转成数据库列名：fsItemCode ==> FS_ITEM_CODE
	 */
	public static String getOracleFieldName(String fieldName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fieldName.length(); i++) {
			char c = fieldName.charAt(i);
			if (Character.isUpperCase(c) && i > 0 && fieldName.charAt(i - 1) != '_')
				sb.append('_');
			sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}

	public static String getOracleFieldName(Field field) {
		return getOracleFieldName(field.getName());
	}

	/**
	 * 用请求参数填充对象的同名字段
	 */
	public static <T> T getBeanFromRequest(HttpServletRequest request, Class<T> cls) throws Exception {
		T bean = cls.newInstance();
		for (Field field : ClassUtil.getField(cls, true)) {
			String value = request.getParameter(field.getName());
			if (value != null)
				setValue(bean, field, value);
		}
		return bean;
	}

	/**
	 * 复制同名字段的值（如子类PO到父类PO）
	 */
	public static void copyProperties(Object dest, Object src) throws IllegalAccessException {
		for (Field field : ClassUtil.getField(dest.getClass(), true)) {
			Field srcField = findField(src.getClass(), field.getName());
			if (srcField != null && field.getType().isAssignableFrom(srcField.getType()))
				field.set(dest, srcField.get(src));
		}
	}

	/**
	 * 复制同名字段的值，并按目标字段的@FormatMask及类型进行格式化
	 * @param includeNull 为false时不复制null值
	 */
	public static void copyFormatProperties(Object dest, Object src, boolean includeNull) throws Exception {
		for (Field field : ClassUtil.getField(dest.getClass(), true)) {
			Field srcField = findField(src.getClass(), field.getName());
			if (srcField == null)
				continue;
			Object value = srcField.get(src);
			if (value == null && !includeNull)
				continue;
			setValue(dest, field, formatValue(field, value));
		}
	}

	/**
	 * 将对象的字段按@FormatMask格式化后放入Map，日期转成yyyy-MM-dd HH:mm:ss
	 * @param includeNull 为false时不放入null值
	 */
	@SuppressWarnings("unchecked")
	public static void copyFormateObj2Map(Map dest, Object src, boolean includeNull) throws Exception {
		for (Field field : ClassUtil.getField(src.getClass(), true)) {
			Object value = formatValue(field, field.get(src));
			if (value == null && !includeNull)
				continue;
			dest.put(field.getName(), value);
		}
	}

	/**
	 * 通过get方法（没有时直接取字段）将对象的属性放入Map
	 * @param includeNull 为false时不放入null值
	 */
	public static void bean2Map(Object bean, Map<String, Object> map, boolean includeNull)
			throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		for (Field field : ClassUtil.getField(bean.getClass(), true)) {
			String name = field.getName();
			Object value;
			try {
				Method getter = bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
				value = getter.invoke(bean);
			} catch (NoSuchMethodException e) {
				value = field.get(bean);
			}
			if (value != null || includeNull)
				map.put(name, value);
		}
	}

	private static Field findField(Class cls, String name) {
		try {
			return ClassUtil.getField(cls, name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object formatValue(Field field, Object value) {
		if (value == null)
			return null;
		FormatMask mask = field.getAnnotation(FormatMask.class);
		if (mask != null && mask.value().length() > 0)
			return String.format(mask.value(), value);
		if (value instanceof Date)
			return DateUtil.format((Date) value, DATE_TIME_PATTERN);
		return value;
	}

	/** 按字段类型转换后赋值，基本类型遇null时不赋值 */
	private static void setValue(Object bean, Field field, Object value) throws Exception {
		Object v = convert(value, field.getType());
		if (v != null || !field.getType().isPrimitive())
			field.set(bean, v);
	}

	private static Object convert(Object value, Class type) throws Exception {
		if (value == null)
			return null;
		if (value instanceof Clob)
			value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		if (type.isInstance(value))
			return value;
		if (type == String.class)
			return value instanceof Date ? DateUtil.format((Date) value, DATE_TIME_PATTERN) : value.toString();
		String str = value.toString().trim();
		if (ClassTypeUtil.isData(type)) {
			Date date = value instanceof Date ? (Date) value
					: DateUtil.parse(str, str.length() > 10 ? DATE_TIME_PATTERN : DateUtil.DEFAULT_DATE_PATTERN);
			if (date == null || type == Date.class)
				return date;
			return type.getConstructor(long.class).newInstance(date.getTime());
		}
		if (str.length() == 0)
			return null;
		switch (ClassTypeUtil.getTypeByClass(type)) {
		case 0:
			return new BigDecimal(str).intValue();
		case 1:
			return Float.valueOf(str);
		case 2:
			return Double.valueOf(str);
		case 3:
			return new BigDecimal(str);
		case 4:
			return "1".equals(str) || Boolean.parseBoolean(str);
		case 9:
			return new BigDecimal(str).longValue();
		default:
			return value;
		}
	}
}
