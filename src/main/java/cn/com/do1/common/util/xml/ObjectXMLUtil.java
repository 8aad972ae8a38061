/*
 * Converts objects to XML and back by reflection, using field annotations to decide how each field
 * is mapped. For output, o2JDom creates a root element and addObj2Ele picks a handler by the
 * runtime type of the value: collection, map, string, number, date, or plain object. Plain-object
 * fields are spread into attributes, wrapper elements or text elements named after each field. For
 * input, xml2o parses the text, and getObjFromEle fills an existing object by finding the child
 * elements and attributes named after its annotated fields, recursing into nested objects and
 * collection items.
 */
package cn.com.do1.common.util.xml;

import cn.com.do1.common.annotation.xml.NodeType;
import cn.com.do1.common.annotation.xml.attribe;
import cn.com.do1.common.annotation.xml.formate;
import cn.com.do1.common.annotation.xml.listElementName;
import cn.com.do1.common.annotation.xml.node;
import cn.com.do1.common.util.reflation.ClassTypeUtil;
import cn.com.do1.common.util.string.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * 对象转换成xml工具类
 * <br>一些自定义标签：
 * <br>&#064;node(NodeType.CONTENT) 文本节点
 * <br>&#064;node(NodeType.ELEMENT) 预留节点
 * <br>&#064;attribe() 作为标签的属性
 * <br>&#064;formate(value);
 */
public class ObjectXMLUtil{
	
	public static String o2xml(Object obj,String rootName) throws Exception{
		return o2JDom(obj,rootName).toString();
	}
	
	/**
	 * obj is filled in place, and the same instance is returned.
	 */
	public static Object xml2o(String xmlStr,Object obj) throws Exception{
		JDomXMLUtil xml = new JDomXMLUtil();
		xml.parseXML(xmlStr);
		return xml2o(xml,obj);
	}

	
	private static Object xml2o(JDomXMLUtil xml,Object obj) throws Exception{
		return getObjFromEle(xml,xml.getRootElement(),obj);
	}
	
	public static Object getObjFromEle(JDomXMLUtil xml,Element ele,Object obj) throws Exception{
		Field[] fields = obj.getClass().getDeclaredFields();
		for(int i=0;i<fields.length;i++){
			fields[i].setAccessible(true);
			if(fields[i].isAnnotationPresent(node.class)){
				if(ClassTypeUtil.isCollection(fields[i].getType())){
					putCollectionNode2Obj(xml,ele,fields[i],obj);
				}else if(ClassTypeUtil.isMap(fields[i].getType())){
					putMapNode2Obj(xml,ele,fields[i],obj);
				}else{
					putNode2Obj(xml,ele,fields[i],obj);
				}
			}else if(fields[i].isAnnotationPresent(attribe.class)){
				putAttr2Obj(ele,fields[i],obj);
			}
		}
		return obj;
	}
	
	/**
	 * A new ArrayList is assigned before anything else, so any existing value is replaced, and the
	 * field ends up as an empty list when the element is missing. Each child element, whatever its
	 * name, becomes a new instance of node.classType() filled by recursion.
	 */
	private static void putCollectionNode2Obj(JDomXMLUtil xml,Element ele,Field field,Object obj) throws Exception{
		String nodeName = field.getName();
		Element nodeEle = xml.getSingleElementsByParent(ele, nodeName);
		
		ArrayList tempObj = new ArrayList();
		field.set(obj, tempObj);
		
		node node1 = field.getAnnotation(node.class);
		Class<?> nodeClass = Class.forName(node1.classType());
		if(NodeType.CONTENT.equals(node1.value())){
			throw new Exception("从文本转对象的过程中不支持Collection类型的CONTENT结点");
		}else{
			List childElement = nodeEle == null ? new ArrayList() : nodeEle.getChildren();
			for(Iterator iter = childElement.iterator();iter.hasNext();){
				Element childEle = (Element)iter.next();
				Object nodeObj = nodeClass.newInstance();
				getObjFromEle(xml, childEle, nodeObj);
				((Collection)tempObj).add(nodeObj);
			}
		}
	}
	
	/**
	 * An existing map is reused. If the field is null, an interface type gets a HashMap, and a
	 * concrete type is created through its no-arg constructor. Each child element becomes the
	 * entry name → text, and later children with the same name overwrite earlier ones.
	 */
	private static void putMapNode2Obj(JDomXMLUtil xml,Element ele,Field field,Object obj) throws Exception{
		String nodeName = field.getName();
		Element nodeEle = xml.getSingleElementsByParent(ele, nodeName);
		
		Object tempObj = field.get(obj);
		if(tempObj == null){
			tempObj = field.getType().isInterface() ? new HashMap() : field.getType().newInstance();
			field.set(obj, tempObj);
		}
		Map objMap = (Map)tempObj;
		
		node node1 = field.getAnnotation(node.class);
		if(NodeType.CONTENT.equals(node1.value())){
			throw new Exception("从文本转对象的过程中不支持MAP类型的CONTENT结点");
		}else{
			List childElement = nodeEle == null ? new ArrayList() : nodeEle.getChildren();
			for(Iterator iter = childElement.iterator();iter.hasNext();){
				Element mapEle = (Element)iter.next();
				objMap.put(mapEle.getName(), mapEle.getValue());
			}
		}
	}
	
