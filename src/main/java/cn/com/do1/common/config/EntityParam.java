/*
 * Contract for reading and setting the entity type of a configuration entity parameter.
 */
package cn.com.do1.common.config;

/**
 * 配置实体的初始化信息
 * 
 */
public interface EntityParam
{
	public EntityType getEntityType();

	public void setEntityType(EntityType _entityType);

}
