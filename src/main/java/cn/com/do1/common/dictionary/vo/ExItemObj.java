/*
 * Extends the flat dictionary record ItemObj with links to a parent item and a list of children.
 * It writes the item into a JDOM dictionary document, finding its place through its type and
 * level, and removes it again. It inserts or updates the database row through QuickDAC and
 * registers itself in DictOperater's caches and tree. Database writes go through a plain ItemObj
 * copy built by setValue2SuperObj. enable and disable walk the parent and child links and persist
 * each status change.
 */
package cn.com.do1.common.dictionary.vo;

import cn.com.do1.common.dac.QuickDAC;
import cn.com.do1.common.dictionary.DictOperater;
import cn.com.do1.common.dictionary.exception.NoFoundDictException;
import cn.com.do1.common.exception.BaseException;
import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ClassUtil;
import cn.com.do1.common.util.reflation.ConvertUtil;
import cn.com.do1.common.util.xml.JDomXMLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jdom.Element;

/**
 * 字典项目对象扩充, 增加了和父亲、子女字典项的关系
 */
public class ExItemObj extends ItemObj {
    /**
     * Status values stored in fsStatus. Any other value makes both isEnable and isDisabled false.
     */
    public static final String STAT_DISABLE = "1";
    
    public static final String STAT_ENABLE = "0";

	/**
	 * Stays null until store_add, setChildren or addChild sets it; hasChild treats null and empty
	 * alike.
	 */
	private List children;
	
	private ExItemObj parent;
	public ExItemObj(ItemObj _obj) throws Exception {
		ConvertUtil.copySuperValue(_obj,this);
	}
	
	public ExItemObj(){
		
	}

	
	public ExItemObj getParent() {
		return parent;
	}

	
	public void setParent(ExItemObj parent) {
		this.parent = parent;
	}


	
	public List getChildren() {
		return children;
	}

	
	public void setChildren(List children) {
		this.children = children;
	}

	/**
	 * 是否有父亲
	 * @return
	 */
	public boolean hasParent(){
		return parent != null;
	}
	
	/**
	 * 是否有孩子
	 * @return
	 */
	public boolean hasChild(){
		return children != null && children.size() > 0;
	}
	
	/**
	 * 是否是启用的
	 * @return
	 */
	public boolean isEnable(){
		return STAT_ENABLE.equals( getFsStatus() );
	}
	/**
	 * 是否是禁用的
	 * @return
	 */
	public boolean isDisabled(){
		return STAT_DISABLE.equals( getFsStatus() );
	}	
	
    public void save2ShowXML(JDomXMLUtil _xml)throws BaseException , Exception{
    	save2XML(_xml,1);	
    }
    
    public void save2OpXML(JDomXMLUtil _xml)throws BaseException , Exception{
    	save2XML(_xml,0);	
    }    
	
	
	/**
	 * 保存词典项目到运营词典xml中，要求词典维护中必须存在此词典项目，否则报错
	 * @param _xml
	 * @throws BaseException
	 * @throws Exception
	 */
	public void save2XML(JDomXMLUtil _xml,int _fileType)throws BaseException , Exception{
		// The type element named by fsType must exist, or NoFoundDictException is thrown. This
		// method changes only the in-memory document and does not call _xml.save.
		Element[] typeElement = _xml.getElementByNameAndAttribValue("class.type","name", getFsType() );
		if(typeElement == null || typeElement.length < 1){
			throw new NoFoundDictException(getFsType()+"分类型不存在于当前词典");
		}
		
		Element newEle = null;
		// Level 0 items sit directly under the type element; any existing child item with the same
		// code is removed, so the new element replaces it.
		if(getFiLevel().intValue() ==0 ){
			Element[] temp = _xml.getElementsByParentAndAttrib( typeElement[0],"code", getFsItemCode(),"item" );
			if(temp != null && temp.length > 0 ){
				 typeElement[0].removeContent( temp[0]);
			}
			newEle = _xml.addElement(typeElement[0] ,"item" );
		}
		else{
			// For level n the parent is searched at n item segments below the type, with code
			// equal to fsParentType; level 1 gives "item" and level 3 gives "item.item.item".
			String itemPath ="item";
			for(int i=0;i<getFiLevel().intValue()-1;i++){
				itemPath += ".item";
			}
			Element[] itemElement = _xml.getElementsByParentAndAttrib( typeElement[0],"code", getFsParentType(),itemPath);
			if(itemElement == null || itemElement.length < 1){
				throw new NoFoundDictException(itemPath+"路径下不存在属性CODE为"+getFsParentType()+"的字典项");
			}
			Element[] temp = _xml.getElementsByParentAndAttrib( itemElement[0],"code", getFsItemCode(),"item" );
			if(temp != null && temp.length > 0 ){
				 itemElement[0].removeContent( temp[0]);
			}
			newEle = _xml.addElement(itemElement[0] ,"item" );
		}
		newEle.setAttribute("code",getFsItemCode());
		newEle.setAttribute("desc", getFsItemDesc());
		newEle.setAttribute("status", getFsStatus());
		// The uuid attribute is written only for fileType 0, the operations file; the display file
		// gets only code, desc and status.
		if(_fileType == 0 ){
			newEle.setAttribute("uuid", getFsDictItemId());
		}
    }
	
