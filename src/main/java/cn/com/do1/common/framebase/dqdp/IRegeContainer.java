package cn.com.do1.common.framebase.dqdp;

/**
 * <Description> 注册服务对象池<br>
 * 
 */
public interface IRegeContainer<T> {
	
	/**
	 * 
	 * 根据class注册默认实现类的服务名对象
	 * @param serviceName 接口名
	 * @param interfaceClz 接口类型
	 * @throws IllegalAccessException 不合法的访问
	 * @throws InstantiationException 对象不能被实例化
	 */
	void reg(String serviceName, Class<T> interfaceClz)
			throws IllegalAccessException, InstantiationException;	
}
