package cn.com.do1.common.framebase.spring;

/**
 * SpEL扩展接口
 */
public interface ISpEL {
}
