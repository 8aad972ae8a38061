package cn.com.do1.common.annotation.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据校验
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface Validation {
    /**
     * 数据长度
     */
    int length() default 0;

    /**
     * 字段类型
     */
    String fieldType() default "";

    /**
     * 是否必输
     */
    boolean must() default false;

    /**
     * 正则表达式
     */
    String regex() default "";

}