	/**
	 * If the element is missing, the field keeps its current value. CONTENT stores the element's
	 * text, so the field must accept a String. Otherwise the nested object is reused or created
	 * and then filled recursively.
	 */
	private static void putNode2Obj(JDomXMLUtil xml,Element ele,Field field,Object obj) throws Exception{
		String nodeName = field.getName();
		Element nodeEle = xml.getSingleElementsByParent(ele, nodeName);
		node node1 = field.getAnnotation(node.class);
		if(nodeEle != null){
			if(NodeType.CONTENT.equals(node1.value())){
				field.set(obj, nodeEle.getValue());
			}else{
				Object valueObj = field.get(obj);
				if(valueObj == null){
					valueObj = field.getType().newInstance();
				}
				field.set(obj, valueObj);
				getObjFromEle(xml, nodeEle, valueObj);
			}
		}
	}
	
	private static void putAttr2Obj(Element ele,Field field,Object obj) throws IllegalAccessException{
		String attrName = field.getName();
		// A missing attribute sets the field to null.
		field.set(obj, ele.getAttributeValue(attrName));
	}
	
	public static JDomXMLUtil o2JDom(Object obj,String rootName) throws Exception{
		JDomXMLUtil xml = new JDomXMLUtil();
		// rootName is pasted directly into the XML text, so it must be a valid element name.
		xml.parseXML("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><"+rootName+"></"+rootName+">");
		addObj2Ele(xml,xml.getRootElement(),obj);		
		return xml;
	}

	//将obj加入到ele下面
	private static void addObj2Ele(JDomXMLUtil xml,Element parent,Object obj) throws Exception{
		// null adds nothing. Collection items go directly under parent with no wrapper. Each map
		// key gets its own child element. A string replaces the parent's content with CDATA,
		// numbers become text, and dates are formatted with the shown pattern; the order of these
		// checks decides which handler runs.
		if(obj == null){
		}else if(ClassTypeUtil.isCollection(obj.getClass())){
			for(Object item:(Collection)obj){
				addObj2Ele(xml,parent,item);
			}
		}else if(ClassTypeUtil.isMap(obj.getClass())){
			Map objMap = (Map)obj;
			for(Object keyObj:objMap.keySet()){
				String key = keyObj.toString();
				Element tempEle = xml.addElement(parent, key);
				addObj2Ele(xml,tempEle,objMap.get(keyObj));
			}
		}else if(ClassTypeUtil.isString(obj.getClass())){
			CDATA data = new CDATA(StringUtil.getStringValue(obj,null,""));
			parent.setContent(data);
		}else if(ClassTypeUtil.isNumberType(obj.getClass())){
			parent.setText(obj.toString());
		}else if(ClassTypeUtil.isData(obj.getClass())){
			parent.setText(StringUtil.getStringValue(obj,"yyyy-MM-dd HH:mm:ss",""));
		}else{
			// Unlike reading, inherited fields are included here and no @node is required: every
			// field that is not @attribe is written, either as a collection, as a map, or through
			// addNode2Ele.
			Field[] fields = getField(obj.getClass());
			for(int i=0;i<fields.length;i++){
				fields[i].setAccessible(true);
				if(fields[i].isAnnotationPresent(attribe.class)){
					addAttr2Ele(parent,fields[i],obj);
				}else if(ClassTypeUtil.isCollection(fields[i].getType())){
					addCollectionNode2Ele(xml,parent,fields[i],obj);
				}else if(ClassTypeUtil.isMap(fields[i].getType())){
					addMapNode2Ele(xml,parent,fields[i],obj);
				}else{
					addNode2Ele(xml,parent,fields[i],obj);
				}
			}
		}
	}
	
	/**
	 * The class's own fields come first, then those of each superclass in turn up the chain; for B
	 * extends A that gives B's fields followed by A's.
	 */
	private static Field[] getField(Class<? extends Object> cls){
		Field[] fields = cls.getDeclaredFields();
		//合并父类中的属性
		if(cls.getSuperclass() != null){
			Field[] sf = getField(cls.getSuperclass());
			if(sf!= null && sf.length > 0){
				Field[] tmp = new Field[fields.length+sf.length];
				System.arraycopy(fields,0,tmp,0,fields.length);
				System.arraycopy(sf,0,tmp,fields.length,sf.length);
				fields = tmp;
			}
		}
		
		return fields;
	}
	
