package cn.com.do1.common.annotation.xml;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来注解param实体bean的字段名称以及字段的数据类型
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.FIELD, ElementType.TYPE })
public @interface node {

    /**
     * ELEMENT：放在标签中的一个对象
     * CONTENT：内容
     */
    NodeType value() default NodeType.CONTENT;

    /**
     * POJO字段的类型
     */
    String classType() default "";

    /**
     * 字段的name
     */
    String name() default "";
}
