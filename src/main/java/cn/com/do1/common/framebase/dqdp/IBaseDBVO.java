package cn.com.do1.common.framebase.dqdp;

import java.io.Serializable;

/**
 * <Description> 数据库对象基础接口<br>
 * 
 */
public interface IBaseDBVO extends Serializable{
	/**
	 * @return 返回该对象对应表主键的column名
	 */
	public String _getPKColumnName();
	
	/**
	 * @return 返回此对象的主键的值
	 */
	public String _getPKValue();
	
	/**
	 * @return 返回此对应对应的表名
	 */
	public String _getTableName();
	
	/**
	 * 设置此对象的主键值
	 * @param pk pk
	 */
	public void _setPKValue(Object pk);
}
