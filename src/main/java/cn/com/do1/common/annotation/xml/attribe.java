package cn.com.do1.common.annotation.xml;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.FIELD })
public @interface attribe {

    /**
     * 用来表明是值还是名称
     */
    String value() default "";

    /**
     * 属性名称
     */
    String name() default "";// 属性名称
}
