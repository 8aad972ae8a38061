package cn.com.do1.common.annotation.po;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 物理删除引用检查注解,如果使用了该注解,在执行DBservice和datasource层的物理删除方法的时候,会对注解里的引用表进行引用检查,存在引用的
 * 
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface Delete {

    /**
     * 当前po的field,在多少张表中被引用
     */
    TableRef[] refTables();

}
