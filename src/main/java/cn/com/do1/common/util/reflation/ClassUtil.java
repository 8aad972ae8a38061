package cn.com.do1.common.util.reflation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 类的反射工具，返回的字段都已设为可访问，静态字段及不可访问的字段不在其中
 */
public class ClassUtil {

	/**
	 * 取类本身声明的字段（不含父类）
	 */
	public static Field[] getFields(Class cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			// JDK内部类的字段不可访问，跳过
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !field.trySetAccessible())
				continue;
			list.add(field);
		}
		return list.toArray(new Field[list.size()]);
	}

	/**
	 * 取类的字段
	 * @param includeSuper 是否包含父类（直到Object）的字段
	 */
	public static Field[] getField(Class cls, boolean includeSuper) {
		if (!includeSuper)
			return getFields(cls);
		List<Field> list = new ArrayList<Field>();
		for (Class clz = cls; clz != null && clz != Object.class; clz = clz.getSuperclass()) {
			for (Field field : getFields(clz))
				list.add(field);
		}
		return list.toArray(new Field[list.size()]);
	}

	/**
	 * 按名字取字段，本类没有时向父类查找
	 */
	public static Field getField(Class cls, String name) throws NoSuchFieldException {
		for (Class clz = cls; clz != null; clz = clz.getSuperclass()) {
			try {
				Field field = clz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续查找父类
			}
		}
		throw new NoSuchFieldException(cls.getName() + "没有字段" + name);
	}

	public static Field getField(String className, String name) throws ClassNotFoundException, NoSuchFieldException {
		return getField(Class.forName(className), name);
	}

	/**
	 * 取标注了指定注释（任一）的字段
	 * @return 没有时返回空列表
	 */
	public static List<Field> getFieldByAnnotation(Class cls, boolean includeSuper, Class<? extends Annotation>... annotations) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : getField(cls, includeSuper)) {
			for (Class<? extends Annotation> annotation : annotations) {
				if (field.isAnnotationPresent(annotation)) {
					list.add(field);
					break;
				}
			}
		}
		return list;
	}
}
