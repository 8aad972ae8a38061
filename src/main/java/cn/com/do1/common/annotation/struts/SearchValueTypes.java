package cn.com.do1.common.annotation.struts;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表面String型数据转为指定的数据
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.PARAMETER, ElementType.METHOD })
public @interface SearchValueTypes {

    /**
     * 返回的参数类型
     */
    public SearchValueType[] value();

    /**
     * 返回参数的name是否原样返回,原样false,加droiaf_前缀true
     */
    public String nameFormat() default "false";

}
