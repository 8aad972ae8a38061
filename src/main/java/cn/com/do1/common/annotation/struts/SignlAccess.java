package cn.com.do1.common.annotation.struts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API 只能按照顺序访问，如果超过一定等待时间后，将不允许继续访问
 *
 */
@Retention(RetentionPolicy.SOURCE) @Target({ ElementType.METHOD, ElementType.TYPE })
public @interface SignlAccess {

    /**
     * end后的API，可以执行。<br/>
     * 不同的string确定不同的request参数
     */
    String signlToken() default "";

    /**
     * 访问间隔大小，设定的是前面的前面end后的API，才是可以执行的
     */
    int queuenSize() default -1;
}
