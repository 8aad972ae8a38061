/*
 * Stores the app's contact directory, chat history, home-screen conversation cache, mute settings,
 * mark records, task ids, group members and public-account cache in one SQLite database, and
 * exposes each as query and write methods. The constructor opens a writable handle once through
 * DBHelper, and every method works on that shared handle until closeDB releases it. Directory
 * reads chain together: node-table queries by layer or parent yield node ids, the PERSON_NODE link
 * table maps those to person ids, and each person row is then filtered by info security level.
 * Most chat and cache methods scope rows to the logged-in user read from BaseActivity.uservo, so
 * that user must be set before they run. Bulk imports run inside transactions and some report
 * progress or status to shared preferences through Constants.sharedProxy.
 */
package com.do1.minaim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.do1.common.util.AssertUtil;

import com.do1.minaim.activity.chat.widght.ChatUtil;
import com.do1.minaim.activity.chat.widght.MessageType;
import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.apptool.ValidUtil;
import com.do1.minaim.db.model.ChatDataVO;
import com.do1.minaim.db.model.CloseRing;
import com.do1.minaim.db.model.IndexCache;
import com.do1.minaim.db.model.IndexLogo;
import com.do1.minaim.db.model.Person;
import com.do1.minaim.db.model.PersonExt;
import com.do1.minaim.db.model.PublicCache;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;
import com.do1.minaim.parent.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table names are held in instance fields and spliced into the SQL of each method, so renaming a
 * table means changing the field; a few raw statements spell the person table literally and would
 * also need changing.
 */
public class DBManager {
	/** 数据库表CHAT */
	private String CHAT = "minaim_chat";
	/** 数据库表PERSON */
	private String PERSON = "person";
	/** 数据库表INDEX */
	private String INDEX = "index_cache";
	/** 数据库表NODE */
	private String NODE = "TB_IM_NODE";
	/** 关闭铃声震动 */
	private String CLOSE = "close_ring";
	/** 首页勾点 */
	private String INDEX_LOGO = "index_logo";
	/** 人员-机构关联表 */
	private final String PERSON_NODE = "PERSON_NODE";
	/** 任务id记录 */
	private String TASK = "PERSON_TASK";
	/** 人员扩展表 */
	private String PERSON_EXT = "TB_IM_PERSON_EXT";
	/** 群组人员表 */
	private String TB_GROUP_PERSON = "TB_GROUP_PERSON";
	/** 群组信息 */
	private String TB_GROUP_INFO_CACHE = "TB_GROUP_INFO_CACHE";
	/** 公众号缓存 */
	private String TB_PUBLIC_CACHE = "TB_PUBLIC_CACHE"; 
	
	/**数据库助手*/
	private DBHelper helper;
	/**表操作对象*/
	private SQLiteDatabase db;
	/**是否导入数据*/
	public static boolean importData = false;
	
	/**
	 * Created on the first getChild1 call and bound to this object's database handle, so both
	 * objects share one connection.
	 */
	private DBManager2 db2;
	/**导入数据完成*/
	public static boolean resultImportData = false;
	

	/**===================== NODE表字段名 ====================== */
	public final String NODE_ID = "NODE_ID";//机构节点id(nodeId)
	public final String ORG_ID = "ORG_ID";//机构id(orgId)
	public final String NODE_NAME = "NODE_NAME";//机构名称(nodeName)
	public final String LAYER = "LAYER";//机构层级(layer)
	public final String PARENT_ID = "PARENT_ID";//父机构id(parentId)
	public final String LEFTVALUE = "LEFTVALUE";//leftvalue
	public final String RIGHTVALUE = "RIGHTVALUE";//rightvalue
	/**
	 * Stored as text; the node queries turn the value "1" into the description 否 and any other
	 * value, null included, into 是.
	 */
	public final String IS_PARENT = "IS_PARENT";//是否子节点(isParent)
	public final String PINYIN = "PINYIN";//拼音(pinyin)
	public final String SHOWORDER = "SHOWORDER";//排序(showOrder)
	
	/**=======================PERSON_NODE 表字段========================*/
	public final String PERSON_ID = "PERSON_ID";//人员id
	public final String REF_ID = "REF_ID";//中间id
	
