package cn.com.do1.common.framebase.dqdp;

/**
 * 组件初始化工具类
 *
 */
public interface IComponentIniter {
	/**
	 * 组件的SQL模板初始化
	 */
	void initSQL();
}
