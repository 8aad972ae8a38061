package cn.com.do1.common.dac.sqlmap;

/**
 * SQL片段类型
 *
 */
public enum SqlSectionBodyType{
	/**
	 * 普通 IF内 ELSE内
	 */
	NORMOR, IF, ELSE
}