	/**===================== PERSON表字段 ======================*/
	public final String USERID = "userId";//U-用户ID
	public final String NODEID = "nodeId";//U-机构id(nodeId)
	public final String POSTNAME = "postName";//U-人员岗位(postName)
	public final String ORGID = "orgId";//U-所属机构ID(orgId)
	public final String PERSONNAME = "personName";//U-人员姓名(personName)
	public final String MOBILE = "mobile";//U-手机(mobile)
	public final String SHORTNO = "shortNo";//U-短号(shortNo)
	public final String DEPARTNAME = "departName";//U-所在部门
	public final String ISGROUP = "isGroup";//U-是否集团人员(isGroup)
	public final String STAR = "star";//U-星标(star)
	public final String P_PINYIN = "pinyin";//U-拼音简码(pinyin)
	public final String STATUS = "status";//U-状态(status)
	/**
	 * Compared as a number in queryPersonByUserId, where a person row is returned only when its
	 * level is at or below the level the caller passes.
	 */
	public final String INFOSECULEVEL = "infoSecuLevel";//U-信息密级(infoSecuLevel)
	
	
	/**构造方法*/
	public DBManager(Context context){
		// The handle is opened once here and reused by every method; only closeDB releases it,
		// after which each query lands in its own catch block.
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**获取DB实体*/
	public  DBHelper getDBHelper(){
		return helper;
	}
	
	/**获取数据库操作类*/
	public DBManager2 getChild1(){
		// Creates the helper on the first call and hands back the same instance on later calls, so
		// it always sees the same database handle as this object.
		if(db2==null){
			db2 = new DBManager2(db);
		}
		return db2;
	}
	
	/**
	 * 查询企业用户(登陆员工表通讯录) <br>
	 * @param layer
	 * @return list
	 */
	public List<Map<String,Object>> queryCompanyAll(String layer){
		// The list stays null until at least one node id is found, so a caller gets null rather
		// than an empty list when no node has the given layer or the first query throws.
		List<Map<String,Object>> list = null;
		try {
			// Ordering by pinyin here decides the order of the groups in the result: the children
			// of the first node by pinyin come first, then those of the next, and so on.
			Cursor cursor = db.query(NODE, new String[]{NODE_ID}, LAYER+"=?", new String[]{layer}, null, null, PINYIN);
			List<String> listString = new ArrayList<String>();
			while(cursor.moveToNext()){
				final String id = cursor.getString(0);
				listString.add(id);
			}
			// The ids are copied out and this cursor closed before queryCompanyNode opens its own
			// cursor for each id.
			if(cursor !=null){cursor.close();}
			
			for (String id : listString) {
				
				if(list == null){
					list = new ArrayList<Map<String,Object>>();
				}
				
				// Each id adds its direct children, not the node itself, with names left without a
				// prefix because the flag is false.
				List<Map<String, Object>> para = queryCompanyNode(id, false);
				
				list.addAll(para);
			}
		} catch (Exception e) {
			Log.e("DBManager-queryCompanyAll",e.getMessage());
		}
		return list;
	}
	
	/**
	 * 清空全部用户信息
	 */
	public  void clearDBData(){
		// The three deletes share one try block and no transaction, so a failure on the first
		// skips the later ones while earlier deletes stay done; chat, cache and extension tables
		// are not touched.
		try {
			db.delete(PERSON, null, null);
			db.delete(PERSON_NODE, null, null);
			db.delete(NODE, null, null);
		} catch (Exception e) {
			Log.e("clearDBData",e.getMessage());
		}
	}
	
	/**
	 * 批量写入人员-机构关联数据(PERSON_NODE)<br>
	 * 在一个事务中逐条插入，每200条记录一次导入进度
	 * @param listdata 数据集合
	 */
	public void addPersonNode(List<Map<String, Object>> listdata){
		// The static flag is raised for the length of the import so other code can see that an
		// import is running; it is lowered only after the commit at the end.
		importData = true;
		int count = 0;
		int propcess = 1;
		// The table is emptied before the transaction starts, so this delete takes effect on its
		// own even if the inserts later fail.
		db.delete(PERSON_NODE, null, null);
		int nodepage=0;
		// nodepage is the number of 200-row pages, rounded up: 450 rows give 450/200 = 2 plus one
		// for the remainder, so 3 pages, while 400 rows give exactly 2.
		if(listdata.size()%200==0){
			nodepage=listdata.size()/200;
		}else{
			nodepage=(listdata.size()/200)+1;
		}
		// All inserts share this one transaction; setTransactionSuccessful and endTransaction run
		// only after the loop, outside any try, so they are reached only if nothing escapes the
		// loop.
		db.beginTransaction();
		// One ContentValues is reused for every row; each pass overwrites the same three keys, so
		// each insert sees only the current row.
		ContentValues values = new ContentValues();
		for (int i = 0; i < listdata.size(); i++) {
			// These local constants shadow the fields of the same names and carry the same column
			// names.
			final String NODE_ID = "NODE_ID";
			final String PERSON_ID = "PERSON_ID";
			final String REF_ID = "REF_ID";
			
			// Each map must hold non-null nodeId, personId and refId values, because these
			// toString calls run before the inner try.
			values.put(NODE_ID, listdata.get(i).get("nodeId").toString());
			values.put(PERSON_ID, listdata.get(i).get("personId").toString());
			values.put(REF_ID,listdata.get(i).get("refId") .toString());
			try {
				count += 1;
				// count rises for every attempt whether or not the row lands, since
				// SQLiteDatabase.insert reports most SQL errors by returning -1 rather than
				// throwing.
				db.insert(PERSON_NODE, null, values);
			} catch (Exception e) {
				Log.e("DBManager-addPersonNode",e.getMessage());
			} finally {
				//到最后一页时打印结束日志，否则每200条打印一次并记录进度
				if(propcess == nodepage){
					Log.e("插入Person_Node 表数据已完成=============================当前的页数:" + propcess);
				}else{
					if(count % 200 == 0){
						Log.e("插入成功 200条数据=============================当前的页数:"+ propcess);
						count = 0;
						propcess +=1;
						// The saved value is the zero-based index of the last row in the finished
						// page, not a row count: the first save is 199, the next 399.
						Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_NODE_PROPCESS, i);
						Constants.sharedProxy.commit();
					}
				}
			}
		}
		// The completion status "1" is committed to preferences before the database transaction
		// itself is marked successful.
		Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_NODE_STATUS, "1");
		Constants.sharedProxy.commit();
		db.setTransactionSuccessful();
		db.endTransaction();
		importData = false;
	}

	/**
	 * 查询企业用户<br>
	 * @param layer
	 * @return list
	 */
	public List<Map<String,Object>> queryCompanyPerson(String layer,String infoSeculevel){
		// Same null-until-found rule as queryCompanyAll: no node at this layer, or a failing first
		// query, gives null instead of an empty list.
		List<Map<String,Object>> list = null;
		try {
			Cursor cursor = db.query(NODE, new String[]{NODE_ID}, LAYER+"=?", new String[]{layer}, null, null, PINYIN);
			List<String> listString = new ArrayList<String>();
			while(cursor.moveToNext()){
				final String id = cursor.getString(0);
				listString.add(id);
			}
			if(cursor != null){cursor.close();}
			
			for (String id : listString) {
				
				if(list == null){
					list = new ArrayList<Map<String,Object>>();
				}
				
				// Each node adds only the people linked to it in PERSON_NODE whose level passes
				// the infoSeculevel filter; nodes deeper in the tree are not searched.
				List<Map<String, Object>> para = queryNodePerson(id,infoSeculevel);
				
				list.addAll(para);
			}
		} catch (Exception e) {
			Log.e("DBManager-queryCompanyPerson",e.getMessage());
		}
		return list;
	}

	/**
	 * 根据父机构id查询下级所有机构与人员
	 * @param nodeId
	 * @return
	 */
	public List<Map<String,Object>> queryGourAndPerson(String nodeId,String infoSeculevel){
		// Child nodes come first in the result and the people directly under nodeId follow, so a
		// list view shows departments before persons.
		List<Map<String,Object>> rs = new ArrayList<Map<String,Object>>();
		try {
			List<Map<String,Object>> rs2 = queryCompanyNode(nodeId, false);
			rs.addAll(rs2);
			// queryNodePerson runs twice, once to test for any match and once for the data; the
			// second result is appended at the end of the list.
			if(queryNodePerson(nodeId,infoSeculevel).size()>0){
				rs2 = queryNodePerson(nodeId,infoSeculevel);
				rs.addAll(rs.size(), rs2);
			}
		} catch (Exception e) {
			Log.e("DBManager-queryGourAndPerson",e.getMessage());
		}
		return rs;
	}
	
	/**
	 * 查询合作公司根节点<br>
	 * 
	 * @return map
	 */
	public List<Map<String,Object>> queryCooperationCompany(){
		try {
			
			// Stays null when no node matches, so the method returns null both for no match and
			// for an exception.
			List<Map<String,Object>> map = null;
			//查询合作公司的根机构节点
			Cursor cursor = db.query(NODE, new String[]{NODE_ID,NODE_NAME}, "NODE_NAME=?", new String[]{""}, null, null, PINYIN);
			// Only the first matching node in pinyin order is used; its children are returned with
			// 合作公司 put in front of each name.
			if(cursor.moveToNext()){
				map = queryCompanyNode(cursor.getString(0), true);
			}
			if(cursor !=null){cursor.close();}
			return map;
		} catch (Exception e) {
			Log.e("DBManager-queryCooperationCompany",e.getMessage());
		}
		return null;
	}
	
	/**
	 * 查询 company <br>
	 * @param nodeid
	 * @return list
	 */
	public List<Map<String, Object>> queryCompanyNode(String nodeid, boolean isAddParend){
		// Created before the try, so a failing query still yields an empty, non-null list, holding
		// any rows read before the failure.
		List<Map<String, Object>> listdata=new ArrayList<Map<String,Object>>();
		try {
			
			
			    // Selects all columns of the nodes whose parent is nodeid, sorted by pinyin; the
			    // getColumnIndexOrThrow calls below throw if the table lacks a column, which ends
			    // the loop through the catch.
			    Cursor cursor = db.query(NODE, null, PARENT_ID+"=?", new String[]{nodeid}, null, null, PINYIN);
			    while(cursor.moveToNext()){
			    	Map<String, Object> map=new HashMap<String, Object>();
			    	/** 是否子节点 0：是 ,1:不是 */
			    	String _isParent_desc = (("1").equals(cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)))) ? "否":"是";
			    	map.put("_isParent_desc", _isParent_desc);	
			    	map.put("isParent", cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)));	
			    	map.put("layer", cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));	
			    	map.put("leftvalue", cursor.getString(cursor.getColumnIndexOrThrow(LEFTVALUE)));	
			    	map.put("nodeId", cursor.getString(cursor.getColumnIndexOrThrow(NODE_ID)));
			    	if(isAddParend){
			    		// Only queryCooperationCompany passes true, which puts 合作公司 in front of
			    		// every child name.
			    		map.put("nodeName", "合作公司"+ cursor.getString(cursor.getColumnIndexOrThrow(NODE_NAME)));
			    	}else{
			    		map.put("nodeName", cursor.getString(cursor.getColumnIndexOrThrow(NODE_NAME)));
			    	}
			    	map.put("orgId", cursor.getString(cursor.getColumnIndexOrThrow(ORG_ID)));
			    	map.put("parentId", cursor.getString(cursor.getColumnIndexOrThrow(PARENT_ID)));
			    	map.put("rightvalue", cursor.getString(cursor.getColumnIndexOrThrow(RIGHTVALUE)));	
			    	map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(PINYIN)));
			    	// getInt yields 0 for a null column, so both a stored zero and a null show as
			    	// an empty string; any other value is put in as an Integer, so callers see
			    	// either String or Integer here.
			    	map.put("showOrder", ((cursor.getInt(cursor.getColumnIndexOrThrow(SHOWORDER)) == 0) ? "" : cursor.getInt(cursor.getColumnIndexOrThrow(SHOWORDER))));
			    	// The value is Boolean false when the column is null and the stored String
			    	// otherwise, so callers must handle both types.
			    	map.put("starDept",( (cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))==null)? false : cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))));
					listdata.add(map);
			    }
			    if(cursor !=null){cursor.close();}
			    return listdata;
		} catch (Exception e) {
			Log.e("DBManager-queryCompanyNode",e.getMessage());
		}
		return listdata;
    }
	
	/**
	 * queryOrgNode 查询机构根信息<br>
	 * 
	 * @param orgid
	 * @return list
	 */
	public List<Map<String, Object>> queryOrgNode(String orgid){
		// Builds the top-layer list in two passes: first layer-1 nodes with SHOWORDER above 0,
		// sorted by SHOWORDER then pinyin, then those with null or values below 1, sorted only by
		// pinyin. For SHOWORDER values 2, 1, null and 0 the result is 1, 2, then the null and 0
		// nodes in pinyin order.
		List<Map<String, Object>> listdata=new ArrayList<Map<String,Object>>();
			try {
				String sql="select * from "+NODE+" where "+ORG_ID+" = ? " +
						"and LAYER=1 " +
						" and  "+SHOWORDER+">0 "+
				" order by "+SHOWORDER +" ,"+PINYIN+" ";
					// queryPersonCursor returns null when the query fails; moveToNext on that null
					// throws into the catch below, so the method returns whatever rows were
					// gathered so far.
					Cursor cursor=queryPersonCursor(sql, orgid);
					while(cursor.moveToNext()){
						Map<String, Object> map=new HashMap<String, Object>();
						/** 是否子节点 0：是 ,1:不是 */
				    	String _isParent_desc = (("1").equals(cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)))) ? "否":"是";
				    	map.put("_isParent_desc", _isParent_desc);	
				    	map.put("isParent", cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)));	
				    	map.put("layer", cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));	
				    	map.put("leftvalue", cursor.getString(cursor.getColumnIndexOrThrow(LEFTVALUE)));	
				    	map.put("nodeId", cursor.getString(cursor.getColumnIndexOrThrow(NODE_ID)));	
				    	map.put("nodeName", cursor.getString(cursor.getColumnIndexOrThrow(NODE_NAME)));	
				    	map.put("orgId", cursor.getString(cursor.getColumnIndexOrThrow(ORG_ID)));	
				    	map.put("parentId", cursor.getString(cursor.getColumnIndexOrThrow(PARENT_ID)));	
				    	map.put("rightvalue", cursor.getString(cursor.getColumnIndexOrThrow(RIGHTVALUE)));	
				    	map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(PINYIN)));	
				    	// Unlike queryCompanyNode, showOrder is copied here as the raw string with
				    	// no zero-to-empty mapping.
				    	map.put("showOrder", cursor.getString(cursor.getColumnIndexOrThrow(SHOWORDER)));	
				    	map.put("starDept",( (cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))==null)? false : cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))));
						listdata.add(map);
					}
					if(cursor!=null){
						cursor.close();
					}
					// The second pass collects exactly the nodes the first pass left out, so
					// together the two cover every layer-1 node of the organization once.
					sql="select * from "+NODE+" where "+ORG_ID+" = ? " +
								"and LAYER=1 " +
								" and  ("+SHOWORDER+" is null or "+SHOWORDER+"<1) "+
					" order by "+PINYIN+" ";
					 cursor=queryPersonCursor(sql, orgid);
						while(cursor.moveToNext()){
							Map<String, Object> map=new HashMap<String, Object>();
							/** 是否子节点 0：是 ,1:不是 */
					    	String _isParent_desc = (("1").equals(cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)))) ? "否":"是";
					    	map.put("_isParent_desc", _isParent_desc);	
					    	map.put("isParent", cursor.getString(cursor.getColumnIndexOrThrow(IS_PARENT)));	
					    	map.put("layer", cursor.getString(cursor.getColumnIndexOrThrow(LAYER)));	
					    	map.put("leftvalue", cursor.getString(cursor.getColumnIndexOrThrow(LEFTVALUE)));	
					    	map.put("nodeId", cursor.getString(cursor.getColumnIndexOrThrow(NODE_ID)));	
					    	map.put("nodeName", cursor.getString(cursor.getColumnIndexOrThrow(NODE_NAME)));	
					    	map.put("orgId", cursor.getString(cursor.getColumnIndexOrThrow(ORG_ID)));	
					    	map.put("parentId", cursor.getString(cursor.getColumnIndexOrThrow(PARENT_ID)));	
					    	map.put("rightvalue", cursor.getString(cursor.getColumnIndexOrThrow(RIGHTVALUE)));	
					    	map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(PINYIN)));
					    	map.put("showOrder", cursor.getString(cursor.getColumnIndexOrThrow(SHOWORDER)));	
					    	map.put("starDept",( (cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))==null)? false : cursor.getString(cursor.getColumnIndexOrThrow("STARDEPT"))));
							listdata.add(map);
						}
						if(cursor !=null){cursor.close();}

			} catch (Exception e) {
				Log.e("DBManager-queryOrgNode",e.getMessage());
			}
			return listdata;
		}
	
	/**
	 * 重载方法-查询机构根节点->人员
	 * @param nodeid 机构节点id
	 * @param infoSeculevel 信息密级
	 * @return 人员信息集合 list
	 */
	public List<Map<String,Object>> queryNodePerson(String nodeid,String infoSeculevel){
		//创建容器对象
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		try {
			
			// The called method maps a node id to the ids of the people linked to it, despite its
			// name; duplicates in the link table give duplicate lookups.
			List<String> listAll=queryNodeIDByUserId(nodeid);
			if(listAll.size()>0){
				for(String userid:listAll){
					// Each id is looked up on its own; null comes back when the person is absent
					// or above the allowed level, and those ids are skipped, so order follows the
					// link table.
					Map<String,Object> map=queryPersonByUserId(userid,infoSeculevel);
					if(map!=null){
						listData.add(map);
					}
					}
			}
		} catch (Exception e) {
			Log.e("DBManager-queryNodePerson",e.getMessage());
		}
		return listData;
	}
	
	/**
	 * Same as the two-argument form, but each person must also match the name keyword in name,
	 * mobile or pinyin, as queryPersonByUserId's three-argument form applies it.
	 */
	public List<Map<String,Object>> queryNodePerson(String nodeid,String infoSeculevel,String name){
		//创建容器对象
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		try {
			List<String> listAll=queryNodeIDByUserId(nodeid);
			if(listAll.size()>0){
				for(String userid:listAll){
					Map<String,Object> map=queryPersonByUserId(userid,infoSeculevel,name);
					if(map!=null){
						listData.add(map);
					}
					}
			}
		} catch (Exception e) {
			Log.e("DBManager-queryNodePerson",e.getMessage());
		}
		return listData;
	}
	
	/**
	 * 根据扩展编码查询业务节点下的人员
	 * @param busiNode
	 * @return
	 */
	public List<Map<String,Object>> queryBusiNodePerson(String busiNode,String busi,String infoSeculevel,String name){
		//创建容器对象
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		try {
			// Arguments cross over: busiNode is matched against the extension value and busi
			// against the extension code, as findUsersByExtCode binds them.
			List<PersonExt> listAll=findUsersByExtCode(busiNode,busi);
			if(listAll.size()>0){
				for(PersonExt pe:listAll){
					Map<String,Object> map=queryPersonByUserId(pe.personId,infoSeculevel,name);
					if(map!=null){
						listData.add(map);
					}
					}
			}
		} catch (Exception e) {
			Log.e("DBManager-queryBusiNodePerson",e.getMessage());
		}
		return listData;
	}
	
	/**
	 * 根据扩展编码模糊查询业务节点下的人员
	 * @param busiNode
	 * @return
	 */
	public List<Map<String,Object>> queryBusiNodeLikePerson(String busiNode,String busi,String infoSeculevel){
		//创建容器对象
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		try {
			// Uses a LIKE match on the extension value and applies no name keyword, only the level
			// filter from the two-argument lookup.
			List<PersonExt> listAll=findUsersByExtLikeCode(busiNode,busi);
			if(listAll.size()>0){
				for(PersonExt pe:listAll){
					Map<String,Object> map=queryPersonByUserId(pe.personId,infoSeculevel);
					if(map!=null){
						listData.add(map);
					}
					}
			}
		} catch (Exception e) {
			Log.e("DBManager-queryBusiNodePerson",e.getMessage());
		}
		return listData;
	}
	public List<Map<String,Object>> queryOrgPerson(String orgId){
		System.err.println("查询"+orgId+"机构下所有人员...");
		//创建容器对象
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		// The query has no selection, so it returns every person row in the table in pinyin order,
		// with no level filter applied.
		try {
				//查询全部联系人信息
				Cursor cursor = db.query(PERSON, null, null, null, null, null, P_PINYIN);
				while(cursor.moveToNext()){
					
					Map<String,Object> map=new HashMap<String,Object>();
						map.put("userId", cursor.getString(cursor.getColumnIndexOrThrow(USERID)));//联系人id
						map.put("personName", cursor.getString(cursor.getColumnIndexOrThrow(PERSONNAME)));//联系人姓名
						map.put("mobile", cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));//联系人手机
						map.put("shortMobile", cursor.getString(cursor.getColumnIndexOrThrow(SHORTNO)));//联系人短号
						map.put("deptName", cursor.getString(cursor.getColumnIndexOrThrow(DEPARTNAME)));//联系人所属部门名称
						map.put("orgId",cursor.getString(cursor.getColumnIndexOrThrow(ORGID)));//联系人所属机构id
						map.put("position", cursor.getString(cursor.getColumnIndexOrThrow(POSTNAME)));//联系人岗位
						map.put("isGroup", cursor.getString(cursor.getColumnIndexOrThrow(ISGROUP)));//联系人是否集团人员
						// The person table has no email column read here, so every map carries an
						// empty email.
						map.put("email", "");//联系人email
						map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(P_PINYIN)));//联系人拼音简码
						map.put("star", cursor.getString(cursor.getColumnIndexOrThrow(STAR)));//数据库联系人是否为星标
						map.put("status", cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));// 1：注册用户  ，0：未注册
						map.put("showOrder", cursor.getString(cursor.getColumnIndexOrThrow(SHOWORDER)));
						map.put("infoSecuLevel", cursor.getString(cursor.getColumnIndexOrThrow(INFOSECULEVEL)));//信息密级
						listData.add(map);
				}
				if(cursor!=null){
					cursor.close();
				}
		} catch (Exception e) {
			Log.e("DBManager-queryOrgPerson",e.getMessage());
		}
		return listData;
	}
	
	/**
	 * 修改person表星标数据
	 */
	public void updatePersonStar(String userId,String star){
		try {
			ContentValues values = new ContentValues();
			values.put(STAR, star);  
			// Only the star column changes; an unknown userId updates no rows and raises nothing.
			db.update(PERSON, values, USERID+"=?", new String[]{userId});  
		} catch (Exception e) {
			Log.e("DBManager-updatePersonStar",e.getMessage());
		}
	}
	
	public String queryPersonStar(String userId){
		try {
			// Returns the star value of the first row for this userId, or null when there is none
			// or the query fails.
			Cursor c = db.query(PERSON, new String[]{STAR}, USERID+"=?",  new String[]{userId}, null, null, null);
			if(c.moveToNext()){
				final String star = c.getString(0);
				c.close();
				return star;
			}
			if(c !=null){c.close();}
		} catch (Exception e) {
			Log.e("DBManager-queryPersonStar",e.getMessage());
		}
		return null;
	}
	
	/**
	 * queryPersonByUserId 查询人员信息<br>
	 * 
	 * @param userid
	 * @return map
	 */
	public Map<String,Object> queryPersonByUserId(String userid,String infoSeculevel){
		Map<String,Object> map = null;
		try {
				// The level defaults to 1 when the argument is not numeric: "3" gives
				// infoSecuLevel<=3, while null or "abc" gives infoSecuLevel<=1. Being an int, the
				// value adds only digits to the SQL text.
				int tmpInfoSeculevel=1;
				if(ValidUtil.isNumeric(infoSeculevel)){
					tmpInfoSeculevel=Integer.valueOf(infoSeculevel);
				}
				//根据userId查询联系人信息
				Cursor cursor = db.query(PERSON, null, "userId=?"+" AND infoSecuLevel<="+tmpInfoSeculevel, new String[]{userid}, null, null, P_PINYIN);
				// Only the first row in pinyin order is read; if several rows share a userId the
				// rest are ignored. No row means the method returns null.
				if(cursor.moveToNext()){
					map=new HashMap<String,Object>();
					map.put("userId", cursor.getString(cursor.getColumnIndexOrThrow(USERID)));//联系人id
					map.put("personName", cursor.getString(cursor.getColumnIndexOrThrow(PERSONNAME)));//联系人姓名
					map.put("mobile", cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));//联系人手机
					map.put("shortMobile", cursor.getString(cursor.getColumnIndexOrThrow(SHORTNO)));//联系人短号
					map.put("deptName", cursor.getString(cursor.getColumnIndexOrThrow(DEPARTNAME)));//联系人所属部门名称
					map.put("orgId",cursor.getString(cursor.getColumnIndexOrThrow(ORGID)));//联系人所属机构id
					map.put("position", cursor.getString(cursor.getColumnIndexOrThrow(POSTNAME)));//联系人岗位
					map.put("isGroup", cursor.getString(cursor.getColumnIndexOrThrow(ISGROUP)));//联系人是否集团人员
					map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(P_PINYIN)));//联系人拼音简码
					map.put("star", cursor.getString(cursor.getColumnIndexOrThrow(STAR)));//数据库联系人是否为星标
					map.put("status", cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));// 1：注册用户  ，0：未注册
					map.put("showOrder", cursor.getString(cursor.getColumnIndexOrThrow(SHOWORDER)));
					map.put("infoSecuLevel", cursor.getString(cursor.getColumnIndexOrThrow(INFOSECULEVEL)));//信息密级
				}
				if(cursor !=null){cursor.close();}
		} catch (Exception e) {
			Log.e("DBManager-queryPersonByUserId",e.getMessage());
		}
		return map;
	}
	/**
	 * 重载方法
	 * @param userid
	 * @param infoSeculevel
	 * @param name 关键字(姓名/手机/拼音)
	 * @return
	 */
	public Map<String,Object> queryPersonByUserId(String userid,String infoSeculevel,String name){
		Map<String,Object> map = null;
		try {
				int tmpInfoSeculevel=1;
				if(ValidUtil.isNumeric(infoSeculevel)){
					tmpInfoSeculevel=Integer.valueOf(infoSeculevel);
				}
				// The base condition matches one user at or below the allowed level; the keyword
				// clause below is ANDed onto it inside parentheses.
				String selectStr="userId=?"+" AND infoSecuLevel<="+tmpInfoSeculevel;
				String[] selectArgs = new String[]{userid};
				// With name "zh" the selection gains three LIKE tests on personName, mobile and
				// pinyin, all bound to "%zh%", and the argument array grows from one entry to four
				// in placeholder order.
				if(!AssertUtil.isEmpty(name)){
					selectStr+=" and (personName like ? "+" or mobile like ? "+" or pinyin like ?) ";
					String like = "%"+name+"%";
					selectArgs = new String[]{userid, like, like, like};
				}
				//根据userId查询联系人信息
				Cursor cursor = db.query(PERSON, null,selectStr , selectArgs, null, null, P_PINYIN);
				// A null result means the user is absent, above the level, or did not match the
				// keyword; callers cannot tell which.
				if(cursor.moveToNext()){
					map=new HashMap<String,Object>();
					map.put("userId", cursor.getString(cursor.getColumnIndexOrThrow(USERID)));//联系人id
					map.put("personName", cursor.getString(cursor.getColumnIndexOrThrow(PERSONNAME)));//联系人姓名
					map.put("mobile", cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));//联系人手机
					map.put("shortMobile", cursor.getString(cursor.getColumnIndexOrThrow(SHORTNO)));//联系人短号
					map.put("deptName", cursor.getString(cursor.getColumnIndexOrThrow(DEPARTNAME)));//联系人所属部门名称
					map.put("orgId",cursor.getString(cursor.getColumnIndexOrThrow(ORGID)));//联系人所属机构id
					map.put("position", cursor.getString(cursor.getColumnIndexOrThrow(POSTNAME)));//联系人岗位
					map.put("isGroup", cursor.getString(cursor.getColumnIndexOrThrow(ISGROUP)));//联系人是否集团人员
					map.put("pinyin", cursor.getString(cursor.getColumnIndexOrThrow(P_PINYIN)));//联系人拼音简码
					map.put("star", cursor.getString(cursor.getColumnIndexOrThrow(STAR)));//数据库联系人是否为星标
					map.put("status", cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));// 1：注册用户  ，0：未注册
					map.put("showOrder", cursor.getString(cursor.getColumnIndexOrThrow(SHOWORDER)));
					map.put("infoSecuLevel", cursor.getString(cursor.getColumnIndexOrThrow(INFOSECULEVEL)));//信息密级
				}
				if(cursor !=null){cursor.close();}
		} catch (Exception e) {
			Log.e("DBManager-queryPersonByUserId",e.getMessage());
		}
		return map;
	}
	
	/**
	 * queryNodeIDByUserId 根据机构id查询所属人员id<br>
	 * @param nodeid
	 * @return list
	 */
	public List<String> queryNodeIDByUserId(String nodeid){
		List<String> listnodeid = new ArrayList<String>();
		try {
			//根据nodeId查询人员id
			Cursor cursor = db.query(PERSON_NODE, new String[]{PERSON_ID}, NODE_ID+"=?", new String[]{nodeid}, null, null, null);
			// Collects PERSON_ID values for the node in table order; an error leaves the list
			// empty or partly filled rather than null.
			while(cursor.moveToNext()){
				listnodeid.add(cursor.getString(0));
			}
			if(cursor !=null){cursor.close();}
		} catch (Exception e) {
			Log.e("DBManager-queryNodeIDByUserId",e.getMessage());
		}
		return listnodeid;
	}
	
	/**
	 * updateToStar 将人员设为星标<br>
	 * 
	 * @param userid
	 */
	public void updateToStar(String userid) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("star", "1");
			// Writes the text "1" into the same column that updatePersonStar sets from its
			// argument.
			db.update(PERSON, cv, "userId = ?", new String[]{ userid });
		} catch (Exception e) {
			Log.e("DBManager-updateToStar",e.getMessage());
		}
	}

	/**
	 * pres 添加人员<br>
	 * 
	 * @param p
	 */
	public void addPerson(Person p) {
		// showOrder and the level column are not set here, so new rows get whatever defaults the
		// table defines for them.
		try {
			ContentValues cv = new ContentValues();
			cv.put("userId", p.userId);
			cv.put("nodeId", p.nodeId);
			cv.put("personName", p.personName);
			cv.put("mobile", p.mobile);
			cv.put("shortNo", p.shortNo);
			cv.put("pinyin", p.pinyin);
			cv.put("star", p.star);
			cv.put("departName", p.departName);
			cv.put("orgId", p.orgId);
			cv.put("postName", p.postName);
			cv.put("isGroup", p.isGroup);
			cv.put("status", p.status);
			// insert returns -1 on most SQL errors instead of throwing, so a rejected row is not
			// logged by this catch.
			db.insert(PERSON, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addPerson",e.getMessage());
		}
	}

	/**
	 * 根据userId删除人员
	 * @param userId
	 */
	public void delPersonByUserId(String userId) {
		// Not wrapped in try, so any SQL exception reaches the caller, unlike most other methods
		// here.
		db.delete(PERSON, "userId = ?", new String[]{ userId });
	}

	/**
	 * 以Map形式添加人员
	 * @param map 字段名-值
	 */
	public void addPersonMap(Map<String, Object> map) {
		try {
			Log.e("==============添加联系人数据==============");
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// Every value is turned into text with "" + value, so a null value is stored as
				// the text "null"; each key must name an existing person column.
				cv.put("" + entry.getKey(), "" + entry.getValue());
			}
			// An unknown key makes the insert fail; insert then returns -1 rather than throwing,
			// so nothing is logged.
			db.insert(PERSON, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addPersonMap",e.getMessage());
		}
	}

	/**
	 * 根据userId修改人员
	 * @param map 字段名-值
	 * @param userId
	 */
	public void updatePersonById(Map<String, Object> map, String userId) {
		try {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// Same conversion as addPersonMap: keys become column names and null values become
				// the text "null".
				cv.put("" + entry.getKey(), "" + entry.getValue());
			}
			db.update(PERSON, cv, "userId = ?", new String[]{ userId });
		} catch (Exception e) {
			Log.e("DBManager-updatePersonById",e.getMessage());
		}
	}

	/**
	 * 批量添加人员，先删除同userId的旧记录再插入
	 * @param pdata 人员集合
	 */
	public void addPersonList(List<Person> pdata) {
		// Runs in two transactions: the first removes every existing row for the incoming userIds
		// and commits, the second inserts the new rows. A failure during the inserts leaves those
		// users removed.
		db.beginTransaction();
		try {
			for (Person p : pdata) {
				// Deleting by userId first keeps one row per user after the insert pass, even when
				// the user already existed.
				db.execSQL("DELETE FROM person WHERE userId=?", new Object[]{ p.userId });
			}
			// Committing and ending here, then starting a new transaction, separates the delete
			// pass from the insert pass.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.beginTransaction();
			for (Person p : pdata) {
				// The insert is positional: the table must have fifteen columns in this order,
				// with null letting SQLite assign _id and the last column fixed at 1, which the
				// JSON form fills with infoSecuLevel.
				db.execSQL("INSERT INTO person VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
						new Object[]{ p.userId, p.nodeId, p.personName, p.mobile, p.shortNo, p.departName, p.orgId,
								p.postName, p.isGroup, p.pinyin, p.star, p.status, p.showOrder });
				// Both import flags are set and committed on every row rather than once, so they
				// are in place after the first inserted row.
				Constants.sharedProxy.putBoolean(ShareType.START_IMPORT_DATA, true);
				Constants.sharedProxy.putBoolean(ShareType.START_IMPORT_DATA2, true);
				Constants.sharedProxy.commit();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量添加人员(JSON数据)，先删除同userId的旧记录再插入
	 * @param mapList 人员JSON数组
	 */
	public void addPersonList(JSONArray mapList) {
		// Same two-pass delete-then-insert as the list form; each array element must be a JSON
		// object, because a failed getJSONObject leaves map null and the next line throws out of
		// the method.
		db.beginTransaction();
		int i = 0;
		try {
			for (; i < mapList.length(); i++) {
				JSONObject map = null;
				try {
					map = mapList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// optString yields an empty string for an absent key, so rows without userId
				// delete by that empty value.
				db.execSQL("DELETE FROM person WHERE userId=?", new Object[]{ map.optString("userId") });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.beginTransaction();
			for (i = 0; i < mapList.length(); i++) {
				JSONObject map = null;
				try {
					map = mapList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// JSON keys map to columns by position: shortMobile goes to shortNo, deptName to
				// departName and position to postName; isGroup is always "0", and infoSecuLevel
				// falls back to 1 when absent.
				db.execSQL("INSERT INTO person VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{ map.optString("userId"), map.optString("nodeId"), map.optString("personName"),
								map.optString("mobile"), map.optString("shortMobile"), map.optString("deptName"),
								map.optString("orgId"), map.optString("position"), "0", map.optString("pinyin"),
								map.optString("star"), map.optString("status"), map.optString("showOrder"),
								Integer.valueOf(map.optInt("infoSecuLevel", 1)) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量添加机构节点，先清空机构表
	 * @param mapList 机构JSON数组
	 */
	public void addNodeList(JSONArray mapList) {
		// The whole node table is cleared before the transaction, so the import replaces the tree
		// rather than merging into it.
		db.delete(NODE, null, null);
		db.beginTransaction();
		int i = 0;
		try {
			for (; i < mapList.length(); i++) {
				JSONObject map = null;
				try {
					map = mapList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs per node inside the first transaction, which is committed before the insert
				// pass starts.
				db.execSQL("DELETE FROM " + NODE + " WHERE NODE_ID=?", new Object[]{ map.optString("nodeId") });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.beginTransaction();
			for (i = 0; i < mapList.length(); i++) {
				JSONObject map = null;
				try {
					map = mapList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Eleven positional columns in table order; layer, leftvalue and rightvalue go in
				// as integers, with optInt giving 0 when absent, while showOrder and starDept go
				// in as text.
				db.execSQL("INSERT INTO " + NODE + " VALUES(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{ map.optString("nodeId"), map.optString("orgId"), map.optString("nodeName"),
								Integer.valueOf(map.optInt("layer")), map.optString("parentId"),
								Integer.valueOf(map.optInt("leftvalue")), Integer.valueOf(map.optInt("rightvalue")),
								map.optString("isParent"), map.optString("pinyin"), map.optString("showOrder"),
								map.optString("starDept") });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 批量添加人员扩展信息，先清空扩展表
	 * @param mapList 扩展信息JSON数组
	 */
	public void addPersonExtList(JSONArray mapList) {
		// The extension table is cleared first and refilled from the array, so the import is a
		// full replacement.
		db.delete(PERSON_EXT, null, null);
		db.beginTransaction();
		int i = 0;
		try {
			for (; i < mapList.length(); i++) {
				JSONObject map = null;
				try {
					map = mapList.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// null in the first position lets SQLite assign the row id; personId, extCode and
				// extValue fill the other three columns in that order.
				db.execSQL("INSERT INTO " + PERSON_EXT + " VALUES(null,?,?,?)",
						new Object[]{ map.optString("personId"), map.optString("extCode"), map.optString("extValue") });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据扩展编码和扩展值查询人员扩展信息
	 * @param extCode 扩展值
	 * @param busi 扩展编码
	 * @return 扩展信息集合
	 */
	public List<PersonExt> findUsersByExtCode(String extCode, String busi) {
		List<PersonExt> list = new ArrayList<PersonExt>();
		try {
			// Both conditions use equality, so only exact extension values match; the LIKE variant
			// is findUsersByExtLikeCode.
			String sql = "select * from " + PERSON_EXT + " where EXT_CODE = ? and EXT_VALUE = ?";
			// busi binds to EXT_CODE and extCode to EXT_VALUE, matching the placeholder order. A
			// null cursor from a failed query makes moveToNext throw into the catch, leaving the
			// list empty.
			Cursor c = queryPersonCursor(sql, busi, extCode);
			while (c.moveToNext()) {
				PersonExt data = new PersonExt();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.extCode = c.getString(c.getColumnIndex("EXT_CODE"));
				data.extValue = c.getString(c.getColumnIndex("EXT_VALUE"));
				data.personId = c.getString(c.getColumnIndex("PERSON_ID"));
				list.add(data);
			}
			c.close();
			return list;
		} catch (Exception e) {
			Log.e("DBManager-findUsersByExtCode",e.getMessage());
		}
		return list;
	}

	/**
	 * 根据扩展编码和扩展值模糊查询人员扩展信息
	 * @param extCode 扩展值关键字
	 * @param busi 扩展编码
	 * @return 扩展信息集合
	 */
	public List<PersonExt> findUsersByExtLikeCode(String extCode, String busi) {
		List<PersonExt> list = new ArrayList<PersonExt>();
		try {
			String sql = "select * from " + PERSON_EXT + " where EXT_CODE = ? and EXT_VALUE LIKE ?";
			// The keyword is wrapped in % on both sides, so "12" matches any extension value
			// containing 12; % or _ inside the keyword act as wildcards.
			Cursor c = queryPersonCursor(sql, busi, "%" + extCode + "%");
			while (c.moveToNext()) {
				PersonExt data = new PersonExt();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.extCode = c.getString(c.getColumnIndex("EXT_CODE"));
				data.extValue = c.getString(c.getColumnIndex("EXT_VALUE"));
				data.personId = c.getString(c.getColumnIndex("PERSON_ID"));
				list.add(data);
			}
			c.close();
			return list;
		} catch (Exception e) {
			Log.e("DBManager-findUsersByExtCode",e.getMessage());
		}
		return list;
	}

	/**
	 * 根据手机号或短号查询人员
	 * @param mobile 手机号/短号
	 * @return 人员(未找到时为空对象)
	 */
	public Person findPersonByMobile(String mobile) {
		Person data = new Person();
		try {
			// The same value is bound to both placeholders, so a number matches either a mobile or
			// a short number.
			String sql = "select * from " + PERSON + " where mobile = ? or shortNo=?";
			Cursor c = queryPersonCursor(sql, mobile, mobile);
			// Only the first match is read; with no match the method returns the fresh Person with
			// unset fields, never null.
			if (c.moveToNext()) {
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.nodeId = c.getString(c.getColumnIndex("nodeId"));
				data.personName = c.getString(c.getColumnIndex("personName"));
				data.mobile = c.getString(c.getColumnIndex("mobile"));
				data.shortNo = c.getString(c.getColumnIndex("shortNo"));
				data.departName = c.getString(c.getColumnIndex("departName"));
				data.orgId = c.getString(c.getColumnIndex("orgId"));
				data.postName = c.getString(c.getColumnIndex("postName"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.pinyin = c.getString(c.getColumnIndex("pinyin"));
				data.star = c.getString(c.getColumnIndex("star"));
				data.status = c.getString(c.getColumnIndex("status"));
			}
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-findPersonByMobile",e.getMessage());
		}
		return data;
	}

	/**
	 * 获取机构描述：非父级调用时返回"上级机构名 - 机构名"
	 * @param nodeId 机构id
	 * @param isParent 是否为递归查询上级
	 * @return 机构描述
	 */
	public String getNodeDescById(String nodeId, boolean isParent) {
		// Returns "parent name - node name" for a top call; recursive calls pass isParent true and
		// return only their own name, so the text always has at most two parts.
		String root = null;
		String name = "";
		try {
			String sql = "select * from " + NODE + " where NODE_ID = ?";
			Cursor c = queryPersonCursor(sql, nodeId);
			String pid = "";
			// 999 stands for "not found": if no row matches, layer stays above 1 but pid stays
			// empty, so no parent lookup runs and the method returns an empty string.
			int layer = 999;
			while (c.moveToNext()) {
				layer = c.getInt(c.getColumnIndex("LAYER"));
				name = c.getString(c.getColumnIndex("NODE_NAME"));
				pid = c.getString(c.getColumnIndex("PARENT_ID"));
			}
			c.close();
			// For node C at layer 3 under B at layer 2 under A at layer 1, the call on C looks up
			// B, the call on B returns just "B", and the result is "B - C". A layer-1 node returns
			// its own name alone.
			if (layer > 1 && !ValidUtil.isNullOrEmpty(pid)) {
				root = getNodeDescById(pid, true);
			}
		} catch (Exception e) {
			Log.e("DBManager-getNodeDescById",e.getMessage());
		}
		// root is null when no parent was looked up or the parent lookup threw, and then no
		// separator is added.
		return (!isParent ? (root == null ? "" : root + " - ") : "") + name;
	}

	/**
	 * 按条件查询人员，返回Map集合
	 * @param where where子句
	 * @param params 参数
	 * @return 人员集合
	 */
	public List<Map<String, Object>> queryPersonMap(String where, String... params) {
		List<Map<String, Object>> p = new ArrayList<Map<String, Object>>();
		try {
			// The where text is appended as given, so it must begin with a keyword such as where
			// or order by and carry one ? for each entry in params; an empty string returns every
			// person.
			String sql = "select * from " + PERSON + " " + where;
			Cursor c = queryPersonCursor(sql, params);
			while (c.moveToNext()) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("_id", c.getInt(c.getColumnIndex("_id")));
				data.put("userId", c.getString(c.getColumnIndex("userId")));
				data.put("nodeId", c.getString(c.getColumnIndex("nodeId")));
				data.put("personName", c.getString(c.getColumnIndex("personName")));
				data.put("mobile", c.getString(c.getColumnIndex("mobile")));
				data.put("shortNo", c.getString(c.getColumnIndex("shortNo")));
				data.put("departName", c.getString(c.getColumnIndex("departName")));
				data.put("orgId", c.getString(c.getColumnIndex("orgId")));
				data.put("postName", c.getString(c.getColumnIndex("postName")));
				data.put("isGroup", c.getString(c.getColumnIndex("isGroup")));
				data.put("pinyin", c.getString(c.getColumnIndex("pinyin")));
				data.put("star", c.getString(c.getColumnIndex("star")));
				data.put("status", c.getString(c.getColumnIndex("status")));
				p.add(data);
			}
			c.close();
			return p;
		} catch (Exception e) {
			Log.e("DBManager-queryPersonMap",e.getMessage());
		}
		return p;
	}

	/**
	 * 判断人员是否已注册(status为1)
	 * @param userId
	 * @return 是否注册
	 */
	public boolean isRegister(String userId) {
		boolean isRegister = false;
		try {
			String sql = "select * from " + PERSON + " where userId = ?";
			Cursor c = queryPersonCursor(sql, userId);
			Person data = new Person();
			if (c.moveToNext()) {
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.nodeId = c.getString(c.getColumnIndex("nodeId"));
				data.personName = c.getString(c.getColumnIndex("personName"));
				data.mobile = c.getString(c.getColumnIndex("mobile"));
				data.shortNo = c.getString(c.getColumnIndex("shortNo"));
				data.departName = c.getString(c.getColumnIndex("departName"));
				data.orgId = c.getString(c.getColumnIndex("orgId"));
				data.postName = c.getString(c.getColumnIndex("postName"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.pinyin = c.getString(c.getColumnIndex("pinyin"));
				data.star = c.getString(c.getColumnIndex("star"));
				data.status = c.getString(c.getColumnIndex("status"));
			}
			c.close();
			// With no matching row data.status is never set, so the check fails and the user
			// counts as not registered; only the text "1" counts.
			if ("1".equals(data.status)) {
				isRegister = true;
			}
		} catch (Exception e) {
			Log.e("DBManager-isRegister",e.getMessage());
		}
		return isRegister;
	}

	/**
	 * 按条件查询人员
	 * @param where where子句
	 * @param params 参数
	 * @return 人员集合
	 */
	public List<Person> queryPerson(String where, String... params) {
		List<Person> p = new ArrayList<Person>();
		try {
			// Same contract as queryPersonMap, but rows come back as Person objects instead of
			// maps.
			String sql = "select * from " + PERSON + " " + where;
			Cursor c = queryPersonCursor(sql, params);
			while (c.moveToNext()) {
				Person data = new Person();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.nodeId = c.getString(c.getColumnIndex("nodeId"));
				data.personName = c.getString(c.getColumnIndex("personName"));
				data.mobile = c.getString(c.getColumnIndex("mobile"));
				data.shortNo = c.getString(c.getColumnIndex("shortNo"));
				data.departName = c.getString(c.getColumnIndex("departName"));
				data.orgId = c.getString(c.getColumnIndex("orgId"));
				data.postName = c.getString(c.getColumnIndex("postName"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.pinyin = c.getString(c.getColumnIndex("pinyin"));
				data.star = c.getString(c.getColumnIndex("star"));
				data.status = c.getString(c.getColumnIndex("status"));
				p.add(data);
			}
			c.close();
			return p;
		} catch (Exception e) {
			Log.e("DBManager-queryPerson",e.getMessage());
		}
		return p;
	}

	/**
	 * 执行查询语句，出错时返回null
	 * @param sql 查询语句
	 * @param objs 参数
	 * @return 游标
	 */
	public Cursor queryPersonCursor(String sql, String... objs) {
		// Returns null instead of throwing when the query fails; callers then call moveToNext on
		// null, which throws into their own catch blocks. The caller must close a returned cursor.
		Cursor cursor;
		try {
			// Arguments are bound in the order they appear, so their count and order must match
			// the ? marks in sql.
			cursor = db.rawQuery(sql, objs);
		} catch (Exception e) {
			Log.e("DBManager-queryPersonCursor",e.getMessage());
			cursor = null;
		}
		return cursor;
	}

	/**
	 * 删除人员(空实现)<br>
	 * 
	 */
	public void deletePerson(String key, String value) {

	}

	/**
	 * 删除全部机构<br>
	 */
	public void deleteNodeAll() {
		// Removes every node row and nothing else; link rows in PERSON_NODE stay.
		try {
			db.delete(NODE, null, null);
		} catch (Exception e) {
			Log.e("DBManager-deleteNodeAll",e.getMessage());
		}
	}

	/************************************************************* 对话框 ***************************************************************/
	
	/***
	 * 添加1条对话
	 * @param chat
	 */
	public void addChat(ChatDataVO chat){
		try {
			// Every stored chat is stamped with the current user as owner, overwriting any
			// belongUser the caller set.
			chat.belongUser = BaseActivity.uservo.userId;
			// The duplicate check matches msgId against both cmdId and msgId of all rows, from any
			// owner, so a message already stored under either id is not inserted again; isComplete
			// is not written here.
			if (!chatIsExist(chat.msgId)) {
				Log.i("=============添加1条对话数据=============");
				ContentValues cv = new ContentValues();
				cv.put("belongUser", chat.belongUser);
				cv.put("cmdId", chat.cmdId);
				cv.put("chatId", chat.chatId);
				cv.put("userId", chat.userId);
				cv.put("userName", chat.userName);
				cv.put("isMyself", chat.isMyself);
				cv.put("isRead", chat.isRead);
				cv.put("isSendOK", chat.isSendOK);
				cv.put("messageType", chat.messageType);
				cv.put("message", chat.message);
				cv.put("targetId", chat.targetId);
				cv.put("createTime", chat.createTime);
				cv.put("other1", chat.other1);
				cv.put("other2", chat.other2);
				cv.put("contentType", chat.contentType);
				cv.put("tipTime", chat.tipTime);
				cv.put("taskId", chat.taskId);
				cv.put("msgId", chat.msgId);
				db.insert(CHAT, null, cv);
			}
		} catch (Exception e) {
			Log.e("DBManager-addChat",e.getMessage());
		}
	}
	

	/**
	 * 根据cmdId删除对话记录项
	 * @param cmdId
	 */
	public void delChatItem(String cmdId) {
		try {
			// In SQL, AND binds before OR, so rows match either by owner plus cmdId or by msgId
			// alone, whatever their owner.
			db.delete(CHAT, " belongUser = ? and cmdId = ? or msgId = ? ", new String[]{BaseActivity.uservo.userId, cmdId, cmdId});
		} catch (Exception e) {
			Log.e("DBManager-delChatItemByTag",e.getMessage());
		}

	}
	
	/***
	 * 批量添加对话
	 * @param chatData 对话集合
	 */
	public void addChatList(List<ChatDataVO> chatData) {
		Log.i("=============添加多条对话数据=============");
		db.beginTransaction();
		try {
			for (ChatDataVO chat : chatData) {
				// Twenty positional values after the null _id, in table order, with isComplete
				// included; unlike addChat, owners are taken from the objects as given and no
				// duplicate check runs.
				db.execSQL("INSERT INTO " + CHAT+ " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
						new Object[] { chat.belongUser,
								chat.cmdId, 
								chat.chatId, 
								chat.userId, 
								chat.userName,
								chat.isMyself,
								chat.isRead,
								chat.isSendOK,
								chat.messageType,
								chat.message, 
								chat.targetId,
								chat.createTime,
								chat.isComplete,
								chat.other1,
								chat.other2,
								chat.contentType,
								chat.tipTime,
								chat.taskId,
								chat.msgId});
			}
			// Any exception skips this call, and the finally block then ends the transaction
			// without it, so the whole batch rolls back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/***
	 * 根据对话id(targetId)修改对话的已读状态
	 * @param belongUser
	 * @param targetId
	 */
	public void updateChatRead(String belongUser, String targetId){
		try {
			Log.i("=============根据chatId修改对话的已读状态=============");
			ContentValues cv = new ContentValues();
			cv.put("isRead", "1");
			// Marks the conversation read except voice messages and rows with other1 = '1', which
			// getUnreadImpList treats as important unread messages; those keep isRead at 0 until
			// updated one by one.
			db.update(CHAT, cv, "belongUser = ? and targetId = ? and messageType != ? and other1 != '1'", new String[] { belongUser, targetId, MessageType.TYPE_VOICE });
		} catch (Exception e) {
			Log.e("DBManager-updateChatRead",e.getMessage());
		}
	}
	
	/***
	 * 根据消息Id修改重要消息的已读状态
	 * @param targetId
	 * @param cmdId
	 */
	public void updateIsReadImp(String targetId, String cmdId){
		try {
			Log.i("=============根据消息Id修改重要消息已读状态=============");
			ContentValues cv = new ContentValues();
			cv.put("isRead", "1");
			// AND binds before OR, so rows match either by owner, target and cmdId together, or by
			// msgId alone.
			db.update(CHAT, cv, "belongUser = ? and targetId = ? and cmdId = ? or msgId = ? ", new String[] { BaseActivity.uservo.userId, targetId, cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateIsReadImp",e.getMessage());
		}
	}
	
	public void updateOther2(String other2, String targetId, String cmdId){
		try {
			Log.i("=============修改已读未读=============");
			ContentValues cv = new ContentValues();
			cv.put("other2", other2);
			// Same selection shape as updateIsReadImp; only other2 is replaced with the given
			// value.
			db.update(CHAT, cv, "belongUser = ? and targetId = ? and cmdId = ? or msgId = ?", new String[] { BaseActivity.uservo.userId, targetId, cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateOther2",e.getMessage());
		}
	}
	
	/***
	 * 修改发送已成功
	 * @param belongUser 所属人
	 * @param cmdId 命令id
	 * @param msgId 消息id
	 * @param sendTime 发送时间
	 */
	public void updateChatIsSendOk(String belongUser, String cmdId, String msgId, String sendTime){
		try {
			Log.e("==================更新发送成功状态================");
			ContentValues cv = new ContentValues();
			// The key isSendOk differs in case from the isSendOK column the readers use; SQLite
			// column names ignore case, so both reach the same column. Values written in this
			// class: 0 here, 9 in msgSendFailed, 2 in updateChatIsReadOK.
			cv.put("isSendOk", "0");
			cv.put("msgId", msgId);
			cv.put("createTime", sendTime);
			// The row is found by owner and the local cmdId only, and its msgId and createTime are
			// replaced with the values passed in.
			db.update(CHAT, cv, "belongUser = ? and cmdId = ? ", new String[] { belongUser, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateChatIsSendOk",e.getMessage());
		}
	}
	
	/***
	 * 修改chatid
	 * @param cmdId 命令id
	 */
	public void updateChatId(String cmdId){
		try {
			Log.e("==================更新chatId数值================");
			ContentValues cv = new ContentValues();
			// Sets chatId to the fixed text "1" for rows matched by owner plus cmdId, or by msgId
			// alone.
			cv.put("chatId", "1");
			db.update(CHAT, cv, "belongUser = ? and cmdId = ? or msgId = ? ", new String[] { BaseActivity.uservo.userId, cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateChatId",e.getMessage());
		}
	}
	
	/***
	 * 修改发送失败
	 * @param cmdId 命令id
	 */
	public void msgSendFailed(String cmdId){
		try {
			ContentValues cv = new ContentValues();
			cv.put("isSendOk", "9");
			// No owner condition here, so a matching cmdId or msgId marks rows of any user as
			// failed with status 9.
			db.update(CHAT, cv, "cmdId = ? or msgId = ? ", new String[] { cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-msgSendFailed",e.getMessage());
		}
	}
	
	/***
	 * 修改阅读成功
	 * @param belongUser 所属人
	 * @param cmdId 命令id
	 */
	public void updateChatIsReadOK(String belongUser, String cmdId){
		try {
			Log.e("==================更新阅读状态================");
			ContentValues cv = new ContentValues();
			// 2  已阅
			cv.put("isSendOk", "2");
			// AND binds before OR, so rows are matched by owner plus cmdId, or by msgId alone
			// regardless of owner.
			db.update(CHAT, cv, "belongUser = ? and cmdId = ? or msgId = ? ", new String[] { belongUser, cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateChatIsReadOK",e.getMessage());
		}
	}
	
	/**
	 * 根据命令id修改消息
	 * @param msg 消息文本
	 * @param cmdId 命令ID
	 */
	public void updateChatMsg(String cmdId, String msg){
		try {
			ContentValues cv = new ContentValues();
			cv.put("message", msg);
			// Replaces the message text only; the home cache entry keeps its own copy, which
			// updateIndexMsg changes.
			db.update(CHAT, cv, "belongUser = ? and cmdId = ? or msgId = ?  ", new String[] { BaseActivity.uservo.userId, cmdId, cmdId });
		} catch (Exception e) {
			Log.e("DBManager-updateChatMsg",e.getMessage());
		}
	}
	
	public void deleteOldUser(String belongUser, String targetId){
		try {
			// Removes every stored message of that conversation for the owner; the home cache row
			// is left in place.
			db.delete(CHAT, "belongUser = ? and targetId = ?", new String[] { belongUser, targetId });
		} catch (Exception e) {
			Log.e("DBManager-deleteOldUser",e.getMessage());
		}
	}
	
	/**
	 * 判断对话数据是否存在 
	 * @param cmdId 数据id
	 * @return 是否存在
	 */
	public boolean chatIsExist(String cmdId){
		ChatDataVO data = null;
		try {
			//1、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where cmdId = ? or msgId = ? ", new String[]{ cmdId, cmdId });
			// Each matching row overwrites data, so only the last row read is kept; the result
			// only shows whether any row of any owner matched.
			while (c.moveToNext()) {
				data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
			}
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-chatIsExist",e.getMessage());
		}
		
		return (data == null || "".equals(data._id)) ? false : true;
	}
	
	/***
	 * 获取对话未读量(查询未读对话，然后统计)
	 * @return 未读量
	 */
	public int getCountUnread2(){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		try {
			//2、执行查询
			String sql = "select * from " + CHAT + " where belongUser = '" + BaseActivity.uservo.userId +"' and isRead = '0' ";
			// The owner id is concatenated into the SQL text rather than bound, so it is parsed as
			// part of the statement.
			Cursor c = db.rawQuery(sql, null);
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				chat.add(data);
			}
			
			c.close();

		} catch (Exception e) {
			Log.e("DBManager-getCountUnread2",e.getMessage());
		}
		// Full objects are built only to be counted; the result is the number of rows with isRead
		// '0' for the current user across all conversations.
		return chat.size();
	}
	
	/***
	 * 获取对话未读量(汇总首页缓存中的未读数)
	 * @return 未读量
	 */
	public int getCountUnread(){
		int count = 0;
		try {
			//1、创建容器
			List<IndexCache> cache = new ArrayList<IndexCache>();
			
			//2、执行查询
			String sql = "select * from " + INDEX + " where belongUser = '" + BaseActivity.uservo.userId + "'";
			// Like getCountUnread2 the owner id is concatenated into the SQL text instead of
			// bound.
			Cursor c = db.rawQuery(sql, null);
			
			//3、读取数据
			while (c.moveToNext()) {
				IndexCache data = new IndexCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				cache.add(data);
			}
			
			c.close();

			//4、统计数据
			for (IndexCache ca : cache) {
				// Adds each numeric unread value: entries "3", "" and "2" give 5, the empty one
				// skipped.
				if(ValidUtil.isNumeric(ca.unread)){
					count += Integer.parseInt(ca.unread);
				}
			}
		} catch (Exception e) {
			Log.e("DBManager-getCountUnread",e.getMessage());
		}
		return count;
	}
	
	/**
	 * 是否存在@当前用户的未读消息
	 * @return
	 */
	public boolean getNotifiCountUnread(){
		int count = 0;
		try {
			//1、创建容器
			List<IndexCache> cache = new ArrayList<IndexCache>();
			
			//2、执行查询
			String sql = "select * from " + INDEX + " where belongUser = '" + BaseActivity.uservo.userId + "'";
			Cursor c = db.rawQuery(sql, null);
			
			//3、读取数据
			while (c.moveToNext()) {
				IndexCache data = new IndexCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				cache.add(data);
			}
			
			c.close();

			//4、统计数据
			for (IndexCache ca : cache) {
				// Only cache entries with an unread value are checked; for each, the chat table is
				// searched for an unread message mentioning "@" plus the current user's name.
				if(!ValidUtil.isNullOrEmpty(ca.unread)){
					// queryHeartChatUnread runs one query per cache entry, so the cost grows with
					// the number of conversations.
					boolean isFlag = queryHeartChatUnread(ca.targetId, BaseActivity.uservo.personName);
					if(isFlag){
						count += Integer.parseInt(ca.unread);
					}
				}
			}
		} catch (Exception e) {
			Log.e("DBManager-getNotifiCountUnread",e.getMessage());
		}
		// True when at least one entry had a mention and a positive unread count; a non-numeric
		// unread value throws from parseInt into the catch, which keeps the count gathered so far.
		return count > 0 ;
	}
	
	/**
	 * 分页查询对话信息
	 * @param belongUser 所属人
	 * @param start 起始
	 * @param end 条数
	 * @param targetId 目标id
	 */
	public List<ChatDataVO> query(String belongUser, int start, int end, String targetId){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		// queryTheCursor returns null on failure, so moveToNext throws into this catch and the
		// method returns an empty list. Rows come newest first, one page at a time.
		try {
			//2、执行查询
			Cursor c = queryTheCursor(belongUser, start, end, targetId);
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				// Appending "" turns a null column into the text "null", so these three fields are
				// never null in the result, unlike the others.
				data.contentType = c.getString(c.getColumnIndex("contentType")) + "";
				data.tipTime = c.getString(c.getColumnIndex("tipTime")) + "";
				data.taskId = c.getString(c.getColumnIndex("taskId")) + "";
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				chat.add(data);
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
		return chat;
	}
	
	/**
	 * 查询未读的重要信息(不含机密信息)
	 * @param targetId
	 * @return
	 */
	public List<ChatDataVO> getUnreadImpList(String targetId){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and isRead = '0' and other1 = '1' order by createTime", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				// Messages holding ChatUtil.privateKey are left out here and returned by
				// getUnreadPriList instead, so the two lists split the unread important messages.
				// A null message throws into the catch and stops the loop.
				if(!data.message.contains(ChatUtil.privateKey)){
					chat.add(data);
				}
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
				
        return chat;
	}
	
	/**
	 * 查询未读的机密信息
	 * @param targetId
	 * @return
	 */
	public List<ChatDataVO> getUnreadPriList(String targetId){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		// Returns the unread important messages (other1 = '1') whose text contains
		// ChatUtil.privateKey, oldest first; the key is spliced into the LIKE pattern, so any % or
		// _ in it acts as a wildcard.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and isRead = '0' and other1 = '1' and message like '%" + ChatUtil.privateKey + "%' order by createTime", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				chat.add(data);
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e("DBManager-getUnreadPriList",e.getMessage());
		}
				
        return chat;
	}
	
	/**
	 * 查询最后一条提示信息
	 * @param targetId 查询条件
	 * @return 数据
	 */
	public ChatDataVO getLastPro(String targetId){
		// Sorting by createTime descending and reading one row gives the newest TIPJSON message;
		// null means none exists or the query failed.
		ChatDataVO data = null;
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and messageType = 'TIPJSON' order by createTime desc", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e("DBManager-getLastPro",e.getMessage());
		}
				
        return data;
	}
	
	/**
	 * 获得列表中当前语音之后的未读语音消息
	 * @param targetId 对话id
	 * @param vo 当前语音消息
	 * @return 
	 */
	public List<ChatDataVO> getUnReadVoice(String targetId, ChatDataVO vo){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and isRead = '0' and other1 = '0' order by createTime", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			boolean isGet = false;
			// Rows are the unread entries with other1 = '0', oldest first; everything before the
			// current voice message is skipped and everything after it is collected.
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				// Rows lacking userId or createTime are passed over. For unread messages A, B, C,
				// D with vo = B, the result is C and D; if vo is not among the unread rows the
				// result is empty.
				if(data.userId != null && data.createTime != null){
					if(isGet){
						chat.add(data);
					}else if(data.cmdId.equals(vo.cmdId)){
						// From here on every later row is collected; the matching row itself is
						// not added. A row with a null cmdId throws into the catch before a match
						// is found.
						isGet = true;
					}
				}
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e("DBManager-getUnReadVoice",e.getMessage());
		}
		
		return chat;
	}
	
	
	/**
	 * 根据cmdId或msgId查找聊天
	 * @param msgId cmdId或msgId
	 * @return 聊天
	 */
	public ChatDataVO findChatByCmdIdOrMsgId(String msgId){
		// Never null: with no match the fresh object comes back with unset fields; with several
		// matches each row overwrites the fields, so the last row wins.
		ChatDataVO data = new ChatDataVO();
		Cursor c = null;
		try {
			//2、执行查询
			c = db.rawQuery("SELECT * FROM " + CHAT + " where cmdId = ? or msgId = ? ", 
					new String[]{ msgId, msgId });
			
			//3、读取数据
			while (c.moveToNext()) {
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
			}
		} catch (Exception e) {
			Log.e("DBManager-findChatByMsgId",e.getMessage());
		}finally {
			// Closing in finally means the cursor is released even when reading a column throws.
			if(c != null)
				c.close();
		}				
		return data;
	}
	
	/**
	 * 查询最新聊天记录
	 * @param targetId 对话id
	 * @return 最新聊天记录
	 */
	public ChatDataVO findTheNewChat(String targetId){
		// limit 0,1 with descending createTime yields at most the newest message of the
		// conversation; null means the conversation has none.
		ChatDataVO data = null;
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ?  order by createTime desc limit 0,1 ", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
			}
			
			c.close();
			return data;
		} catch (Exception e) {
			Log.e("DBManager-findTheNewChat",e.getMessage());
		}
		return data;
	}
	
	
	/**
	 * 查询对话未读信息数量
	 * @param targetId 目标id
	 */
	public int queryChatUnread(String targetId){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		// Counts unread rows of every message type for one conversation, voice and important
		// messages included.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and isRead = '0'", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				chat.add(data);
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e("DBManager-queryChatUnread",e.getMessage());
		}
		return chat.size();
	}
	
	/**
	 * 判断 @ 人的记录
	 * @param targetId
	 * @param userName
	 * @return
	 */
	public boolean queryHeartChatUnread(String targetId, String userName){
		// The pattern "%@" + name + "%" matches any unread message containing @ followed by the
		// name, so a name that begins a longer name also matches.
		int count = 0;
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and message LIKE ? and isRead = '0'", 
					new String[]{ BaseActivity.uservo.userId, targetId, "%@" + userName + "%" });
			
			//3、读取数据
			while (c.moveToNext()) {
				count++;
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e("DBManager-queryHeartChatUnread",e.getMessage());
		}
		return count > 0 ;
	}
	
	/**
	 * 根据targetId查询对话记录
	 * @param targetId 对话id
	 * @return 所有此对话记录
	 */
	public List<ChatDataVO> queryChatByTargetId(String targetId){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		// Returns every message of the conversation for the current user in table order, with no
		// sort.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ?", 
					new String[]{ BaseActivity.uservo.userId, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				chat.add(data);
			}
			
			c.close();
			return chat;
		} catch (Exception e) {
			Log.e("DBManager-queryChatByTargetId",e.getMessage());
		}
		return chat;
	}
	
	/**
	 * 查询消息记录
	 * @param belongUser 所属人
	 * @param targetId 対话
	 * @param keyword 关键字
	 * @return 聊天记录
	 */
	public List<Map<String, Object>> queryMapChat(String belongUser, String targetId, String keyword){
		//1、创建容器
		List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();
		// Only text-type messages whose body contains the keyword are searched, newest first.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and message like ? and messageType = ? order by createTime desc", 
					new String[]{ belongUser, targetId, "%" + keyword + "%", MessageType.TYPE_TEXT });
			
			//3、读取数据
			while (c.moveToNext()) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("_id", c.getInt(c.getColumnIndex("_id"))) ;
				data.put("belongUser", c.getString(c.getColumnIndex("belongUser"))) ;
				data.put("cmdId", c.getString(c.getColumnIndex("cmdId"))) ;
				data.put("chatId", c.getString(c.getColumnIndex("chatId"))) ;
				data.put("userId", c.getString(c.getColumnIndex("userId"))) ;
				// Keys differ from column names: userName becomes name, message becomes content
				// and createTime becomes date.
				data.put("name", c.getString(c.getColumnIndex("userName"))) ;
				data.put("isMyself", c.getString(c.getColumnIndex("isMyself"))) ;
				data.put("isRead", c.getString(c.getColumnIndex("isRead"))) ;
				data.put("isSendOK", c.getString(c.getColumnIndex("isSendOK"))) ;
				data.put("messageType", c.getString(c.getColumnIndex("messageType"))) ;
				data.put("content", c.getString(c.getColumnIndex("message"))) ;
				data.put("targetId", c.getString(c.getColumnIndex("targetId"))) ;
				data.put("date", c.getString(c.getColumnIndex("createTime"))) ;
				data.put("other1", c.getString(c.getColumnIndex("other1"))) ;
				data.put("other2", c.getString(c.getColumnIndex("other2"))) ;
				data.put("isComplete", c.getString(c.getColumnIndex("isComplete"))) ;
				data.put("contentType", c.getString(c.getColumnIndex("contentType"))) ;
				data.put("tipTime", c.getString(c.getColumnIndex("tipTime"))) ;
				data.put("taskId", c.getString(c.getColumnIndex("taskId"))) ;
				data.put("msgId", c.getString(c.getColumnIndex("msgId"))) ;
				chat.add(data);
			}
			
			c.close();
			return chat;
		} catch (Exception e) {
			Log.e("DBManager-queryMapChat",e.getMessage());
		}
		return chat;
	}
	
	/**
	 * 查询对话中的图片
	 * @param belongUser 所属人
	 * @param targetId 対话
	 * @return 图片列表
	 */
	public List<Map<String, Object>> queryMapImage(String belongUser, String targetId){
		//1、创建容器
		List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();
		// Only rows of type 'IMG' are returned, oldest first, with the same renamed keys as
		// queryMapChat.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? and messageType = 'IMG' order by createTime asc", 
					new String[]{ belongUser, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("_id", c.getInt(c.getColumnIndex("_id"))) ;
				data.put("belongUser", c.getString(c.getColumnIndex("belongUser"))) ;
				data.put("cmdId", c.getString(c.getColumnIndex("cmdId"))) ;
				data.put("chatId", c.getString(c.getColumnIndex("chatId"))) ;
				data.put("userId", c.getString(c.getColumnIndex("userId"))) ;
				data.put("name", c.getString(c.getColumnIndex("userName"))) ;
				data.put("isMyself", c.getString(c.getColumnIndex("isMyself"))) ;
				data.put("isRead", c.getString(c.getColumnIndex("isRead"))) ;
				data.put("isSendOK", c.getString(c.getColumnIndex("isSendOK"))) ;
				data.put("messageType", c.getString(c.getColumnIndex("messageType"))) ;
				data.put("content", c.getString(c.getColumnIndex("message"))) ;
				data.put("targetId", c.getString(c.getColumnIndex("targetId"))) ;
				data.put("date", c.getString(c.getColumnIndex("createTime"))) ;
				data.put("other1", c.getString(c.getColumnIndex("other1"))) ;
				data.put("other2", c.getString(c.getColumnIndex("other2"))) ;
				data.put("isComplete", c.getString(c.getColumnIndex("isComplete"))) ;
				data.put("contentType", c.getString(c.getColumnIndex("contentType"))) ;
				data.put("tipTime", c.getString(c.getColumnIndex("tipTime"))) ;
				data.put("taskId", c.getString(c.getColumnIndex("taskId"))) ;
				data.put("msgId", c.getString(c.getColumnIndex("msgId"))) ;
				chat.add(data);
			}
			
			c.close();
			return chat;
		} catch (Exception e) {
			Log.e("DBManager-queryMapImage",e.getMessage());
		}
		return chat;
	}
	
	/**
	 * 根据时间查询对话信息
	 * @param belongUser 所属人
	 * @param targetId 目标id
	 * @param createTime 起始时间，为空时返回全部
	 */
	public List<ChatDataVO> queryByTime(String belongUser, String targetId, String createTime){
		//1、创建容器
		List<ChatDataVO> chat = new ArrayList<ChatDataVO>();
		// The rows are read newest first; with no createTime they keep that order, otherwise only
		// newer rows are kept and each is inserted at the front, which turns the result oldest
		// first.
		try {
			//2、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? order by createTime desc", 
					new String[]{ belongUser, targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				ChatDataVO data = new ChatDataVO();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.cmdId = c.getString(c.getColumnIndex("cmdId"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.userName = c.getString(c.getColumnIndex("userName"));
				data.isMyself = c.getString(c.getColumnIndex("isMyself"));
				data.isRead = c.getString(c.getColumnIndex("isRead"));
				data.isSendOK = c.getString(c.getColumnIndex("isSendOK"));
				data.messageType = c.getString(c.getColumnIndex("messageType"));
				data.message = c.getString(c.getColumnIndex("message"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.createTime = c.getString(c.getColumnIndex("createTime"));
				data.other1 = c.getString(c.getColumnIndex("other1"));
				data.other2 = c.getString(c.getColumnIndex("other2"));
				data.isComplete = c.getString(c.getColumnIndex("isComplete"));
				data.contentType = c.getString(c.getColumnIndex("contentType"));
				data.tipTime = c.getString(c.getColumnIndex("tipTime"));
				data.taskId = c.getString(c.getColumnIndex("taskId"));
				data.msgId = c.getString(c.getColumnIndex("msgId"));
				// For rows at 10:03, 10:02 and 10:01 with createTime 10:01: 10:03 goes in, 10:02
				// is put in front of it, and 10:01 is not newer, so the result is 10:02, 10:03.
				if(ValidUtil.isNullOrEmpty(createTime)){
					chat.add(data);
				}else if(compareTime(createTime, data.createTime)){
					chat.add(0, data);
				}
			}
			
			c.close();
			
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
		return chat;
	}
	
	/**
	 * 比较时间早晚
	 * @param oldTime
	 * @param newTime
	 * @return newTime晚于oldTime时返回true，否则返回false
	 */
	public boolean compareTime(String oldTime, String newTime){
		try {
			// Both values must be at least 19 characters in yyyy-MM-dd HH:mm:ss form; shorter
			// ones, equal times and parse failures all give false.
			if(oldTime.length() >= 19 && newTime.length() >= 19){
				// Stripping dashes, spaces and colons leaves 14 digits; the first 8 form the date
				// number and the last 6 the time number, so each fits in an int.
				String s = oldTime.substring(0, 19).replace("-", "").replace(" ", "").replace(":", "");
				int oldyear = Integer.parseInt(s.substring(0, 8));
				int oldday = Integer.parseInt(s.substring(8, s.length()));
				
				String s1 = newTime.substring(0, 19).replace("-", "").replace(" ", "").replace(":", "");
				int newyear = Integer.parseInt(s1.substring(0, 8));
				int newday = Integer.parseInt(s1.substring(8, s1.length()));
				
				// The date decides first and the time breaks ties, so time 000001 on a later date
				// counts as newer than 235959 on an earlier one.
				if(newyear > oldyear || (newyear == oldyear && newday > oldday)){
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("DBManager-compareTime",e.getMessage());
		}
		return false;
	}
	
	/**
	 * 分页查询对话游标，由调用方负责关闭
	 * @param belongUser
	 * @param start
	 * @param end
	 * @param targetId
	 * @return
	 */
	public Cursor queryTheCursor(String belongUser, int start, int end, String targetId){
		Cursor c = null;
		try {
			// end is a row count, not an end index: start 20 and end 20 return rows 21 to 40,
			// newest first. The caller must close the cursor; null means the query failed.
			c = db.rawQuery("SELECT * FROM " + CHAT + " where belongUser = ? and targetId = ? order by createTime desc limit ?,?", 
					new String[]{ belongUser, targetId, String.valueOf(start), String.valueOf(end) });
		} catch (Exception e) {
			Log.e("DBManager-queryTheCursor",e.getMessage());
		}
		return c;
	}
	
	/***===========================================对话缓存========================================*/
	
	/***
	 * 添加对话缓存
	 */
	public void addCache(IndexCache cache){
		try {
			// The cache row is always owned by the current user, whatever belongUser the caller
			// set.
			cache.belongUser = BaseActivity.uservo.userId;
			IndexCache index = queryCacheById(cache.belongUser, cache.targetId);
			// Inserts only when no row exists for this owner and target; an existing row is left
			// unchanged, and updateCache is the method that changes it.
			if(index == null || "".equals(index._id)){
				
				// isCanDel is set only when isTop is empty, so a caller that supplies isTop must
				// supply isCanDel too.
				if(ValidUtil.isNullOrEmpty(cache.isTop)){
					cache.isTop = "0";
					cache.isCanDel = "0";
				}
				
				Log.i("=============添加1条首页缓存数据=============");
				ContentValues cv = new ContentValues();
				cv.put("chatId", cache.chatId);//对话id
				cv.put("belongUser", cache.belongUser);//所属人
				cv.put("targetId", cache.targetId);//对方id
				cv.put("name", cache.name);//昵称
				cv.put("date", cache.date);//日期
				cv.put("unread", cache.unread);//未读数
				cv.put("isGroup", cache.isGroup);//是否群组
				// Checked in order: text containing .jpg is stored as 图片, then .amr as 语音, then
				// the private key as 机密信息; a body holding both .jpg and the key shows 图片.
				if(!ValidUtil.isNullOrEmpty(cache.content) && cache.content.contains(".jpg")){
					cv.put("content", "图片");//对话内容
				}else if(!ValidUtil.isNullOrEmpty(cache.content) && cache.content.contains(".amr")){
					cv.put("content", "语音");//对话内容
				}else if(!ValidUtil.isNullOrEmpty(cache.content) && cache.content.contains(ChatUtil.privateKey)){
					cv.put("content", "机密信息");//对话内容
				}else{
					cv.put("content", ValidUtil.isNullOrEmpty(cache.content) ? "" : cache.content);//对话内容
				}
				cv.put("messagetype", cache.messagetype);//消息类型
				cv.put("isTop", cache.isTop);//是否置顶
				cv.put("isCanDel", cache.isCanDel);//是否可以删除
				cv.put("backUp1", cache.backUp1);
				cv.put("backUp2", cache.backUp2);
				db.insert(INDEX, null, cv);
			}
		} catch (Exception e) {
			Log.e("DBManager-addCache",e.getMessage());
		}
	}
	
	public void updateCache(IndexCache cache){
		try {
			// Only date and content are written, and the content goes in as given, without the
			// picture, voice or secret substitution addCache applies.
			cache.belongUser = BaseActivity.uservo.userId;
			ContentValues cv = new ContentValues();
			cv.put("date", cache.date);//日期
			cv.put("content", cache.content);//对话内容
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ cache.belongUser, cache.targetId });
		} catch (Exception e) {
			Log.e("DBManager-updateCache",e.getMessage());
		}
	}
	
	public void selsct(){
		try {
			//1、执行查询
			Cursor cursor = db.query(INDEX, null, null, null, null, null, null);
			
			// Prints every column of every cache row, for all owners, to standard output as
			// name==value pairs.
			while(cursor.moveToNext()){
			  for(int i=0;i<cursor.getColumnCount();i++){
				  System.out.print(cursor.getColumnName(i) + "==" + cursor.getString(i)+"          ");
			  }
			  System.out.println("");
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("DBManager-selsct",e.getMessage());
		}
	}
	
	/**
	 * 添加对话缓存
	 */
	public void addCacheMap(Map<String, Object> map){
		try {
			// The map is changed in place: its belongUser entry is replaced with the current user
			// before the existence check.
			map.put("belongUser", BaseActivity.uservo.userId);
			
			IndexCache index = queryCacheById("" + map.get("belongUser"), "" + map.get("targetId"));
			
			// As in addCache, nothing happens when the owner already has a row for this target.
			if(index == null || "".equals(index._id)){
				
				// An absent isTop becomes the text "null" before this check, so the defaults apply
				// only if ValidUtil treats that text as empty.
				if(ValidUtil.isNullOrEmpty("" + map.get("isTop"))){
					map.put("isTop", "0");
					map.put("isCanDel", "0");
				}
				
				Log.i("=============添加1条首页缓存数据=============");
				ContentValues cv = new ContentValues();
				
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String entryValue = "" + entry.getValue();
					// The substitution runs on every value, not just content, so a name containing
					// ".jpg" is also stored as 图片.
					if(entryValue.contains(".jpg")){
						cv.put("" + entry.getKey(), "图片");//对话内容
					}else if(entryValue.contains(".amr")){
						cv.put("" + entry.getKey(), "语音");//对话内容
					}else if(entryValue.contains(ChatUtil.privateKey)){
						cv.put("" + entry.getKey(), "机密信息");//对话内容
					}else{
						cv.put("" + entry.getKey(), "" + entry.getValue());//对话内容
					}
				}
				
				db.insert(INDEX, null, cv);
			}
		} catch (Exception e) {
			Log.e("DBManager-addCacheMap",e.getMessage());
		}
	}
	
	/**
	 * 将缓存的未读数清零
	 * @param belongUser
	 * @param targetId
	 */
	public void updateCacheRead(String belongUser, String targetId){
		try {
			ContentValues cv = new ContentValues();
			// Resets only the unread column to "0"; content and date stay as they are.
			cv.put("unread", "0");
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ belongUser, targetId });	
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
	}
	
	/**
	 * 根据id修改缓存未读数量
	 * @param targetId
	 * @param size
	 */
	public void updateCacheUnreadCount(String targetId, int size){
		try {
			ContentValues cv = new ContentValues();
			// The count is stored as text, in line with the other writers of this column.
			cv.put("unread", size + "");
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ BaseActivity.uservo.userId, targetId });	
		} catch (Exception e) {
			Log.e("DBManager-updateCacheUnreadCount",e.getMessage());
		}
	}
	
	/**
	 * 修改对话名称
	 * @param belongUser 所属人
	 * @param targetId 対话id
	 * @param groupName 新名称
	 */
	public void updateChatName(String belongUser, String targetId, String groupName){
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", groupName);//对话名称
			// Changes only the cached display name; the chat rows keep their stored userName.
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ belongUser, targetId });
		} catch (Exception e) {
			Log.e("DBManager-updateChatName",e.getMessage());
		}
	}
	
	/**
	 * 更新首页列表中的消息内容
	 * @param targetId 対话id
	 * @param msg 新消息内容
	 */
	public void updateIndexMsg(String targetId, String msg){
		try {
			ContentValues cv = new ContentValues();
			cv.put("content", msg);//对话内容
			// The message is stored as given, without the picture, voice or secret substitution
			// used when entries are created.
			db.update(INDEX, cv, "belongUser = ? and targetId = ? ", new String[]{ BaseActivity.uservo.userId, targetId });
		} catch (Exception e) {
			Log.e("DBManager-updateIndexMsg",e.getMessage());
		}
	}
	
	public void updateCache(Map<String, Object> map, boolean updateName){
		try {
			// The current user is written into the map under MapUtil.MAP_BELONG_USER before the
			// existing row is read.
			map.put(MapUtil.MAP_BELONG_USER, BaseActivity.uservo.userId);
			
			IndexCache vo = queryCacheById("" + map.get(MapUtil.MAP_BELONG_USER), "" + map.get(MapUtil.MAP_TARGET_ID));
			
			if(vo != null){
				// An incoming unread count is added to the stored one: stored "2" and incoming "3"
				// store "5". A non-numeric value makes parseInt throw into the catch, and nothing
				// is updated.
				String u = "" + map.get(MapUtil.MAP_UNREAD);
				String o1 = vo.unread;
				
				if(!ValidUtil.isNullOrEmpty(u) && !ValidUtil.isNullOrEmpty(o1)){
					int un = Integer.parseInt(u);
					int on = Integer.parseInt(o1);
					int all = un + on;
					map.put(MapUtil.MAP_UNREAD, "" + all);
				}
			}
			
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				
				// These keys identify the row or are fixed for it, so they are never copied into
				// the update.
				if(!"_id".equals("" + entry.getKey()) && !"targetId".equals("" + entry.getKey()) &&
						!"isGroup".equals("" + entry.getKey()) && !"belongUser".equals("" + entry.getKey())){
				
					if("name".equals("" + entry.getKey())){
						// The name is changed only when updateName is set and the stored entry is
						// a group; with no stored entry and updateName set, vo.isGroup throws and
						// the catch skips the whole update.
						if(updateName && "1".equals(vo.isGroup)){
							cv.put("" + entry.getKey(), "" + entry.getValue());//对话名称
						}
					}else if(MapUtil.MAP_CONTENT.equals("" + entry.getKey())){
						if(entry.getValue().toString().contains(".jpg")){
							cv.put("" + entry.getKey(), "图片");//对话内容
						}else if(entry.getValue().toString().contains(".amr")){
							cv.put("" + entry.getKey(), "语音");//对话内容
						}else if(entry.getValue().toString().contains(ChatUtil.privateKey)){
							cv.put("" + entry.getKey(), "机密信息");//对话内容
						}else{
							cv.put("" + entry.getKey(), "" + entry.getValue());//对话内容
						}
					}else{
						cv.put("" + entry.getKey(), "" + entry.getValue());
					}
				}
			}

			// Rows are chosen by the literal belongUser and targetId keys of the map, which the
			// caller must supply.
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{"" + map.get("belongUser"), "" + map.get("targetId") });
		} catch (Exception e) {
			Log.e("DBManager-updateCache",e.getMessage());
		}
	}
	
	public String getChatIdBytargetId(String belongUser, String targetId){
		String chatId = "";
		try {
			// When no row matches, the result is the chatId a fresh IndexCache holds, because
			// chatId is always replaced by data.chatId.
			IndexCache data = new IndexCache();
			//1、执行查询
			String sql = "select * from " + INDEX + " where belongUser = ? and targetId = ?";
			Cursor c = db.rawQuery(sql, new String[]{ belongUser, targetId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.messagetype = c.getString(c.getColumnIndex("messagetype"));
				data.isTop = ValidUtil.isNullOrEmpty(c.getString(c.getColumnIndex("isTop"))) ? "0" : c.getString(c.getColumnIndex("isTop"));
				data.isCanDel = c.getString(c.getColumnIndex("isCanDel"));
				data.backUp1 = c.getString(c.getColumnIndex("backUp1"));
				data.backUp2 = c.getString(c.getColumnIndex("backUp2"));
			}
			
			c.close();
			
			chatId = data.chatId;
		} catch (Exception e) {
			Log.e("DBManager-getChatIdBytargetId",e.getMessage());
		}
		
		return chatId;
	}
	
	/**
	 * 清空消息
	 * @param belongUser 所属人
	 * @param targetId 対话Id
	 */
	public void updateContent(String belongUser, String targetId){
		try {
			ContentValues cv = new ContentValues();
			// Blanks only the preview text; unread count and date are kept, unlike clearIndexMsg.
			cv.put("content", "");//清空内容
			
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ belongUser, targetId });
		} catch (Exception e) {
			Log.e("DBManager-updateContent",e.getMessage());
		}
	}
	
	/**
	 * 设置缓存是否置顶
	 * @param targetId
	 * @param isTop
	 * @param isCanDel
	 */
	public void setIsTopByTargetId(String targetId, String isTop, String isCanDel){
		try {
			ContentValues cv = new ContentValues();
			// Both flags are written as given, scoped to the current user's row for that target.
			cv.put("isTop", isTop);//是否置顶
			cv.put("isCanDel", isCanDel);//是否可删除
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ BaseActivity.uservo.userId, targetId });
		} catch (Exception e) {
			Log.e("DBManager-setIsTopByTargetId",e.getMessage());
		}
	}
	
	public void setIsTopNotNull(){
		try {
			ContentValues cv = new ContentValues();
			// No selection, so isTop and isCanDel become 0 on every cache row of every owner.
			cv.put("isTop", 0);//是否置顶
			cv.put("isCanDel", 0);//是否可删除
			db.update(INDEX, cv, null, null);
		} catch (Exception e) {
			Log.e("DBManager-setIsTopNotNull",e.getMessage());
		}
	}
	
	/**
	 * 判断首页缓存是否存在
	 * @param targetId TargetId
	 * @return 是否存在
	 */
	public boolean indexIsExist(String belongUser, String targetId, String content, String createTime){
		IndexCache data = null;
		try {
			
			// The checks run .jpg, then the private key, then .amr, a different order from
			// addCache, which tests .amr before the key. A null content throws into the catch and
			// the method returns false.
			if(content.contains(".jpg")){
				content = "图片";
			}else if(content.contains(ChatUtil.privateKey)){
				content = "机密信息";
			}else if(content.contains(".amr")){
				content = "语音";
			}
			
			//1、执行查询
			String sql = "select * from " + INDEX + " where belongUser = ? and targetId = ? and  content = ? and date = ? ";
			// Needs an exact match on both the preview text and the date, so any change to either
			// counts as a new entry.
			Cursor c = db.rawQuery(sql, new String[]{ belongUser, targetId, content, createTime });
			
			//3、读取数据
			if (c.moveToNext()) {
				data = new IndexCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.messagetype = c.getString(c.getColumnIndex("messagetype"));
				data.isTop = ValidUtil.isNullOrEmpty(c.getString(c.getColumnIndex("isTop"))) ? "0" : c.getString(c.getColumnIndex("isTop"));
				data.isCanDel = c.getString(c.getColumnIndex("isCanDel"));
				data.backUp1 = c.getString(c.getColumnIndex("backUp1"));
				data.backUp2 = c.getString(c.getColumnIndex("backUp2"));
			}
			
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-indexIsExist",e.getMessage());
			return false;
		}
		
		return (data == null || "".equals(data._id)) ? false : true;
	}
	
	/**
	 * 根据targetId查询缓存
	 * @param targetId TargetId
	 * @return 首页缓存记录
	 */
	public IndexCache queryCacheById(String belongUser, String targetId){
		// null means no row or a failed query. Only the first matching row is read.
		IndexCache data = null;
		try {
			//1、执行查询
			String sql = "select * from " + INDEX + " where belongUser = ? and targetId = ?";
			Cursor c = db.rawQuery(sql, new String[]{ belongUser, targetId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data = new IndexCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.messagetype = c.getString(c.getColumnIndex("messagetype"));
				// A null or empty isTop is reported as "0" so callers can sort and compare without
				// a null check.
				data.isTop = ValidUtil.isNullOrEmpty(c.getString(c.getColumnIndex("isTop"))) ? "0" : c.getString(c.getColumnIndex("isTop"));
				data.isCanDel = c.getString(c.getColumnIndex("isCanDel"));
				data.backUp1 = c.getString(c.getColumnIndex("backUp1"));
				data.backUp2 = c.getString(c.getColumnIndex("backUp2"));
			}
			
			c.close();

		} catch (Exception e) {
			Log.e("DBManager-queryCacheById",e.getMessage());
			return null;
		}
		
		return data;
	}
	
	/**
	 * 根据id删除会话
	 * @param targetId
	 */
	public void delCacheBytargetId(String belongUser, String targetId){
		try {
			// Removes only the home-screen entry; the conversation's chat rows stay in the chat
			// table.
			db.delete(INDEX, "belongUser = ? and targetId = ?", new String[]{ belongUser, targetId });
		} catch (Exception e) {
			Log.e("DBManager-delCacheBytargetId",e.getMessage());
		}
	}
	
	/***
	 * 清空首页缓存数据
	 */
	public void clearIndexMsg(String belongUser, String targetId){
		try {
			ContentValues cv = new ContentValues();
			// Keeps the entry in the list but blanks its unread count, date and preview.
			cv.put("unread", "0");//未读数
			cv.put("date", "");//日期
			cv.put("content", "");//对话内容
			
			db.update(INDEX, cv, "belongUser = ? and targetId = ?", new String[]{ belongUser, targetId });
		} catch (Exception e) {
			Log.e("DBManager-clearIndexMsg",e.getMessage());
		}
	}
	
	/***
	 * 查询首页缓存
	 */
	public List<IndexCache> queryCache(String belongUser){
		//1、创建容器
		List<IndexCache> cache = new ArrayList<IndexCache>();
		try {
			String sql = "select * from " + INDEX + " where belongUser = ?";
			// Returns the owner's entries in table order; queryMapCache is the sorted, filtered
			// variant.
			Cursor c = db.rawQuery(sql, new String[]{ belongUser });
			
			while (c.moveToNext()) {
				IndexCache data = new IndexCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.belongUser = c.getString(c.getColumnIndex("belongUser"));
				data.chatId = c.getString(c.getColumnIndex("chatId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.name = c.getString(c.getColumnIndex("name"));
				data.date = c.getString(c.getColumnIndex("date"));
				data.content = c.getString(c.getColumnIndex("content"));
				data.unread = c.getString(c.getColumnIndex("unread"));
				data.isGroup = c.getString(c.getColumnIndex("isGroup"));
				data.messagetype = c.getString(c.getColumnIndex("messagetype"));
				data.isTop = ValidUtil.isNullOrEmpty(c.getString(c.getColumnIndex("isTop"))) ? "0" : c.getString(c.getColumnIndex("isTop"));
				data.isCanDel = c.getString(c.getColumnIndex("isCanDel"));
				data.backUp1 = c.getString(c.getColumnIndex("backUp1"));
				data.backUp2 = c.getString(c.getColumnIndex("backUp2"));
				cache.add(data);
			}
			
			c.close();
			return cache;
		} catch (Exception e) {
			Log.e("DBManager-queryCache",e.getMessage());
		}
		return cache;
	}
	
	/**
	 * 判断首页是否已存有该项和此项的消息
	 */
	public boolean hasChat(String belongUser, String targetId){
		boolean hasChat;
		try {
			String sql = "select * from " + INDEX + " where belongUser = ? and targetId = ?";
			Cursor c = db.rawQuery(sql, new String[]{ belongUser, targetId });
			
			// getCount runs the query to count matching rows, so this works as an existence test
			// without reading any row.
			hasChat = c.getCount() > 0;
			
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-hasChat",e.getMessage());
			hasChat = false;
		}
		return hasChat;
	}
	
	/***
	 * 查询首页缓存
	 * @param belongUser
	 * @return
	 */
	public List<Map<String, Object>> queryMapCache(String belongUser, String keyword, List<Map<String, Object>> toplist){
		//1、创建容器
		List<Map<String, Object>> cache = new ArrayList<Map<String, Object>>();
		try {
			
			// Without a keyword, all of the owner's entries are read; the top list then removes
			// some of them below.
			String sql = "select * from " + INDEX + " where belongUser = ?";
			String[] args = new String[]{ belongUser };
			
			if(!ValidUtil.isNullOrEmpty(keyword)){
				// AND binds before OR, so the condition matches the owner's rows whose name
				// contains the keyword, or any row whose preview contains it, whatever its owner.
				sql += " and name like ? or content like ? ";
				args = new String[]{ belongUser, "%" + keyword + "%", "%" + keyword + "%" };
			}

			// Both sort keys are compared as stored values, so dates sort correctly only when
			// stored in one fixed format.
			sql += " order by isTop desc, date desc ";
			
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				String targetId = c.getString(c.getColumnIndex("targetId"));
				boolean isTop = false;
				
				// Only when no keyword is given, entries whose targetId equals an "id" in toplist
				// are left out of this list; each toplist entry must have a non-null id.
				if(toplist != null && toplist.size() > 0 && ValidUtil.isNullOrEmpty(keyword)){
					for(int i = 0; i < toplist.size(); i++){
						if(targetId.equals(toplist.get(i).get("id").toString())){
							isTop = true;
							break;
						}
					}
				}
				
				if(!isTop){
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("_id", c.getInt(c.getColumnIndex("_id")));
					data.put("chatId", c.getString(c.getColumnIndex("chatId")));
					data.put("belongUser", c.getString(c.getColumnIndex("belongUser")));
					data.put("targetId", c.getString(c.getColumnIndex("targetId")));
					data.put("name", c.getString(c.getColumnIndex("name")));
					data.put("date", c.getString(c.getColumnIndex("date")));
					data.put("isGroup", c.getString(c.getColumnIndex("isGroup")));
					data.put("content", c.getString(c.getColumnIndex("content")));
					data.put(MapUtil.MAP_MESSAGE_TYPE, c.getString(c.getColumnIndex(MapUtil.MAP_MESSAGE_TYPE)));
					
					// Appending "" turns a null column into the text "null", which is not empty,
					// so only a truly empty value becomes "0" and a null stays null.
					if("".equals(c.getString(c.getColumnIndex("unread")) + "")){
						data.put("unread", "0");
					}else{
						data.put("unread", c.getString(c.getColumnIndex("unread")));
					}
					
					data.put("messagetype", c.getString(c.getColumnIndex("messagetype")));
					data.put("isTop", ValidUtil.isNullOrEmpty(c.getString(c.getColumnIndex("isTop"))) ? "0" : c.getString(c.getColumnIndex("isTop")));
					data.put("isCanDel", c.getString(c.getColumnIndex("isCanDel")));
					data.put("backUp1", c.getString(c.getColumnIndex("backUp1")));
					data.put("backUp2", c.getString(c.getColumnIndex("backUp2")));
					cache.add(data);
				}
			}
			
			c.close();
			return cache;
		} catch (Exception e) {
			Log.e("DBManager-queryMapCache",e.getMessage());
		}
		return cache;
	}
	
	
	
	/**
	 * 判断表是否存在
	 * @param tableName
	 * @return
	 */
	public boolean isTableExist(String tableName) {
		boolean result = false;
		if(tableName == null) return false;
		try {
			// sqlite_master lists every schema object, and type = 'table' limits the count to
			// tables; any exception is swallowed and yields false.
			String sql = "select count(1) as c from sqlite_master where type ='table' and name = ?";
			
			Cursor cursor = db.rawQuery(sql, new String[]{ tableName.trim() });
			if(cursor.moveToNext()) {
				int count = cursor.getInt(0);	//得到的列，INT 
				if(count>0) result = true;	
			}
			cursor.close();
		} catch (Exception e) {}
		return result;
	}
	/*
	 *判断字段是否存在 
	 * */
	public boolean isColumnExist(String tableName,String columnName){
		boolean isExitColumn = false;
		try {
			if(tableName==null) return false;
			// The column name is matched as a substring of the table's CREATE statement, so a
			// short name such as "id" matches any table whose SQL contains those letters anywhere.
			String sql="select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ?";
			Cursor cursor = db.rawQuery(sql, new String[]{ tableName.trim(), "%" + columnName.trim() + "%" });
			if(cursor.moveToNext()){
				int count=cursor.getInt(0);
				if(count>0) isExitColumn=true;
			}
			cursor.close();
		} catch (Exception e) {}
		return isExitColumn;
	}
	
	/**
	 * 添加关闭震动与铃声
	 * @param cp 记录信息
	 */
	public void addClose(CloseRing cp){
		try {
			// No duplicate check, so calling this twice leaves two rows for one target.
			ContentValues cv = new ContentValues();
			cv.put("targetId", cp.targetId);
			cv.put("isRing", cp.isRing);
			cv.put("isShake", cp.isShake);
			db.insert(CLOSE, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addClose",e.getMessage());
		}
	}
	
	/**
	 * 添加关闭震动与铃声
	 * @param targetId 对话id
	 */
	public void addCloseById(String targetId){
		try {
			ContentValues cv = new ContentValues();
			cv.put("targetId", targetId);
			// Both settings are stored empty; queryCloseById only looks at whether a row exists,
			// so this is enough to mark the target as muted.
			cv.put("isRing", "");
			cv.put("isShake", "");
			db.insert(CLOSE, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addCloseById",e.getMessage());
		}
	}
	
	/**
	 * 添加关闭震动与铃声
	 * @param map 记录信息
	 */
	public void addCloseMap(Map<String, Object> map){
		try {
			ContentValues cv = new ContentValues();
			
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// Every value is stored as text, a null becoming "null"; each key must name a
				// column of the table.
				cv.put("" + entry.getKey(), "" + entry.getValue());
			}
			
			db.insert(CLOSE, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addCloseMap",e.getMessage());
		}
	}
	
	/***
	 * 根据id删除铃声震动
	 * @param targetId
	 */
	public void delCloseById(String targetId){
		try {
			// Removes every row for the target, duplicates from repeated adds included.
			db.delete(CLOSE, "targetId = ?", new String[]{ targetId });
		} catch (Exception e) {
			Log.e("DBManager-delCloseById",e.getMessage());
		}
	}
	
	/**
	 * 根据targetId查询是否存在关闭铃声记录
	 * @param targetId TargetId
	 * @return 是否存在
	 */
	public boolean queryCloseById(String targetId){
		CloseRing data = null;
		try {
			//1、执行查询
			String sql = "select * from " + CLOSE + " where targetId = ?";
			Cursor c = db.rawQuery(sql, new String[]{ targetId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data = new CloseRing();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.isRing = c.getString(c.getColumnIndex("isRing"));
				data.isShake = c.getString(c.getColumnIndex("isShake"));
			}
			
			c.close();

		} catch (Exception e) {
			Log.e("DBManager-queryCloseById",e.getMessage());
		}
		
		// True when a row was read and its targetId is not empty; a failed query leaves data null,
		// so the result is false.
		return (data != null && !"".equals(data.targetId)) ? true : false;
	}
	
	/***
	 * 添加首页勾点
	 * @param cp
	 */
	public void addLogo(IndexLogo cp){
		try {
			// Existence is checked on the target and user pair, so each pair is stored at most
			// once.
			if(!logoIsExist(cp.targetId, cp.userId)){
				ContentValues cv = new ContentValues();
				cv.put("targetId", cp.targetId);
				cv.put("userId", cp.userId);
				db.insert(INDEX_LOGO, null, cv);
			}
		} catch (Exception e) {
			Log.e("DBManager-addLogo",e.getMessage());
		}
	}
	
	/***
	 * 删除首页勾点
	 * @param cp
	 */
	public void delLogo(IndexLogo cp){
		try {
			db.delete(INDEX_LOGO, "targetId = ? and userId = ?", new String[]{ cp.targetId, cp.userId });
		} catch (Exception e) {
			Log.e("DBManager-delLogo",e.getMessage());
		}
	}
	
	/***
	 * 添加首页勾点
	 * @param map
	 */
	public void addLogoMap(Map<String, Object> map){
		try {
			// An absent key is turned into the text "null" before the existence check.
			if(!logoIsExist("" + map.get("targetId"), "" + map.get("userId"))){
				ContentValues cv = new ContentValues();
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					cv.put("" + entry.getKey(), "" + entry.getValue());
				}
				db.insert(INDEX_LOGO, null, cv);
			}
		} catch (Exception e) {
			Log.e("DBManager-addLogoMap",e.getMessage());
		}
	}
	
	/***
	 * 根据TargetId删除首页勾点
	 * @param targetId
	 */
	public void delLogoById(String targetId){
		try {
			// Removes the records of every user for that target.
			db.delete(INDEX_LOGO, "targetId = ?", new String[]{ targetId });
		} catch (Exception e) {
			Log.e("DBManager-delLogoById",e.getMessage());
		}
	}
	
	/***
	 * 根据TargetId和userId删除首页勾点
	 * @param targetId
	 * @param userId
	 */
	public void delLogoByUserId(String targetId, String userId){
		try {
			db.delete(INDEX_LOGO, "targetId = ? and userId = ?", new String[]{ targetId, userId });
		} catch (Exception e) {
			Log.e("DBManager-delLogoByUserId",e.getMessage());
		}
	}
	
	/***
	 * 删除全部首页勾点
	 */
	public void delLogo(){
		try {
			// No selection, so every record of every target and user is removed.
			db.delete(INDEX_LOGO, null, null);
		} catch (Exception e) {
			Log.e("DBManager-delLogo",e.getMessage());
		}
	}
	
	/**
	 * 判断首页勾点是否存在
	 * @param targetId TargetId
	 * @return 是否存在
	 */
	public boolean logoIsExist(String targetId, String userId){
		IndexLogo data = null;
		try {
			//1、执行查询
			String sql = "select * from " + INDEX_LOGO + " where targetId = ? and userId = ?";
			Cursor c = db.rawQuery(sql, new String[]{ targetId, userId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data = new IndexLogo();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
			}
			
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-logoIsExist",e.getMessage());
		}
		
		// Both ids must be present and non-empty in the row read; a failed query counts as not
		// existing.
		return (data != null && !"".equals(data.targetId) && !"".equals(data.userId)) ? true : false;
	}
	
	/**
	 * 根据targetId查询首页勾点
	 * @param targetId TargetId
	 * @return 勾点集合
	 */
	public List<IndexLogo> queryLogoById(String targetId){
		List<IndexLogo> listdata = new ArrayList<IndexLogo>();
		try {
			//1、执行查询
			String sql = "select * from " + INDEX_LOGO + " where targetId = ?";
			// Returns all users recorded for the target, in table order; an error leaves the list
			// empty or partly filled.
			Cursor c = db.rawQuery(sql, new String[]{ targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				IndexLogo data = new IndexLogo();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.userId = c.getString(c.getColumnIndex("userId"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				listdata.add(data);
			}
			
			c.close();
			
			return listdata;
		} catch (Exception e) {
			Log.e("DBManager-queryLogoById",e.getMessage());
		}
		
		return listdata;
	}
	
	/**
	 * 添加taskId
	 * @param taskId
	 */
	public void addTaskId(String taskId){
		try {
			ContentValues cv = new ContentValues();
			cv.put("TASK_ID", taskId);
			// insert returns the new row id or -1 on failure, and the value is printed rather than
			// returned.
			long test = db.insert(TASK, null, cv);
			System.out.println("long----test----" + test);
		} catch (Exception e) {
			Log.e("DBManager-addTaskId",e.getMessage());
		}
	}
	
	/**
	 * 查询taskId是否已存在
	 * @param taskId
	 */
	public boolean exitTaskId(String taskId){
        String sql = "select distinct TASK_ID from " + TASK +  " where TASK_ID = ?";
		try{
			// The table's presence is checked first, so a database without it answers false
			// instead of throwing.
			boolean isExist = isTableExist(TASK);
			if(isExist){
			  Cursor c = db.rawQuery(sql, new String[]{ taskId });
			  if(c.moveToNext()){
				 c.close();
				 return true; 
			  }
			  c.close();
			}
		}catch(Exception e){
			Log.e("DBManager-exitTaskId",e.getMessage());
		}
		
		
		return false;
	}
	
	/**
	 * 删除taskId
	 * @param taskId
	 */
	public void deleteTaskId(String taskId){
		try {
			// Skips the delete when the table is absent, unlike delTaskId, which deletes without
			// checking.
			boolean isExist = isTableExist(TASK);
			if(isExist){
			  db.delete(TASK, " TASK_ID = ?", new String[]{ taskId });
			}
		} catch (Exception e) {
			Log.e("DBManager-deleteTaskId",e.getMessage());
		}
	}
	
	/**
	 * 重要任务
	 * @return
	 */
	public List<Map<String,String>> queryTaskId(){
		List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
        // distinct collapses repeated task ids, so each id appears once in the result.
        String sql = "select distinct TASK_ID from " + TASK;
		try{
			boolean isExist = isTableExist(TASK);
			if(isExist){
			  Cursor c = db.rawQuery(sql, null);
			  while(c.moveToNext()){
				Map<String,String> data = new HashMap<String,String>();
				String taskId = c.getString(c.getColumnIndex("TASK_ID"));
				data.put("taskId", taskId);
				listData.add(data);
			  }
			  c.close();
			 }
			
			for(int i = 0; i < listData.size(); i++){
				System.out.println("重要任务--" + listData.get(i).get("taskId"));
			}
		}catch(Exception e){
			Log.e("DBManager-queryTaskId",e.getMessage());
		}
		
		return listData;
	}
	
	/**
	 * 判断表名是否存在
	 */
	public boolean isTableExists(String tableName){
		try {
			// tbl_name is the owning table for indexes and triggers too, so any schema object
			// attached to that table also counts, and so does a view of that name.
			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			Cursor cursor = db.rawQuery(sql, new String[]{ tableName });
			if(cursor != null){
				if (cursor.getCount() > 0){
					cursor.close();
					return true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("DBManager-isTableExists",e.getMessage());
		}
		return false;
	}
	
	/**===============================================TB_GROUP_PERSON========================================*/
	
	/**
	 * 根据groupId查找群组中的所有人员
	 */
	public List<Map<String, Object>> queryPersonByGroupId(String groupId){
		List<Map<String, Object>> listdata = new ArrayList<Map<String, Object>>();
		try {
			// Members come back sorted by PIN_YIN; keys are renamed from the upper-case columns to
			// camel case.
			String sql = "select * from " + TB_GROUP_PERSON + " where GROUP_ID = ? order by PIN_YIN asc";
			Cursor c = db.rawQuery(sql, new String[]{ groupId });
			while(c.moveToNext()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("deptName", c.getString(c.getColumnIndex("DEPT_NAME")));
				map.put("email", c.getString(c.getColumnIndex("EMAIL")));
				map.put("mobile", c.getString(c.getColumnIndex("MOBILE")));
				map.put("personId", c.getString(c.getColumnIndex("PERSON_ID")));
				map.put("personName", c.getString(c.getColumnIndex("PERSON_NAME")));
				map.put("position", c.getString(c.getColumnIndex("POSITION")));
				map.put("shortMobile", c.getString(c.getColumnIndex("SHORT_MOBILE")));
				map.put("showOrder", c.getString(c.getColumnIndex("SHOW_ORDER")));
				map.put("userId", c.getString(c.getColumnIndex("USER_ID")));
				map.put("workUnit", c.getString(c.getColumnIndex("WORK_UNIT")));
				map.put("groupId", c.getString(c.getColumnIndex("GROUP_ID")));
				// Every member read from this table is flagged as in the chat with the fixed text
				// "1".
				map.put("inchat", "1");
				listdata.add(map);
			}
			c.close();
			return listdata;
		} catch (Exception e) {
			Log.e("DBManager-queryPersonByGroupId",e.getMessage());
		}
		return listdata;
	}
	
	/***
	 * 添加讨论组信息
	 * @param mapInfo
	 */
	public void addGroupInfo(Map<String, Object> mapInfo){
		try {
			// The old row is removed first so each groupId keeps one row; the delete and insert
			// are not in a transaction.
			db.delete(TB_GROUP_INFO_CACHE, "GROUP_ID = ? ", new String[]{ mapInfo.get("groupId").toString() });
		} catch (Exception e) {
			Log.e("DBManager-addGroupInfo",e.getMessage());
		}
		
		ContentValues values = new ContentValues();
		// All seven keys must be present and non-null; toString on an absent value throws out of
		// the method after the old row was already deleted.
		values.put("GROUP_HASH", mapInfo.get("groupHash").toString());
		values.put("BIND_TARGET", mapInfo.get("bindTarget").toString());
		values.put("BIND_TYPE", mapInfo.get("bindType").toString());
		values.put("CREATER", mapInfo.get("creater").toString());
		values.put("GROUP_ID", mapInfo.get("groupId").toString());
		values.put("GROUP_NAME", mapInfo.get("groupName").toString());
		values.put("REMARK", mapInfo.get("remark").toString());
		
		try {
			db.insert(TB_GROUP_INFO_CACHE, null, values);
		} catch (Exception e) {
			Log.e("DBManager-addGroupInfo",e.getMessage());
		}
	}
	
	/**
	 * 从讨论组表中查找到groupHash
	 * @param groupId
	 * @return
	 */
	public Map<String, Object> findGroupHashByGroupId(String groupId){
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String sql = "select * from " + TB_GROUP_INFO_CACHE + " where GROUP_ID = ?";
			Cursor c = db.rawQuery(sql, new String[]{ groupId });
			// With several rows for one groupId each overwrites the map, so the last one wins; no
			// row gives an empty map, never null.
			while(c.moveToNext()){
				map.put("groupHash", c.getString(c.getColumnIndex("GROUP_HASH")));
				map.put("bindTarget", c.getString(c.getColumnIndex("BIND_TARGET")));
				map.put("bindType", c.getString(c.getColumnIndex("BIND_TYPE")));
				map.put("creater", c.getString(c.getColumnIndex("CREATER")));
				map.put("groupId", c.getString(c.getColumnIndex("GROUP_ID")));
				map.put("groupName", c.getString(c.getColumnIndex("GROUP_NAME")));
				map.put("remark", c.getString(c.getColumnIndex("REMARK")));
			}
			c.close();
			return map;
		} catch (Exception e) {
			Log.e("DBManager-findGroupHashByGroupId",e.getMessage());
		}
		return map;
	}
	
	/**
	 * 根据groupId删除讨论组
	 */
	public void deleteGroupInfoByGroupId(String groupId){
		try {
			// Removes the group's info row only; members in TB_GROUP_PERSON stay until
			// deleteAllPersonByGroupId.
			db.delete(TB_GROUP_INFO_CACHE, "GROUP_ID = ?", new String[]{ groupId });
		} catch (Exception e) {
			Log.e("DBManager-deleteGroupInfoByGroupId",e.getMessage());
		}
	}
	
	/**
	 * 根据groupId删除群组中的人员
	 */
	public void deleteAllPersonByGroupId(String groupId){
		try {
			// Removes every member of the group in one statement, outside any transaction.
			db.delete(TB_GROUP_PERSON, "GROUP_ID = ?", new String[]{ groupId });
		} catch (Exception e) {
			Log.e("DBManager-deleteAllPersonByGroupId",e.getMessage());
		}
	}
	
	/**
	 * 根据groupId、personId修改联系人、用于分页
	 */
	public void updatePersonByGroupIdAndPersonId(String groupId,  List<Map<String, Object>> list){
			
			// An empty list returns before any transaction starts, so nothing is logged or
			// written.
			if(list.size() == 0) return;
			
			int propcess = 1;
			int count = 0;
			/**页数计数器*/
			int page;
			// Same ceiling as addPersonNode: 450 entries give 3 pages of up to 200 and 400 give 2;
			// the page counter only drives logging here.
			if(list.size()%200==0){
				page = list.size()/200;
			}else{
				page = (list.size()/200)+1;
			}
			db.beginTransaction();
			
			/**循环更新，并按每200条一页计算页码*/
			for (int i = 0; i < list.size(); i++) {		

				// A new ContentValues per row, and null map values become empty strings through
				// isEmpty.
				ContentValues values = new ContentValues();
				
				values.put("DEPT_NAME", isEmpty(list.get(i).get("deptName")));
				values.put("EMAIL", isEmpty(list.get(i).get("email")));
				values.put("MOBILE", isEmpty(list.get(i).get("mobile")));
				values.put("PERSON_ID", isEmpty(list.get(i).get("personId")));
				values.put("PERSON_NAME", isEmpty(list.get(i).get("personName")));
				values.put("POSITION", isEmpty(list.get(i).get("position")));
				values.put("SHORT_MOBILE", isEmpty(list.get(i).get("shortMobile")));
				values.put("SHOW_ORDER", isEmpty(list.get(i).get("showOrder")));
				values.put("USER_ID", isEmpty(list.get(i).get("userId")));
				values.put("PIN_YIN", isEmpty(list.get(i).get("pinyin")));
				values.put("WORK_UNIT", isEmpty(list.get(i).get("workUnit")));
				values.put("GROUP_ID", groupId);
				
				try{
					count +=1;
					// Only existing rows are changed: the update matches group and personId, so a
					// member not yet in the table is not inserted.
					db.update(TB_GROUP_PERSON, values, "GROUP_ID = ? and PERSON_ID = ?", new String[]{ groupId, isEmpty(list.get(i).get("personId")) });
				}catch(Exception e){
					Log.e("DBManager-updatePersonByGroupIdAndPersonId",e.getMessage());
				}finally{
					// With 450 entries the page number moves to 2 after the 200th and to 3 after
					// the 400th, after which each remaining row logs completion.
					if(propcess == page){
						Log.e("更新TB_GROUP_PERSON=============================当前的页数:" + propcess);
					}else{
						if(count % 200 == 0){
							Log.e("更新TB_GROUP_PERSON=============================当前的页数:"+ propcess);
							count = 0;
							propcess +=1;
							
						}
					}
				}
			}
			
			// These two calls sit outside any try, so they are reached only when the loop finishes
			// without an exception escaping it.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	
	/**
	 * 根据groupId、userId删除人员，用于分页
	 */
	public void deletePersonByGroupIdAndUserId(String groupId,  List<Map<String, Object>> list){
		
		// An empty list returns at once, before the transaction is begun.
		if(list.size() == 0) return;
		int propcess =1;
		int count = 0;
		/**页数计数器*/
		int page;
		if(list.size()%200==0){
			page = list.size()/200;
		}else{
			page = (list.size()/200)+1;
		}

		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				// Rows are matched by group and userId; the same userId in another group is not
				// affected.
				db.delete(TB_GROUP_PERSON, "GROUP_ID = ? and USER_ID = ?", new String[]{ groupId, isEmpty(list.get(i).get("userId")) });
				count +=1;
				if(propcess == page){
					Log.e("TB_GROUP_PERSON 删除数据:" + propcess);
				}else{
					if(count % 200 == 0){
						Log.e("TB_GROUP_PERSON 删除数据:"+ propcess);
						count = 0;
						propcess +=1;
					}
				}
				
			}
		} catch (Exception e) {
			Log.e("DBManager-deletePersonByGroupIdAndUserId",e.getMessage());
		}finally{
			
			// setTransactionSuccessful sits in finally, so deletes made before an exception are
			// committed rather than rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * 根据groupId添加人员(先删除同userId的旧记录)，用于分页
	 */
	public void addPersonByGroupId(String groupId,  List<Map<String, Object>> list){
		
		if(list.size() == 0) return;
		
		int propcess = 1;
		int count = 0;
		/**页数计数器*/
		int page;
		if(list.size()%200==0){
			page = list.size()/200;
		}else{
			page = (list.size()/200)+1;
		}
		
		db.beginTransaction();
		
		// One ContentValues is reused; every key is overwritten for each row, so no value leaks
		// from the row before.
		ContentValues values = new ContentValues();
		
		try {
			for (int i = 0; i < list.size(); i++) {
				values.put("DEPT_NAME", isEmpty(list.get(i).get("deptName")));
				values.put("EMAIL", isEmpty(list.get(i).get("email")));
				values.put("MOBILE", isEmpty(list.get(i).get("mobile")));
				values.put("PERSON_ID", isEmpty(list.get(i).get("personId")));
				values.put("PERSON_NAME", isEmpty(list.get(i).get("personName")));
				values.put("POSITION", isEmpty(list.get(i).get("position")));
				values.put("SHORT_MOBILE", isEmpty(list.get(i).get("shortMobile")));
				values.put("SHOW_ORDER", isEmpty(list.get(i).get("showOrder")));
				values.put("USER_ID", isEmpty(list.get(i).get("userId")));
				values.put("PIN_YIN", isEmpty(list.get(i).get("pinyin")));
				values.put("WORK_UNIT", isEmpty(list.get(i).get("workUnit")));
				values.put("GROUP_ID", groupId);
				// Deleting the group and userId pair before inserting keeps one row per member
				// even when the member was already there.
				db.delete(TB_GROUP_PERSON, "GROUP_ID = ? and USER_ID = ?", new String[]{ groupId, isEmpty(list.get(i).get("userId")) });
				db.insert(TB_GROUP_PERSON, null, values);
				count +=1;
				if(propcess == page){
					Log.e("TB_GROUP_PERSON 表数据已完成=============================当前的页数:" + propcess);
				}else{
					if(count % 200 == 0){
						Log.e("TB_GROUP_PERSON=============================当前的页数:"+ propcess);
						count = 0;
						propcess +=1;
					}
				}
				
				
			}
		} catch (Exception e) {
			Log.e("DBManager-addPersonByGroupId",e.getMessage());
		}finally{
			// As in deletePersonByGroupIdAndUserId, the commit runs in finally, so rows written
			// before an exception are kept.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * 根据groupId清空后分批添加联系人
	 */
	public void updateAllPersonByGroupId(String groupId,  List<Map<String, Object>> list){
		
		if(list.size() == 0) return;
		
		int propcess = 1;
		int count = 0;
		/**页数计数器*/
		int page;
		if(list.size()%200==0){
			page = list.size()/200;
		}else{
			page = (list.size()/200)+1;
		}
		
		try {
			// The group is emptied outside the transaction, so this delete stays done even if the
			// inserts below fail.
			db.delete(TB_GROUP_PERSON, "GROUP_ID = ?", new String[]{ groupId });
		} catch (Exception e) {
			Log.e("DBManager-updateAllPersonByGroupId",e.getMessage());
		}
		
		try {
			
			// Begun inside the try; the commit and endTransaction sit at the end of the same try,
			// so they run only when every insert passes.
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			
			for (int i = 0; i < list.size(); i++) {
				
				values.put("DEPT_NAME", isEmpty(list.get(i).get("deptName")));
				values.put("EMAIL", isEmpty(list.get(i).get("email")));
				values.put("MOBILE", isEmpty(list.get(i).get("mobile")));
				values.put("PERSON_ID", isEmpty(list.get(i).get("personId")));
				values.put("PERSON_NAME", isEmpty(list.get(i).get("personName")));
				values.put("POSITION", isEmpty(list.get(i).get("position")));
				values.put("SHORT_MOBILE", isEmpty(list.get(i).get("shortMobile")));
				values.put("SHOW_ORDER", isEmpty(list.get(i).get("showOrder")));
				values.put("USER_ID", isEmpty(list.get(i).get("userId")));
				values.put("WORK_UNIT", isEmpty(list.get(i).get("workUnit")));
				values.put("PIN_YIN", isEmpty(list.get(i).get("pinyin")));
				values.put("GROUP_ID", groupId);

			    /**插入操作*/
				db.insert(TB_GROUP_PERSON, null, values);
				count +=1;
				if(propcess == page){
					Log.e("TB_GROUP_PERSON 表数据已完成=============================当前的页数:" + propcess);
				}else{
					if(count % 200 == 0){
						Log.e("TB_GROUP_PERSON 200条数据=============================当前的页数:"+ propcess);
						count = 0;
						propcess +=1;
					}
				}
				
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e("DBManager-updateAllPersonByGroupId",e.getMessage());
		}
	}
	
	/**
	 * 判断taskId是否存在
	 * @param taskId
	 * @return
	 */
	public boolean taskIsImportant(String taskId){
		// Unlike exitTaskId there is no table check: a missing table throws into the catch, which
		// returns false.
		Map<String, String> data = new HashMap<String, String>();
		try {
			//1、执行查询
			String sql = "select * from " + TASK + " where TASK_ID = ?";
			Cursor c = db.rawQuery(sql, new String[]{ taskId });
			
			//3、读取数据
			if (c.moveToNext()) {
				data.put("taskId", c.getString(c.getColumnIndex("TASK_ID")));
			}
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-taskIsImportant",e.getMessage());
			return false;
		}
		
		// The map gets an entry only when a row was read, so its size tells whether the task id is
		// stored.
		return (data != null && data.size() > 0) ? true : false;
	}
	
	/**
	 * 删除taskId
	 * @param taskId
	 */
	public void delTaskId(String taskId){
		try {
			// Deletes every row with that task id, so ids added twice are both removed.
			db.delete(TASK, "TASK_ID = ?", new String[]{ taskId });
		} catch (Exception e) {
			Log.e("DBManager-delTaskId",e.getMessage());
		}
	}
	
	/***========================================数据库操作结束=====================================*/
	
	
	/**关闭数据库*/
	public void closeDB(){
		// After closing, the handle cannot be reopened by this object; later calls fail and land
		// in their own catch blocks.
		if(db!=null && db.isOpen()){
			db.close();
		}
	}
	
	/**
	 * 数据库连接状态
	 * @return
	 */
	public boolean isConnected(){
		// Reports whether the shared handle exists and is still open, which is false after
		// closeDB.
		if(db!=null && db.isOpen()){
			return true;
		}
		return false;
	}
	
	/***********************************************公众号缓存****************************************/
	/**
	 * 公众号缓存
	 */
	public void addPublic(PublicCache vo){
		try {
			// An existing entry is deleted first, so each targetId keeps at most one cached
			// content row.
			if(publicIsExist(vo.targetId)){
				delPublicByTargetId(vo.targetId);
			}
			
			ContentValues cv = new ContentValues();
			
			cv.put("targetId", vo.targetId);
			cv.put("content", vo.content);
			db.insert(TB_PUBLIC_CACHE, null, cv);
		} catch (Exception e) {
			Log.e("DBManager-addPublic",e.getMessage());
		}
	}
	
	/**
	 * 判断是否存在public缓存
	 * @param targetId
	 * @return
	 */
	public boolean publicIsExist(String targetId){
		PublicCache data = null;
		try {
			//1、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + TB_PUBLIC_CACHE + " where targetId = ? ", 
					new String[]{ targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				data = new PublicCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.content = c.getString(c.getColumnIndex("content"));
			}
			
			c.close();
		} catch (Exception e) {
			Log.e("DBManager-publicIsExist",e.getMessage());
			return false;
		}
		
		// True when a row was read; a failed query returns false early from the catch.
		return (data != null && !"".equals(data._id)) ? true : false;
	}
	
	/**
	 * 根据targetId获取公众号缓存
	 * @param targetId
	 * @return
	 */
	public PublicCache getPublicByTargetId(String targetId){
		PublicCache data = null;
		try {
			//1、执行查询
			Cursor c = db.rawQuery("SELECT * FROM " + TB_PUBLIC_CACHE + " where targetId = ? ", 
					new String[]{ targetId });
			
			//3、读取数据
			while (c.moveToNext()) {
				// Each row overwrites data, so with several rows for one target the last one is
				// returned; null means no row.
				data = new PublicCache();
				data._id = c.getInt(c.getColumnIndex("_id"));
				data.targetId = c.getString(c.getColumnIndex("targetId"));
				data.content = c.getString(c.getColumnIndex("content"));
			}
			
			c.close();
			
			return data;
		} catch (Exception e) {
			Log.e("DBManager-getPublicByTargetId",e.getMessage());
			data = null;
		}
		return data;
	}
	
	/**
	 * 清空公众号缓存
	 */
	public void delPublicCache(){
		try {
			// Clears the public-account cache for every target in one statement.
			db.delete(TB_PUBLIC_CACHE, null, null);
		} catch (Exception e) {
			Log.e("DBManager-delPublicCache",e.getMessage());
		}
	}
	
	public void delPublicByTargetId(String targetId){
		try {
			// Removes every cached row for the target, which addPublic relies on to keep one row
			// per target.
			db.delete(TB_PUBLIC_CACHE, "targetId = ?", new String[]{ targetId });
		} catch (Exception e) {
			Log.e("DBManager-delPublicByTargetId",e.getMessage());
		}
	}

	
	/***===========================工具类=============================*/
	//如果为空就赋值空字符串
	String isEmpty(Object isempty){
		String s = "";
		try {
			// Returns "" for null and the toString value otherwise, so group-member columns never
			// receive null from the batch methods.
			s = isempty == null ? "" : isempty.toString();
		} catch (Exception e) {}
		return s;
	}
}
