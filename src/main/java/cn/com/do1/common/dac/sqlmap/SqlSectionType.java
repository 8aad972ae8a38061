package cn.com.do1.common.dac.sqlmap;

/**
 * SQL片段类型
 *
 */
public enum SqlSectionType{
	/**
	 * 字符串
	 */
	STRING,
	/**
	 * 其他正常片段
	 */
	SECTION,
	/**
	 * 条件片段
	 */
	CONDITION,
}
