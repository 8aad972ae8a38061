package cn.com.do1.common.config;

import cn.com.do1.common.config.exception.EntityNotExstException;

/**
 * 配置管理工具
 * 
 */

public interface ConfigEntity
{
	/**
	 * 获取配置实体的类型
	 * 
	 * @return
	 */
	public EntityType getEntityType();

	/**
	 * 加载实体对象
	 * 
	 * @throws EntityNotExstException
	 */
	public void loadEntity() throws EntityNotExstException;

	/**
	 * 重新加载实体对象
	 * 
	 * @throws EntityNotExstException
	 */
	public void reLoadEntity() throws EntityNotExstException;

	/**
	 * 释放实体对象，使该对象可以被GC回收
	 */
	public void releaseEntity();

}