	/**
	 * 从xml中移除此字典项目，其对应的子女点也将被移除
	 * @param _xml
	 * @throws BaseException
	 * @throws Exception
	 */
    public void removeFromXML(JDomXMLUtil _xml)throws BaseException , Exception{
		Element[] typeElement = _xml.getElementByNameAndAttribValue("class.type","name", getFsType() );
		if(typeElement == null || typeElement.length < 1){
			return;
		}
		String itemPath ="item";
		
		// The search path has realLevel+1 item segments, for example "item.item" for level 1. A
		// missing type or a missing item returns quietly without saving.
		int realLevel = getFiLevel();
		for(int i=0;i<realLevel;i++){
			itemPath += ".item";
		}		
		Element[] itemElement = _xml.getElementsByParentAndAttrib( typeElement[0],"code", getFsItemCode(),itemPath);
		if(itemElement == null || itemElement.length < 1){
			return ;
		}
		// Detaching the element also drops its nested child items, and then the document is saved.
		itemElement[0].getParent().removeContent( itemElement[0]);
		_xml.save();
    }	
    /**
     * 添加到数据库当中 
     * @throws BaseException
     * @throws Exception
     */
	public void store_add()throws BaseException , Exception{
		// Creates an id with UUID.randomUUID when none is set. It copies the fields into a plain
		// ItemObj for the insert, fills parent from DictOperater's cache when a parent code is
		// set, and resets children to an empty list.
		ItemObj tempObj = new ItemObj();
		if(AssertUtil.isEmpty(getFsDictItemId())){
			setFsDictItemId(UUID.randomUUID().toString());
		}
		setValue2SuperObj(tempObj);
		if(! AssertUtil.isEmpty(getFsParentType())){
			parent = DictOperater.getItem(getFsType() ,getFsParentType() );
		}
		children = new ArrayList();

		QuickDAC qdac = new QuickDAC();
		try{
			qdac.insertData(tempObj);
		}
		finally{
			// The QuickDAC is released even when the insert throws.
			qdac.destory();
		}
	}	
	
	/**
	 * 更新词典项目
	 * @throws Exception
	 */
	public void update()throws Exception{
		ItemObj tempObj = new ItemObj();
		setValue2SuperObj(tempObj);

		QuickDAC qdac = new QuickDAC();
		try{
			qdac.updateData(tempObj,false);
		}
		finally{
			qdac.destory();
		}		
	}
	
	/**
	 * 启用此字典项目，激活并启用所有父亲词典项目
	 * @throws Exception
	 */
	public void enable()throws Exception{
		// Enables ancestors first, from the root downward, and then this item. An item that is
		// already enabled is not written again.
		if(hasParent()){
			parent.enable();
		}
		if(this.isDisabled()){
			setFsStatus(ExItemObj.STAT_ENABLE);
			update();
		}		
	}
	
	/**
	 * 停用此字典项目，以及其所有子女 
	 * @throws Exception
	 */
	public void disable()throws Exception{
		// Disables children depth-first before this item, and each update persists its own status.
		// Only items loaded with children are reached.
		if(hasChild()){
			for(int i=0;i<children.size();i++){
				((ExItemObj)children.get(i)).disable();
			}
		}
		if(this.isEnable()){
			setFsStatus(ExItemObj.STAT_DISABLE);
			update();
		}
	}
	
	public void removeChild(String _childID){
		if(children != null && children.size() > 0){
			for(int i=0;i<children.size();i++){
				ExItemObj obj = (ExItemObj) children.get(i);
				if(obj.getFsDictItemId().equals( _childID )){
					children.remove( obj );
				}
			}
		}
	}
	
	/**
	 * When the list is non-empty, a child with the same dictItemId is removed before appending, so
	 * re-adding an item replaces its earlier entry.
	 */
	public void addChild(ExItemObj _obj){
		if(children != null && children.size() > 0){
			this.removeChild( _obj.getFsDictItemId() );			
		}
		else{
			children = new ArrayList();
		}
		children.add(_obj);
	}
	
	/**
	 * Registers the item's code, description and object in DictOperater under the key fsType plus
	 * fsItemCode, so lookups see the new values.
	 */
	public void synCache()throws BaseException{
		DictOperater.putCode( getFsType(),getFsItemCode(),getFsItemDesc() );
		DictOperater.putDesc( getFsType(),getFsItemCode(),getFsItemDesc() );
		DictOperater.putItem( getFsType(),getFsItemCode(),this );
	}
	
	/**
	 * Attaches the item to its type node when it has no parent code, or otherwise to the cached
	 * parent item, which must already be in the cache.
	 */
	public void synCachTree()throws BaseException{
		if(AssertUtil.isEmpty(getFsParentType())){
			DictOperater.getTypeByID( getFsType() ).addChild( this );
		}
		else{
			DictOperater.getItem(getFsType() ,getFsParentType() ).addChild(this);
		}
	}
	
	
	
	
	/**
	 * 将自身相关的成员值，设置到父类的相关成员上
	 * @throws Exception
	 */
	public void setValue2SuperObj(Object _superObj)throws Exception{
		// Copies each field declared on the superclass into the same-named field of _superObj.
		// Missing target fields are ignored because lookup exceptions are swallowed, and null
		// values are skipped, so fields already set on the target keep their value.
		String objCls = _superObj.getClass().getName();
		Field[] superFiled = ClassUtil.getFields(getClass().getSuperclass());
		for(int i=0;i<superFiled.length;i++){
			String fieldName = (superFiled[i]).getName();
			Field tf = null;
			try{
				tf = ClassUtil.getField(objCls,fieldName);
			}
			catch(Exception ex){
			
			}
			
			Object temp = superFiled[i].get(this);
			
			
			if(temp != null && tf != null) tf.set(_superObj,temp);
		}		
	}
}
