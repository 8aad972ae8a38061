/*
 * Builds a new instance of the target type and copies each non-static, non-null field of the
 * source object into the target's field of the same name, passing every value through the
 * subclass's getValue for conversion.
 */
package cn.com.do1.common.dac;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 页面对象pageVO和数据库对象entityVO之间的值转换.
 * <br>
 * 在exeConvert方法中,循环来自其他对象的所有字段,
 * 并采用放射机制来设置对应的值到目标的对象成员中.</br>
 * 具体的转换规则在getValue方法中实现.
 * 
 * @param <T> 目的对象
 */
public abstract class Convertor<T> extends HashMap
{

	Class<T> convertTarget;

	/**
	 * 初始化转换器
	 * 
	 * @param convertTarget 转换后的输出对象类型
	 */
	public Convertor(Class<T> convertTarget)
	{
		this.convertTarget = convertTarget;
	}

	@SuppressWarnings("unchecked")
	public T exeConvert(Object pageData) throws Exception
	{
		Object result = null;
		if (pageData == null) return null;
		// The target class needs an accessible no-argument constructor; otherwise newInstance
		// throws and no conversion happens.
		result = convertTarget.newInstance();
		// Only fields declared on the source's own class are read; inherited fields are not
		// copied.
		Field[] fields = pageData.getClass().getDeclaredFields();
		for (Field tempField : fields) {
			tempField.setAccessible(true);
		}
		for (Field tempField : fields) {
			if (Modifier.isStatic(tempField.getModifiers())) continue;
			// 判断值是否为空

			Object value = tempField.get(pageData);
			if (value != null) {
				// If the target lacks a field with this name, getDeclaredField throws
				// NoSuchFieldException and the whole conversion fails.
				Field targetFiled = result.getClass().getDeclaredField(tempField.getName());
				targetFiled.setAccessible(true);
				// Null source values were skipped above, so those target fields keep their
				// constructor defaults.
				targetFiled.set(result, getValue(tempField.getName(), value));
			}
		}
		return (T) result;

	}

	/**
	 * 根据属性的名称和值 来转换数据
	 * @param fieldName 属性名称
	 * @param fieldValue 属性值
	 * @return 转换后的值
	 */
	public abstract Object getValue(String fieldName, Object fieldValue) throws Exception;

}
