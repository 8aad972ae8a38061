/*
 * Holds the entity type shared by configuration entity parameters; the constructor sets it and
 * subclasses may reset it through the setter.
 */
package cn.com.do1.common.config;

public class BaseEntityParam
{

	private EntityType entityType;

	public BaseEntityParam(EntityType _type)
	{
		this.entityType = _type;
	}

	public EntityType getEntityType()
	{
		return entityType;
	}

	public void setEntityType(EntityType _entityType)
	{
		this.entityType = _entityType;
	}

}
