package cn.com.do1.common.annotation.xml;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * XML中,格式转换.
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.FIELD })
public @interface formate {

    /**
     * 格式
     */
    String value() default "";
}
