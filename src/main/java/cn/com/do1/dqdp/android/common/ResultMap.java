package cn.com.do1.dqdp.android.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @描述: 数据映射到字段
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResultMap {
	/**
	 * 名称路径
	 */
	String namePath() default "";

	/**
	 * 类型 0为属性名映射名称
	 */
	int mapType() default 0;

	/**
	 * 序列号
	 * 
	 * @return
	 */
	int index() default 0;
}
