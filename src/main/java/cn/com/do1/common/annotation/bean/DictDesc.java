/*
 * Field annotation, readable at runtime, that names a related field and a dictionary type; both
 * default to empty strings.
 */
package cn.com.do1.common.annotation.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface DictDesc {

    /**
     * 关联参考Field
     */
    String refField() default "";

    /**
     * 字典值 type
     */
    String typeName() default "";

}
