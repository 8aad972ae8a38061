package cn.com.do1.common.annotation.po;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 删除检查注解,如果使用了该注解,在执行DBservice和datasource层的安全删除方法的时候,会对注解里的引用表进行引用检查,存在引用的获取返回值
 * 
 *
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface TableRef {

    /**
     * 引用该field的vo类
     */
    Class<? extends IBaseDBVO> poClass();

    /**
     * 引用的field
     */
    String refField();
}
