package cn.com.do1.common.annotation.dqdpframe;

/**
 * 用于对入参进行检查
 * 
 */
public @interface CheckRule {

    /**
     * 黑名单校验
     */
    String blackList() default "";

}
