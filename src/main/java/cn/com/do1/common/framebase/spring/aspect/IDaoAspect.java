/*
 * Declares two around-advice methods, one for DAO and one for service join points, each returning
 * an Object.
 */
package cn.com.do1.common.framebase.spring.aspect;

import org.aspectj.lang.ProceedingJoinPoint;

public interface IDaoAspect {
    public Object daoParamConvert(ProceedingJoinPoint joinPoint) throws Throwable;

    public Object serviceParamConvert(ProceedingJoinPoint joinPoint) throws Throwable;
}
