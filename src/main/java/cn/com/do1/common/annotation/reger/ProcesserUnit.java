package cn.com.do1.common.annotation.reger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 处理单元注释
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface ProcesserUnit {
    /**
     * 名字
     */
    String name();

    /**
     * 顺序
     */
    int order() default 0;
}
