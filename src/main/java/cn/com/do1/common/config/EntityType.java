/*
 * Enumerates the kinds of configuration entity: properites files, xml and database.
 */
package cn.com.do1.common.config;

public enum EntityType
{
	properites, xml, database

}
