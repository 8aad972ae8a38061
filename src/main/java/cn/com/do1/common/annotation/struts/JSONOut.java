package cn.com.do1.common.annotation.struts;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输出JSON对象注解，使用该注解的API将统一输出json格式的返回，所以注解的方法将忽略结果的返回值
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface JSONOut {

    /**
     * 抓取异常的通用基本信息 异常捕获信息
     */
    CatchException catchException();

}
