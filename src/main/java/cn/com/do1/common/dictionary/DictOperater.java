/*
 * Static lookup facade over a dictionary of types and items. Every public lookup that calls
 * checkDict loads DictionaryMap on first use. It then either reads the preloaded maps, keyed by
 * type ID and item code joined by a dot, or, when methodMap holds a provider for the type,
 * delegates to that IDictMethod. A failed lookup throws NoFoundDictException in most methods.
 * Helpers flatten item trees, collect items by class and render items as a JavaScript
 * object-literal fragment.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.dictionary.exception.NoDictInitException;
import cn.com.do1.common.dictionary.exception.NoFoundDictException;
import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.exception.BaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class DictOperater {

	/**
	 * 检查字典是否初始了.如果没有初始则进行初始
	 *
	 */
	public static void checkDict() throws BaseException {
		// Initialization runs only while DictionaryMap.isInited is false, so it normally happens
		// once, on the first lookup. Any exception from init is rethrown as NoDictInitException
		// that keeps only the original message text.
		if (!DictionaryMap.isInited) {
			try {
				DictionaryMap.init();
			} catch (Exception e) {
				throw new NoDictInitException("字典初始化失败:" + e.getMessage());
			}
		}
	}

	/** 手动更新字典 */
	public static void putDesc(String _typeID, String _itemID, String _itemDesc)
			throws BaseException {
		checkDict();

		// Keys join type and code with a dot, e.g. type "sex" and item "1" give "sex.1". An
		// existing entry is overwritten. Only the code-to-description direction changes;
		// itemDescMap and itemMap are untouched.
		DictionaryMap.itemCodeMap.put(_typeID + "." + _itemID, _itemDesc);
	}

	/** 取所有字典分类 */
	public static ArrayList getAllClass() throws BaseException {
		checkDict();
		ArrayList list = new ArrayList();

		// Class names are the keys of classMap, so the list order follows that map's iteration
		// order.
		Set key = DictionaryMap.classMap.keySet();
		for (Iterator ri = key.iterator(); ri.hasNext();) {
			list.add(ri.next());
		}

		return list;
	}

	
	/** 手动更新字典 */
	public static void putCode(String _typeID, String _itemID, String _itemDesc)
			throws BaseException {
		checkDict();
		// This reverse map is keyed by type plus description, not by code, so that
		// getItemCode(type, desc) can find the code; e.g. "sex.Male" maps to "1".
		DictionaryMap.itemDescMap.put(_typeID + "." + _itemDesc,
                                                         _itemID);
	}

	/** 手动更新字典 */
	public static void putItem(String _typeID, String _itemID, ExItemObj _obj)
			throws BaseException {
		checkDict();
		DictionaryMap.itemMap.put(_typeID + "." + _itemID, _obj);
	}

	/** 取字典项的描述 */
	public static String getItemDesc(String _typeID, String _itemID)
			throws BaseException {
		checkDict();
		// A type registered in methodMap is served by its provider instead of the preloaded maps.
		// The same switch decides the source in most lookups below.
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			Object obj = DictionaryMap.itemCodeMap.get(_typeID + "."
                                                  + _itemID);

			if (obj == null) {
				throw new NoFoundDictException("错误：" + _typeID
                                       + "类型下没有CODE为\"" + _itemID
                                       + "\"的字典项");
			} else
				return (String) obj;
		} else {
			IDictMethod dictItem = DictionaryMap.methodMap
					.get(_typeID);
			ExItemObj tempObj = dictItem.getItemByCode(_itemID);
			if (tempObj == null) {
				throw new NoFoundDictException("错误：" + _typeID
                                      + "类型下没有CODE为\"" + _itemID
                                      + "\"的字典项");
			} else {
				return tempObj.getFsItemDesc();
			}
		}
	}

	public static String getTypeDesc(String _typeID) throws BaseException {
		checkDict();
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			// Type descriptions are stored in itemCodeMap under the bare type ID with no dot
			// suffix, sharing the map with item entries.
			Object obj = DictionaryMap.itemCodeMap.get(_typeID);

			if (obj == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			} else
				return (String) obj;
		} else {
			IDictMethod dictItem = DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}
			return dictItem.getTypeDesc();
		}
	}

	/** 取字典项的代码 */
	public static String getItemCode(String _typeID, String _itemDesc)
			throws BaseException {
		checkDict();
		Object obj = DictionaryMap.itemDescMap.get(_typeID + "."
				+ _itemDesc);

		if (obj == null) {
			throw new NoFoundDictException("错误：" + _typeID
                                   + "类型下没有描述为\"" + _itemDesc
                                   + "\"的字典项");
		} else
			return (String) obj;
	}

	/** 取类型的代码 */
	public static String getTypeCode(String _typeDesc) throws BaseException {
		checkDict();
		// Type codes likewise sit in itemDescMap under the bare description, beside the
		// "type.desc" item keys.
		Object obj = DictionaryMap.itemDescMap.get(_typeDesc);

		if (obj == null) {
			throw new NoFoundDictException("错误：没有描述为\"" + _typeDesc
                                   + "\"的分类");
		} else
			return (String) obj;
	}

	public static List getChildItemByType(String _typeID) throws BaseException {
		List tempList;
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			// getTypeByID runs checkDict and throws for an unknown type, so this branch returns
			// the item list held by the TypeObj.
			tempList = getTypeByID(_typeID).getItems();
		} else {
			IDictMethod dictItem = DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}
			return dictItem.getItems();
		}
		return tempList;
	}

	public static List getChildItemByType(String _typeID, Map<String, String> paramMap)
			throws BaseException {
		List tempList;
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			tempList = getTypeByID(_typeID).getItems();
		} else {
			// The cast requires the provider registered for this type to implement IDictParamAble;
			// otherwise a ClassCastException is thrown.
			IDictParamAble dictItem = (IDictParamAble) DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}
			return dictItem.getItems(paramMap);
		}
		return tempList;
	}

	/**
	 * Builds a JavaScript object-literal body without the outer braces. A leaf with code "1" and
	 * description "a" becomes '1':{desc:"a"}, and entries are comma separated. A node "2"/"b" with
	 * child "3"/"c" becomes '2':{desc:"b",child:{'3':{desc:"c"}}}. Null or empty input returns "".
	 */
	public static String outDictJson(List<ExItemObj> _itemList) {
		if (_itemList == null || _itemList.isEmpty()) {
			return "";
		}

		StringBuilder dictJson = new StringBuilder();
		int index = 0;

		for (ExItemObj exItemObj : _itemList) {
			if (index > 0) {
				dictJson.append(",");
			}

			if (exItemObj.hasChild()) {
				// The replacement string turns each double quote in codes and descriptions into a
				// backslash followed by a quote. Single quotes are left unchanged even though the
				// code is wrapped in single quotes.
				dictJson.append("'").append(
						exItemObj.getFsItemCode().replaceAll("\"", "\\\\\""))
						.append("'").append(":")
						.append("{desc:\"")
						.append(exItemObj.getFsItemDesc().replaceAll("\"",
								"\\\\\"")).append("\",")
						.append("child:{")
						.append(outDictJson(exItemObj.getChildren()))
						.append("}");
			} else {
				dictJson.append("'").append(
						exItemObj.getFsItemCode().replaceAll("\"", "\\\\\""))
						.append("'").append(":")
						.append("{desc:\"")
						.append(exItemObj.getFsItemDesc().replaceAll("\"",
								"\\\\\"")).append("\"");
			}
			// Closes the item brace opened by "{desc:" in both branches. The child branch has
			// already closed its own child brace.
			dictJson.append("}");
			index++;
		}

		return dictJson.toString();
	}

	/** 按ID取字典类型 */
	public static TypeObj getTypeByID(String _typeID) throws BaseException {
		checkDict();

		Object obj = DictionaryMap.typeMap.get(_typeID);
		if (obj == null) {
			throw new NoFoundDictException("错误：在字典表中找不到" + _typeID
                                   + "字典类型");
		} else
			return (TypeObj) obj;
	}

	/** 取当前类型下的所有子节点的项 */
	public static ArrayList getAllItemByType(String _typeID)
			throws BaseException {
		ArrayList rList = new ArrayList();
		// In the result, descendants come before their parent, because parseAllItemObj recurses
		// into children before adding the item itself.
		List childItem = getChildItemByType(_typeID);
		parseAllItemObj(childItem, rList);
		return rList;
	}

	/** 取当前类型中指定父节点下的所有子节点的项 */
	public static List getItemByParent(String _typeID, String _parentID)
			throws BaseException {
		List list;
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			// getItem itself throws NoFoundDictException when no item "type.parent" exists. The
			// returned list is the parent's direct children only.
			ExItemObj pObj = getItem(_typeID, _parentID);
			if (pObj == null) {
				throw new NoFoundDictException("错误：在字典表中找不到" + _typeID
                                       + "字典类型");
			}
			list = pObj.getChildren();
		} else {
			IDictMethod dictItem = DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}
			
			// In the provider branch, the provider alone decides what children are returned and
			// how a missing parent is reported.
			list = dictItem.getItemsByParent(_parentID);
		}

		return list;
	}
	/** 取当前类型中指定父节点下的所有子节点的项 */
	public static List getItemByParent(String _typeID, String _parentID, Map param)
			throws BaseException {
		List list;
		if (DictionaryMap.methodMap.get(_typeID) == null) {
			ExItemObj pObj = getItem(_typeID, _parentID);
			if (pObj == null) {
				throw new NoFoundDictException("错误：在字典表中找不到" + _typeID
                                       + "字典类型");
			}
			list = pObj.getChildren();
		} else {
			IDictParamAble dictItem = (IDictParamAble) DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}

			list = dictItem.getItemsByParent(_parentID, param);
		}

		return list;
	}

	/** 取指定类型下指定代码的字典项 */
	public static ExItemObj getItem(String _typeID, String _itemID)
			throws BaseException {
		checkDict();

		if (DictionaryMap.methodMap.get(_typeID) == null) {
			Object obj = DictionaryMap.itemMap.get(_typeID + "."
                                                               + _itemID);
			if (obj == null) {
				throw new NoFoundDictException("错误：在字典表中找不到" + _typeID
                                       + "下的" + _itemID + "字典类型");
			}
			return (ExItemObj) obj;
		} else {
			IDictMethod dictItem = DictionaryMap.methodMap
					.get(_typeID);

			if (dictItem == null) {
				throw new NoFoundDictException("错误;字典中没有" + _typeID
                                                                                  + "类型");
			}
			// The provider's result is returned as is. Whether an unknown code yields null or an
			// exception depends on that provider.
			return dictItem.getItemByCode(_itemID);
		}
	}

	private static void parseAllItemObj(List _itemList, ArrayList _allList) {
		for (Iterator iIter = _itemList.iterator(); iIter.hasNext();) {
			ExItemObj itemObj = (ExItemObj) iIter.next();

			// Children must be an ArrayList or a ClassCastException is thrown. A null or empty
			// list marks a leaf, which is added without recursion.
			ArrayList childList = (ArrayList) itemObj.getChildren();
			if (childList != null && childList.size() > 0)
				parseAllItemObj(childList, _allList);

			_allList.add(itemObj);
		}
	}

	/** 取当前项中的分类下的所有类型 */
	public static ArrayList getTypeByClass(String _className)
			throws BaseException {
		checkDict();
		Object obj = DictionaryMap.classMap.get(_className);

		if (obj == null) {
			throw new NoFoundDictException("错误：在字典表中找不到" + _className
                                                                          + "的字典分类");
		} else
			return (ArrayList) obj;
	}

	/** 取当前项中的分类下的所有类型的所有的字典项 */
	public static ArrayList getAllItemByClass(String _className)
			throws BaseException {
		ArrayList rList = new ArrayList();
		ArrayList typeList = getTypeByClass(_className);

		// 遍历每一个类型的字典项
		if (typeList != null && typeList.size() > 0)
			for (Iterator typeIter = typeList.iterator(); typeIter.hasNext();) {
				TypeObj typeObj = (TypeObj) typeIter.next();

				// Each type is flattened through getAllItemByType, so results are grouped by type
				// in the class's list order, with children before parents within a type.
				ArrayList itemList = getAllItemByType(typeObj.getTypeID());
				if (itemList != null && itemList.size() > 0)
					// 将字典项追加入临时表
					for (Iterator itemIter = itemList.iterator(); itemIter
							.hasNext();) {
						rList.add(itemIter.next());
					}
			}

		return rList;
	}

	public static String getClassByType(String _typeID) throws Exception,
			BaseException {
		// Reads the dictionary XML directly instead of the maps and does not call checkDict. The
		// class is the "id" attribute of the parent of the first class.type element whose name
		// attribute equals the type ID.
		Element[] typeEle = DictUtil.dictXML
				.getElementByNameAndAttribValue("class.type", "name", _typeID);
		if (typeEle == null || typeEle.length < 1)
			throw new NoFoundDictException("错误：在字典表中找不到" + _typeID
                                                                           + "的字典分类");
		return typeEle[0].getParentElement().getAttributeValue(
				"id");
	}

	/** 取当前项中的指定父代码下描述是指定值的项的CODE值 */
	public static String getItemCode(String _typeID, String _parent,
			String _desc) throws Exception, BaseException {
		checkDict();
		// The parent item is found in itemMap under "type.parent", and only its direct children
		// are searched, not deeper levels.
		Object parentObj = DictionaryMap.itemMap.get(_typeID + "."
				+ _parent);

		if (parentObj == null) {
			throw new NoFoundDictException("错误：在字典表中找不到" + _parent
                                   + "的字典分类");
		} else
			return getItemCode((ExItemObj) parentObj, _desc);
	}

	private static String getItemCode(ExItemObj _parent, String _desc)
			throws Exception, BaseException {
		if (_parent.hasChild()) {
			List itemList = _parent.getChildren();

			// A linear scan returns the code of the first child whose description equals _desc
			// exactly. When no child matches, or the parent has no children, the result is null
			// rather than an exception.
			for (int i = 0; i < itemList.size(); i++) {
				ExItemObj itemObj = (ExItemObj) itemList.get(i);

				if (_desc.equals(itemObj.getFsItemDesc())) {
					return itemObj.getFsItemCode();
				}
			}
		}

		return null;
	}

	/** 加入一个新的字典项(未实现) */
	public void addItem(String _className, String _typeID, String _item,
			String _itemCode, String _itemDesc) throws Exception {
	}

	/**
	 * Concatenates the type lists of every class from getAllClass. A type listed under several
	 * classes appears once per class.
	 */
	public static List<TypeObj> getAllType() throws BaseException {
		List<TypeObj> allType = new ArrayList<TypeObj>();
		List<String> allClass = DictOperater.getAllClass();
		for (String allClas : allClass) {
			// Each class key is treated as a String by the loop, and getTypeByClass casts that
			// class's classMap value to ArrayList.
			allType.addAll(getTypeByClass(allClas));
		}
		return allType;
	}
}
