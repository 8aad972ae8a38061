/*
 * Contract for a dictionary item: its children, a lookup by code, and its ItemType.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;

import java.util.List;

public interface IDictItem {
	public List<ExItemObj> getChildren();

	public ExItemObj getItemByCode(String code);

	public ItemType getItemType();

}
