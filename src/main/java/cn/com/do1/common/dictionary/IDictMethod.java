/*
 * Contract for named item sources registered via DictionaryMap.reg: all items, children by parent
 * code, description, and lookup by code.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;

import java.util.List;

public interface IDictMethod {
	public List<ExItemObj> getItems();

	public List<ExItemObj> getItemsByParent(String code);

	public String getTypeDesc();

	public ExItemObj getItemByCode(String code);

}
