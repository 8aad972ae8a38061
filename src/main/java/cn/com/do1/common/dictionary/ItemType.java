/*
 * Three constants, STATIC, METHOD and DB, returned by IDictItem.getItemType.
 */
package cn.com.do1.common.dictionary;

public enum ItemType {
	STATIC, METHOD,DB
	
}
