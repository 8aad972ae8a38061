package cn.com.do1.common.framebase.dqdp;

/**
 * <Description> 系统配置管理接口<br>
 * 
 */
public interface IConfigMgr {
	
	/**
	 * 
	 * 获取某项配置，按类型进行转换
	 * @param section 配置的section
	 * @param key 配置的key
	 * @param defaultValue 如果没有找到该配置，则返回默认值
	 * @return 按照类型返回配置的数据
	 */
	public int getInt(String section, String key, int defaultValue);
	
	/**
	 * 
	 * 获取某项配置，按类型进行转换
	 * @param section 配置的section
	 * @param key 配置的key
	 * @param defaultValue 如果没有找到该配置，则返回默认值
	 * @return 按照类型返回配置的数据
	 */
	public float getFloat(String section, String key, int defaultValue);
	
	/**
	 * 
	 * 获取某项配置，按类型进行转换
	 * @param section 配置的section
	 * @param key 配置的key
	 * @param defaultValue 如果没有找到该配置，则返回默认值
	 * @return 按照类型返回配置的数据
	 */
	public boolean getBoolean(String section, String key, String defaultValue);
	
	/**
	 * 
	 * 获取某项配置，按类型进行转换
	 * @param section 配置的section
	 * @param key 配置的key
	 * @param defaultValue 如果没有找到该配置，则返回默认值 
	 * @return 按照类型返回配置的数据
	 */
	public String getString(String section, String key, String defaultValue);
}
