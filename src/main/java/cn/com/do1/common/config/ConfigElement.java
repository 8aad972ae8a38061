package cn.com.do1.common.config;

/**
 * 配置元素的标记接口
 */
public interface ConfigElement
{

}
