/*
 * Declares two no-argument hooks, meant for parsing before and after properties are set.
 */
package cn.com.do1.common.util.reflation;

public interface IBeanPropertieProcesser
{

	/**
	 * 在设属性前进行解析
	 */
	abstract public void beforPropertieSet();

	/**
	 * 在设属性后进行解析
	 */
	abstract public void afterPropertieSet();

}
