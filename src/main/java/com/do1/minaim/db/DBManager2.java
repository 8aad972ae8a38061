/*
 * Keeps per-user message drafts and a list of suggest entries keyed by mobile number in two tables
 * of a SQLiteDatabase that the caller passes in. Draft reads and writes are limited to the user in
 * BaseActivity.uservo, so that user must be set before any draft call. Both add-with-replace
 * methods delete the matching rows first and then insert. Each query reads its cursor through to
 * the end and closes it before returning.
 */
package com.do1.minaim.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.do1.common.util.AssertUtil;

import com.do1.minaim.db.model.DraffVo;
import com.do1.minaim.db.model.SuggestVo;
import com.do1.minaim.parent.BaseActivity;
import com.do1.minaim.parent.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库类的操作类
 * 
 */
public class DBManager2 {

	/**
	 * Supplied by the caller; this class neither opens nor closes it.
	 */
	private SQLiteDatabase db;
	private final String DRAFF = "TB_DRAFF";
	private final String SUGGEST = "TB_SUGGEST";

	public DBManager2(SQLiteDatabase db) {
		this.db = db;
	}
	
	/* 关于草稿 */
	public DraffVo findDraffByTargerId(String targetId){
		// If no row matches, an empty DraffVo is returned rather than null. If several rows match,
		// the loop leaves the last row's values.
		DraffVo data = new DraffVo();
		String sql = "select * from "+DRAFF+" where belongUser = ? and targetId = ? ";
		Cursor c = db.rawQuery(sql, new String[]{BaseActivity.uservo.userId,targetId});
		while(c.moveToNext()){
			data._id = c.getInt(c.getColumnIndex("_id"));
			data.belongUser = c.getString(c.getColumnIndex("belongUser"));
			data.targetId = c.getString(c.getColumnIndex("targetId"));
			data.content = c.getString(c.getColumnIndex("content"));
		}
		if(c!=null) c.close();
		return data;
	}
	
	/**
	 * Each target keeps at most one draft for the current user: the old row is deleted first, and
	 * a new one is inserted only when content is non-empty. Saving empty text therefore just
	 * clears the draft. Exceptions are logged and not rethrown.
	 */
	public void addDraff(DraffVo data){
		try{
			delDraffByTargetId(data.targetId);
			if(!AssertUtil.isEmpty(data.content)){
				// Overwritten with the current user so that the insert uses the same owner as the
				// delete above.
				data.belongUser = BaseActivity.uservo.userId;
				ContentValues cv = new ContentValues();
				cv.put("belongUser", data.belongUser);
				cv.put("targetId", data.targetId);
				cv.put("content", data.content);
				db.insert(DRAFF, null, cv);
			}
		} catch(Exception ex){
			Log.e("DBManager2-addDraff",ex.getMessage());
		}
	}
	
	/**
	 * Deletes only rows owned by the current user, so another user's draft for the same target is
	 * kept.
	 */
	public void delDraffByTargetId(String targetId){
		db.delete(DRAFF, "belongUser = ? and targetId = ? ", new String[]{BaseActivity.uservo.userId,targetId});
	}
	
	/* 关于验证 */
	public boolean addSuggest(SuggestVo data){
		try{
			// Returns false without writing for an empty mobile or one already stored, so
			// duplicates by mobile are not added. Otherwise the method returns true.
			if(AssertUtil.isEmpty(data.mobile)) return false;
			if(isInSuggest(data.mobile)) return false;
			
			ContentValues cv = new ContentValues();
			cv.put("mobile", data.mobile);
			cv.put("status", data.status);
			cv.put("showUserId", data.showUserId);
			cv.put("showPersonName", data.showPersonName);
			cv.put("userMsg", data.userMsg);
			cv.put("agree", data.agree);
			cv.put("type", data.type);
			db.insert(SUGGEST, null, cv);

		}catch (Exception e) {
			Log.e("DBManager2-addSuggest", e.getMessage());
		}
		return true;
	}
	
	/**
	 * Unlike addSuggest, this replaces any existing row with the same mobile. An empty mobile ends
	 * up only deleting matching rows.
	 */
	public void addSuggestByDel(SuggestVo data){
		try{
			delSuggestByMobile(data.mobile);
			
			if(!AssertUtil.isEmpty(data.mobile)){
				ContentValues cv = new ContentValues();
				cv.put("mobile", data.mobile);
				cv.put("status", data.status);
				cv.put("showUserId", data.showUserId);
				cv.put("showPersonName", data.showPersonName);
				cv.put("userMsg", data.userMsg);
				cv.put("agree", data.agree);
				cv.put("type", data.type);
				db.insert(SUGGEST, null, cv);
			}
		}catch (Exception e) {
			Log.e("DBManager2-addSuggest", e.getMessage());
		}
	}
	
