package cn.com.do1.common.annotation.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 返回页面提示的错误信息
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
public @interface CatchException {

    /**
     * 成功提示信息
     */
    String successMsg();

    /**
     * 失败信息和失败code
     */
    String faileMsg();

    /**
     * 失败信息和失败code
     */
    String errCode();

}
