/*
 * Lists the database server types: MYSQL, ORACLE and SQLSERVER.
 */
package cn.com.do1.common.dac;

/**
 * 数据库服务端的类型
 * 
 *
 */
public enum DBType
{

	MYSQL, ORACLE, SQLSERVER;

}