	public void delSuggestByMobile(String mobile){
		db.delete(SUGGEST, " mobile = ? ", new String[]{mobile});
	}
	
	public boolean isInSuggest(String mobile){
		// a null mobile never matches a stored row
		if(mobile == null) return false;
		String sql = "select * from "+SUGGEST+" where mobile = ? ";
		Cursor c = db.rawQuery(sql, new String[]{mobile});
				
		// All matching rows are read into this one object, so only the last row's values remain.
		SuggestVo data = new SuggestVo();
		while(c.moveToNext()){
			data._id = c.getInt(c.getColumnIndex("_id"));
			data.mobile = c.getString(c.getColumnIndex("mobile"));
			data.status = c.getString(c.getColumnIndex("status"));
			data.showUserId = c.getString(c.getColumnIndex("showUserId"));
			data.showPersonName = c.getString(c.getColumnIndex("showPersonName"));
			data.type = c.getString(c.getColumnIndex("type"));
			data.agree = c.getString(c.getColumnIndex("agree"));
			data.userMsg = c.getString(c.getColumnIndex("userMsg"));
		}
		if(c!=null)
			c.close();
		// Presence is judged by whether a mobile value was read, so a matching row with an empty
		// mobile column still counts as absent.
		return !AssertUtil.isEmpty(data.mobile);
	}
	
	/**
	 * Removes every suggest row, whatever its status or mobile.
	 */
	public void delSuggest(){
		db.delete(SUGGEST, null, null);
	}
	
	public void updateSuggestStatus(String status,String mobileOrId){
		try{
			ContentValues values = new ContentValues();
			values.put("status", status);
			// The same value is tested against both columns, so it updates rows where it is either
			// the mobile or the showUserId.
			db.update(SUGGEST, values, "mobile=? or showUserId=?", new String[]{mobileOrId,mobileOrId});
		}catch (Exception e) {
			Log.e("DBManager-updateSuggestStatus", e.getMessage());
		}
	}
	
	public List<SuggestVo> querySuggest(int status){
		List<SuggestVo> list = new ArrayList<SuggestVo>();
		String sql = "select * from "+SUGGEST;
		
		// A status of zero or less returns all rows. For example, status 2 gives "select * from
		// TB_SUGGEST where status = 2".
		if(status>0) sql += " where status = "+status;
		
		Cursor c = db.rawQuery(sql, null);
		
		while(c.moveToNext()){
			SuggestVo data = new SuggestVo();
			data._id = c.getInt(c.getColumnIndex("_id"));
			data.mobile = c.getString(c.getColumnIndex("mobile"));
			data.status = c.getString(c.getColumnIndex("status"));
			data.showUserId = c.getString(c.getColumnIndex("showUserId"));
			data.showPersonName = c.getString(c.getColumnIndex("showPersonName"));
			data.type = c.getString(c.getColumnIndex("type"));
			data.agree = c.getString(c.getColumnIndex("agree"));
			data.userMsg = c.getString(c.getColumnIndex("userMsg"));
			list.add(data);
		}
		if(c!=null)
			c.close();
		return list;
	}
	
	/**
	 * Runs the same query as querySuggest, but returns each row as a map keyed by column name,
	 * with _id as an Integer and the other fields as Strings.
	 */
	public List<Map<String, Object>> querySuggestMap(int status){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String sql = "select * from "+SUGGEST;
		
		if(status>0) sql += " where status = "+status;
		
		Cursor c = db.rawQuery(sql, null);
		
		while(c.moveToNext()){
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("_id", c.getInt(c.getColumnIndex("_id")));
			data.put("mobile", c.getString(c.getColumnIndex("mobile")));
			data.put("status", c.getString(c.getColumnIndex("status")));
			data.put("showUserId", c.getString(c.getColumnIndex("showUserId")));
			data.put("showPersonName", c.getString(c.getColumnIndex("showPersonName")));
			data.put("type", c.getString(c.getColumnIndex("type")));
			data.put("agree", c.getString(c.getColumnIndex("agree")));
			data.put("userMsg", c.getString(c.getColumnIndex("userMsg")));
			list.add(data);
		}
		if(c!=null)
			c.close();
		return list;
	}
}
