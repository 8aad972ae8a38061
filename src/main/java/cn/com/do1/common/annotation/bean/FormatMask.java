/*
 * Field annotation, readable at runtime, that carries a mask type and a value, each an empty
 * string unless set.
 */
package cn.com.do1.common.annotation.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据掩码
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface FormatMask {
    /**
     * 数据掩码
     */
    String type() default "";

    /**
     * Because it is named value, it can be given without naming the element.
     */
    String value() default "";
}
