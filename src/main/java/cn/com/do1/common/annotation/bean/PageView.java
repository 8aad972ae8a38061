package cn.com.do1.common.annotation.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 面板显示设置
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface PageView {

    /**
     * 显示名称
     */
    String showName();

    /**
     * 显示长度
     */
    int showLength() default 0;

    /**
     * 显示顺序
     */
    int showOrder();

    /**
     * 显示类型
     */
    String showType();

}
