/*
 * Builds a data dictionary from the dictionary table, first as a JDOM tree of class, type and
 * nested item elements, then as static lookup maps. init runs DB2XML and XML2Memory once under
 * lockObj. XML2Memory builds a TypeObj for each type element. Each TypeObj constructor calls
 * getItemByType, which recurses through getItemByItem and fills itemCodeMap, itemDescMap, itemMap
 * and typeMap. reg separately records IDictMethod implementations by name in methodMap.
 */
package cn.com.do1.common.dictionary;

import cn.com.do1.common.annotation.reger.RegContainer;
import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.dictionary.vo.ExItemObj;
import cn.com.do1.common.dictionary.vo.ItemObj;
import cn.com.do1.common.framebase.dqdp.IRegeContainer;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

@RegContainer(IDictMethod.class)
public class DictionaryMap implements IRegeContainer {
	static Logger log = Logger.getLogger(DictionaryMap.class);

	public static Map classMap = new HashMap();// classId ==> list<typeobj>
	public static Map typeMap = new HashMap();// typeId ==> typeobj / list<exItemObj>
	/**
	 * Keys are a type id (mapped to its description) or "typeId.itemCode" (mapped to the item
	 * description).
	 */
	static Map itemCodeMap = new HashMap();
	/**
	 * The reverse of itemCodeMap: a type description maps to its type id, and "typeId.itemDesc"
	 * maps to the item code.
	 */
	static Map itemDescMap = new HashMap();
	static Map itemMap = new HashMap();// typeId.itemcode ==> exitemobj
	/**
	 * Holds one IDictMethod instance per name registered through reg.
	 */
	static Map<String, IDictMethod> methodMap = new HashMap<String, IDictMethod>();
	static final Object lockObj = new Object();
	/**
	 * Set only after both init steps succeed, so a failed init is attempted again on the next
	 * call.
	 */
	static boolean isInited = false;
	static JDomXMLUtil xml;

