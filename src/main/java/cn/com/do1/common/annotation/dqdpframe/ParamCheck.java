package cn.com.do1.common.annotation.dqdpframe;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于对入参进行检查
 * 
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.PARAMETER)
public @interface ParamCheck {

    /**
     * 黑名单校验
     */
    String blackList() default "";

    /**
     * 白名单校验
     */
    String whiteList() default "";
}
