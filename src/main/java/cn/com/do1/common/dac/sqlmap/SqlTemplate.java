/*
 * Holds a single root SqlSection, from which a fragment chain starts.
 */
package cn.com.do1.common.dac.sqlmap;

/**
 * SQL模板
 */
public class SqlTemplate {
	private SqlSection sqlSection;

}