	static {
		// Starts the shared document as an empty dict root, which DB2XML attaches class elements
		// to.
		try {
			synchronized (lockObj) {
				xml = new JDomXMLUtil();
				xml.parseXML("<?xml version=\"1.0\" encoding=\"" + "UTF-8"
						+ "\"?><dict></dict>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failure is logged and rethrown with isInited left false.
	 */
	public static void init() throws Exception {
		synchronized (lockObj) {
			if (!isInited) {
				try {
					System.out.println("开始将字典库导出到临时文件.....");
					DB2XML();
					System.out.println("文件导出完成！");
					System.out.println("开始将字典缓冲至内存");
					XML2Memory();
					System.out.println("字典已缓冲至内存");
					isInited = true;
				} catch (Exception e) {
					log.error("数据字典初始化失败", e);
					throw e;
				}
			}
		}

	}

	/**
	 * A name that is already registered is rejected with InstantiationException. regClz is created
	 * through its no-arg constructor, and the cast throws ClassCastException if the class does not
	 * implement IDictMethod.
	 */
	public void reg(String name, Class regClz) throws IllegalAccessException,
			InstantiationException {
		if (methodMap.get(name) != null) {
			throw new InstantiationException("字典分类" + name + "已经存在");
		} else {
			methodMap
					.put(name, ((IDictMethod) regClz.newInstance()));
		}

	}

	/**
	 * 将数据库数据导出至XML文档
	 */
	public static void DB2XML() throws Exception {
		QuickDAC qdac = new QuickDAC();
		try {
			qdac
					.preparedSql("select * from dictionary where fi_Level=0 order by fs_Item_Code");
			List<ItemObj> itemList = qdac.getList(ItemObj.class);
			if (itemList != null && itemList.size() > 0) {
				for (ItemObj itemObj : itemList) {
					// An existing class element is reused, so all rows of one class collect under
					// one element; otherwise a new one is added under the root.
					Element[] classEle = xml.getElementByNameAndAttribValue(
							"class", "id", itemObj.getFsClass());
					if (classEle == null || classEle.length < 1) {
						classEle = new Element[] { xml.addElement(xml
								.getRootElement(), "class") };
					}
					classEle[0].setAttribute("id", itemObj.getFsClass());
					// The type lookup is limited to this class element, so the same type name
					// under two classes produces two type elements.
					Element[] typeEle = xml.getElementsByParentAndAttrib(
							classEle[0], "name", itemObj.getFsType(), "type");
					if (typeEle == null || typeEle.length < 1) {
						typeEle = new Element[] { xml.addElement(classEle[0],
								"type") };
					}
					typeEle[0].setAttribute("name", itemObj.getFsType());
					typeEle[0].setAttribute("desc", itemObj.getFsTypeDesc());
					// Each level-0 row becomes a direct item of its type, in the fs_Item_Code
					// order of the query.
					Element itemEle = new Element("item");
					itemEle.setAttribute("code", itemObj.getFsItemCode());
					itemEle.setAttribute("desc", itemObj.getFsItemDesc());
					itemEle.setAttribute("uuid", itemObj.getFsDictItemId());
					itemEle.setAttribute("status", itemObj.getFsStatus());
					typeEle[0].addContent(itemEle);
				}

				// Deeper levels are processed in ascending order, so every parent item is already
				// in the tree when its children are attached. If there are no level-0 rows, this
				// step is skipped.
				qdac
						.preparedSql("select max(fi_Level) as maxLevel from dictionary");
				int maxLevel = qdac.executeCount();
				for (int i = 1; i <= maxLevel; i++) {
					parseBylevel(xml, i);
				}
			}
		} finally {
			qdac.destory();
		}
	}

	public static void face2XML() throws Exception {
	}

	public static void XML2DB(JDomXMLUtil xml) throws Exception {
		Element[] topLevelEles = xml.getElements("class.type.item");
		if (topLevelEles != null) {
			for (Element topLevelEle : topLevelEles) {
				copyFromEle(new ExItemObj(), topLevelEle, 0);
			}
		}
	}

	private static void copyFromEle(ExItemObj itemObj, Element ele, int level) {
		itemObj.setFsDictItemId(ele.getAttributeValue("uuid"));
		itemObj.setFsItemCode(ele.getAttributeValue("code"));
		itemObj.setFsItemDesc(ele.getAttributeValue("desc"));
		itemObj.setFsParentType(level > 0 ? ele.getParentElement()
				.getAttributeValue("code") : ele.getAttributeValue("uuid"));
		itemObj.setFsDictItemId(ele.getAttributeValue("uuid"));
		itemObj.setFsDictItemId(ele.getAttributeValue("uuid"));

	}

	/**
	 * 解析ITEM级别按层
	 */
	private static void parseBylevel(JDomXMLUtil _xml, int level)
			throws Exception {
		QuickDAC qdac = new QuickDAC();
		try {
			qdac.preparedSql("select * from dictionary where fi_Level=" + level
					+ " order by fs_Item_Code");
			List<ItemObj> itemList = qdac.getList(ItemObj.class);
			if (itemList != null && itemList.size() > 0) {
				for (ItemObj itemObj : itemList) {
					// This holds the code of the parent item one level up.
					String parentType = itemObj.getFsParentType();
					// Uses the first type element with this name across all classes.
					Element typeEle = _xml.getElementByNameAndAttribValue(
							"class.type", "name", itemObj.getFsType())[0];
					// The path has one "item" per level below the type. Level 1 gives "item" and
					// level 3 gives "item.item.item", which locates the parent at depth level.
					String eleStr = "item";
					for (int j = 1; j < level; j++) {
						eleStr += ".item";
					}

					// Indexing [0] throws ArrayIndexOutOfBoundsException if no parent with this
					// code is found at that depth.
					Element item = _xml.addElement(_xml
							.getElementsByParentAndAttrib(typeEle, "code",
									parentType, eleStr)[0], "item");
					item.setAttribute("code", itemObj.getFsItemCode());
					item.setAttribute("desc", itemObj.getFsItemDesc());
					item.setAttribute("uuid", itemObj.getFsDictItemId());
					item.setAttribute("status", itemObj.getFsStatus());
				}
			}
		} finally {
			qdac.destory();
		}
	}

	/**
	 * Maps each class id in classMap to a list of its TypeObj. Each TypeObj is also put in
	 * typeMap, replacing the item list that getItemByType stored under the same type id while the
	 * TypeObj was being built.
	 */
	private static void XML2Memory() throws Exception {
		// 解析class节点
		Element[] clsEles = xml.getElements("class");
		if (clsEles != null && clsEles.length > 0) {
			for (int i = 0; i < clsEles.length; i++) {
				ArrayList clsList = new ArrayList();
				Element[] typeEles = xml.getElementsByParent(clsEles[i], "type");
				if (typeEles != null && typeEles.length > 0) {
					for (int j = 0; j < typeEles.length; j++) {
						TypeObj typeObj = new TypeObj(typeEles[j]);
						typeMap.put(typeObj.getTypeID(), typeObj);
						clsList.add(typeObj);
					}
				}
				classMap.put(clsEles[i].getAttributeValue("id"), clsList);
			}
		}

	}

	/**
	 * Returns the cached classMap list when there is one. Otherwise it builds TypeObj instances
	 * from the XML without caching them, although their construction still fills the item maps.
	 */
	private static ArrayList getTypeByClass(String _className) throws Exception {

		ArrayList rList = new ArrayList();
		if (classMap != null && classMap.get(_className) != null) {
			rList = (ArrayList) classMap.get(_className);
		} else {
			// 解析class节点
			Element[] clsEles = xml.getElementByNameAndAttribValue("class",
					"id", _className);
			if (clsEles != null && clsEles.length > 0) {
				for (int i = 0; i < clsEles.length; i++) {
					Element[] typeEles = xml.getElementsByParent(clsEles[i],
							"type");
					if (typeEles != null && typeEles.length > 0) {
						for (int j = 0; j < typeEles.length; j++) {
							TypeObj typeObj = new TypeObj(typeEles[j]);
							rList.add(typeObj);
						}
					}
				}
			}
		}
		return rList;
	}

	/**
	 * Registers the type and its direct items in the lookup maps and recurses into children. For
	 * example, type "sex" with item code "1" and desc "male" stores "sex.1"->"male" in itemCodeMap
	 * and "sex.male"->"1" in itemDescMap.
	 */
	public static List getItemByType(Element _ele) throws Exception {
		
		ArrayList rList = new ArrayList();
		String typeid = _ele.getAttributeValue("name");
		itemCodeMap.put(typeid, _ele.getAttributeValue("desc"));
		itemDescMap.put(_ele.getAttributeValue("desc"), typeid);
		Element[] itemEle = xml.getElementsByParent(_ele, "item");
		if (itemEle != null && itemEle.length > 0) {
			for (int i = 0; i < itemEle.length; i++) {
				String itemCode = itemEle[i].getAttributeValue("code");
				String itemDesc = itemEle[i].getAttributeValue("desc");
				itemCodeMap.put(typeid + "." + itemCode, itemDesc);
				itemDescMap.put(typeid + "." + itemDesc, itemCode);
				ExItemObj obj = new ExItemObj();
				obj.setFsDictItemId(itemEle[i].getAttributeValue("uuid"));
				obj
						.setFsClass(_ele.getParentElement().getAttributeValue(
								"id"));
				obj.setFsItemCode(itemCode);
				obj.setFsItemDesc(itemDesc);
				obj.setFsType(typeid);
				obj.setFsTypeDesc(_ele.getAttributeValue("desc"));
				obj.setFsStatus(itemEle[i].getAttributeValue("status"));
				obj.setFiLevel("0");
				obj.setChildren(getItemByItem(obj, itemEle[i]));
				itemMap.put(typeid + "." + itemCode, obj);
				rList.add(obj);
			}
			// typeMap gets the list only when the type has at least one item.
			typeMap.put(typeid, rList);
		}
		return rList;
	}

	/**
	 * Children inherit class, type and type description from the parent. Their keys use the type
	 * id and not the parent code, so codes at every depth of one type share a single namespace,
	 * and a repeated code overwrites the earlier itemMap entry.
	 */
	public static List getItemByItem(ExItemObj _pObj, Element _ele)
			throws Exception {
		ArrayList rList = new ArrayList();
		Element[] itemEle = xml.getElementsByParent(_ele, "item");
		if (itemEle != null && itemEle.length > 0) {
			for (int i = 0; i < itemEle.length; i++) {
				String itemCode = itemEle[i].getAttributeValue("code");
				String itemDesc = itemEle[i].getAttributeValue("desc");
				itemCodeMap.put(_pObj.getFsType() + "." + itemCode, itemDesc);
				itemDescMap.put(_pObj.getFsType() + "." + itemDesc, itemCode);
				ExItemObj obj = new ExItemObj();
				obj.setFsDictItemId(itemEle[i].getAttributeValue("uuid"));
				obj.setFsClass(_pObj.getFsClass());
				obj.setFsItemCode(itemCode);
				obj.setFsItemDesc(itemDesc);
				obj.setFsType(_pObj.getFsType());
				obj.setFsTypeDesc(_pObj.getFsTypeDesc());
				obj.setFsParentType(_pObj.getFsItemCode());
				obj.setParent(_pObj);
				obj.setFsStatus(itemEle[i].getAttributeValue("status"));
				obj.setFiLevel(_pObj.getFiLevel() + 1);
				obj.setChildren(getItemByItem(obj, itemEle[i]));
				itemMap.put(_pObj.getFsType() + "." + itemCode, obj);
				rList.add(obj);
			}
		}
		return rList;
	}
}
