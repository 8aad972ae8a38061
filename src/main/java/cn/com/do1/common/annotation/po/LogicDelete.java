package cn.com.do1.common.annotation.po;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 逻辑删除注解,如果使用了该注解,在执行DBservice和datasource层的删除方法的时候,会生成逻辑删除的sql
 * 
 * 
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface LogicDelete {

    /**
     * 逻辑删除的标识值
     */
    int value();

}