	private static void addNode2Ele(JDomXMLUtil xml,Element parent,Field field,Object obj) throws Exception{
		String fieldName = field.getName();
		Object valueObj = field.get(obj);
		
		node node1 = field.getAnnotation(node.class);
		// An ELEMENT node becomes an element named after the field, and only the @node and
		// @attribe fields declared on the value's own class are copied into it; a null value gives
		// an empty element.
		if(node1 != null && NodeType.ELEMENT.equals(node1.value())){
			Element tempEle = xml.addElement(parent, fieldName);
			Field[] fields = valueObj == null ? new Field[0] : valueObj.getClass().getDeclaredFields();
			for(Field field1:fields){
				field1.setAccessible(true);
				if(field1.isAnnotationPresent(node.class)){	
					addNode2Ele(xml,tempEle,field1,valueObj);
				}
				if(field1.isAnnotationPresent(attribe.class)){
					addAttr2Ele(tempEle,field1,valueObj);
				}
			}
		}else{
			// This is the project's own CDATA annotation, not org.jdom.CDATA; when present, the
			// formatted value is wrapped as a CDATA section instead of plain text.
			if(field.isAnnotationPresent(cn.com.do1.common.annotation.xml.CDATA.class)){
				CDATA data = new CDATA(getObjValue(field,obj));
				xml.addElement(parent, fieldName).setContent(data);
			}else{
				xml.addElement(parent, fieldName,getObjValue(field,obj));
			}
		}
	}
	
	private static void addCollectionNode2Ele(JDomXMLUtil xml,Element parent,Field field,Object obj) throws Exception{
		listElementName listName = field.getAnnotation(listElementName.class);
		String fieldName = field.getName();
		Object tempObj = field.get(obj);
		if(tempObj != null){
			Collection objList = (Collection)tempObj;
			node node1 = field.getAnnotation(node.class);
			if(node1 != null && NodeType.CONTENT.equals(node1.value())){
				for(Object ele:objList){
					addObj2Ele(xml,parent,ele);
				}
			}else{
				Element tempEle = xml.addElement(parent, fieldName);
				for(Object ele:objList){
					if(listName != null){
						addObj2Ele(xml,xml.addElement(tempEle,listName.value()),ele);
					}else{
						addObj2Ele(xml,tempEle,ele);
					}
				}
			}
		}
	}
	
	private static void addMapNode2Ele(JDomXMLUtil xml,Element parent,Field field,Object obj) throws Exception{
		String fieldName = field.getName();
		Object tempObj = field.get(obj);
		if(tempObj != null){
			Map objMap = (Map)tempObj;
			node node1 = field.getAnnotation(node.class);
			// CONTENT places one element per key directly under parent; otherwise the key elements
			// go inside a wrapper named after the field. Element names come from each key's
			// toString.
			if(node1 != null && NodeType.CONTENT.equals(node1.value())){
				Set keySet = objMap.keySet();
				if(keySet != null && keySet.size() > 0){
					for(Object keyObj:keySet){
						String key = keyObj.toString();
						Element tempEle = xml.addElement(parent, key);
						addObj2Ele(xml,tempEle,objMap.get(keyObj));
					}
				}
			}else{
				Element tempEle = xml.addElement(parent, fieldName);
				Set keySet = objMap.keySet();
				if(keySet != null && keySet.size() > 0){
					for(Object keyObj:keySet){
						String key = keyObj.toString();
						Element keyEle = xml.addElement(tempEle,key);
						addObj2Ele(xml,keyEle,objMap.get(keyObj));
					}
				}
			}
		}
	}
	
	private static void addAttr2Ele(Element parent,Field field,Object obj) throws Exception{
		String fieldName = field.getName();
		// A map field is spread into one attribute per key, with the value from String.valueOf, so
		// a null value becomes "null"; any other type is formatted through getObjValue.
		if(ClassTypeUtil.isCollection(field.getType()) || ClassTypeUtil.isList(field.getType())){
			throw new Exception("Collection或List对象不能做为属性");
		}else if(ClassTypeUtil.isMap(field.getType())){
			Object tempObj = field.get(obj);
			if(tempObj != null){
				Map objMap = (Map)tempObj;
				Set keySet = objMap.keySet();
				if(keySet != null && keySet.size() > 0){
					for(Object keyObj:keySet){
						String key = keyObj.toString();
						parent.setAttribute(key,String.valueOf(objMap.get(keyObj)));
					}
				}
			}
		}else{
			parent.setAttribute(fieldName, getObjValue(field, obj));
		}
	}

	private static String getObjValue(Field field,Object obj) throws Exception{
		Object valueObj = field.get(obj);
		String formateStr = null;
		formate formate1 = field.getAnnotation(formate.class);
		if(formate1 == null){
			formateStr = null;
		}else{
			formateStr = formate1.value();
		}
		
		return StringUtil.getStringValue(valueObj,formateStr,"");
	}
	
}
