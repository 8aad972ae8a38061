package cn.com.do1.common.annotation.po;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 安全插入注解,如果使用了该注解,在执行DBservice和datasource层的安全插入方法的时候,会判断该字段是否存在,存在的话,抛弃更新的BaseException
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface SafeInsert {

}
