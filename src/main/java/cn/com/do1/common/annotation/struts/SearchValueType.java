package cn.com.do1.common.annotation.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表面String型数据转为指定的数据
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.PARAMETER, ElementType.METHOD })
public @interface SearchValueType {

    /**
     * 数据类型
     */
    String type() default "";

    /**
     * 数据格式
     */
    String format() default "";

    /**
     * 参数名字
     */
    String name() default "";
}
