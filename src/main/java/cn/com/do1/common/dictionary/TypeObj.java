/*
 * Holds a dictionary type's id, description and list of ExItemObj. The Element constructor fills
 * the list through DictionaryMap.getItemByType, which as a side effect registers the type's items
 * in DictionaryMap's static maps. addChild keeps item ids unique by first removing any item with
 * the same FsDictItemId and then appending.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.vo.ExItemObj;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class TypeObj {
	String typeID;
	String typeDesc;
	List items; // 如果源数据为method，此值可以为空

	public TypeObj() {

	}

	public TypeObj(Element _typeEle) throws Exception {
		this.typeID = _typeEle.getAttributeValue("name");
		this.typeDesc = _typeEle.getAttributeValue("desc");
		this.items = DictionaryMap.getItemByType(_typeEle);

	}
	/**
	 * Matches on FsDictItemId and removes matching entries from the list in place.
	 */
	public void removeChild(String _childID){
		if (this.items!=null&&this.items.size()>0){
			for (int i=0;i<this.items.size();i++){
				ExItemObj obj=(ExItemObj)this.items.get(i);
				if (obj.getFsDictItemId().equals(_childID)){
					this.items.remove(obj);
				}
			}
		}
	}
	/**
	 * A null or empty list is replaced by a new ArrayList before appending, so no removal pass is
	 * needed.
	 */
	public void addChild(ExItemObj _obj){
		if (this.items!=null&&this.items.size()>0){
			removeChild(_obj.getFsDictItemId());
		}else{
			this.items=new ArrayList();
		}
		this.items.add(_obj);
	}
	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

}
