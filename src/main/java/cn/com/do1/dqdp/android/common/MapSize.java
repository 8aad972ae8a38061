/*
 * Defines a runtime-visible field annotation carrying width and height values, each defaulting to
 * 150, which reflection can read.
 */
package cn.com.do1.dqdp.android.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
/**
 * 字段自带长度以及高度注释
 */
public @interface MapSize {
	public int width() default 150;
	
	public int height() default 150;
}
