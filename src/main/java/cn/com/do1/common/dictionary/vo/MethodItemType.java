/*
 * Dictionary item whose children and code lookups are delegated to an attached IDictMethod, with
 * its item type fixed at METHOD.
 */
package cn.com.do1.common.dictionary.vo;

import cn.com.do1.common.dictionary.IDictItem;
import cn.com.do1.common.dictionary.IDictMethod;
import cn.com.do1.common.dictionary.ItemType;

import java.util.List;

public class MethodItemType  implements IDictItem{
	 IDictMethod method;
	 ItemType itemType = ItemType.METHOD;
	 
	public IDictMethod getMethod() {
		return method;
	}
	public void setMethod(IDictMethod algorithm) {
		this.method = algorithm;
	}
	@Override
	public ItemType getItemType() {
		return itemType;
	}
	@Override
	public List<ExItemObj> getChildren() {
		// setMethod must be called first, since method is null until then.
		return method.getItems();
	}
	@Override
	public ExItemObj getItemByCode(String code) {
		return method.getItemByCode(code);
	};	 
	
}
