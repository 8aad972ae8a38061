/*
 * Describes a properties-file configuration entity by its location. The constructor fixes the
 * entity type to properites and stores the given path as passed, with no check that it exists.
 */
package cn.com.do1.common.config;

/**
 * 属性文件实体的初始化信息
 * 
 */
public class PropertiteEntityParam extends BaseEntityParam implements EntityParam
{
	private String entityPath;

	public PropertiteEntityParam(String _entityPath)
	{
		super(EntityType.properites);
		this.setEntityType(EntityType.properites);
		this.setEntityPath(_entityPath);
	}

	/**
	 * 配置实体对象的位置
	 * 
	 * @return
	 */
	public String getEntityPath()
	{
		return entityPath;
	}

	public void setEntityPath(String _entityPath)
	{
		this.entityPath = _entityPath;
	}

}
