package cn.com.do1.common.annotation.po;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段加密解密注解
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.FIELD, ElementType.PARAMETER })
public @interface Security {

    /**
     * 加密字段，如果有待加密字段，则认为应用服务层面对该字段进行展示的时候，是明文显示； 否则认为该字段是常规非加密字段；
     */
    String encode();

    /**
     * 解密对应的字段，如decode = A, 指的是当前字段A是B字段的密文
     */
    String decode() default "";
}
