/*
 * Builds and migrates the app's local SQLite database, minaim.db, which holds chat messages, the
 * conversation list, contacts, the department tree and group caches. SQLiteOpenHelper calls
 * onCreate for a fresh install, which creates every table at the version-14 layout. For an older
 * stored version it calls onUpgrade. That method first re-runs onCreate, then applies the numbered
 * onUpgradeN steps in ascending order, each one bringing the schema from version N-1 to N.
 * onUpgrade2 also resets import counters held in Constants.sharedProxy, so that store must be
 * ready before the database is first opened.
 */
package com.do1.minaim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ShareType;
import com.do1.minaim.parent.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * The file name under the app's database directory; changing it opens a new, empty database
	 * and leaves the old file in place.
	 */
	private static final String DATABASE_NAME = "minaim.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate or
	 * onUpgrade. Raising it means adding a matching step to the onUpgrade chain and the same
	 * change to onCreate.
	 */
	private static final int DATABASE_VERSION = 14;
 
	public DBHelper(Context context) {
		// The null cursor factory gives default cursors. The file is opened or created only when a
		// readable or writable database is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Returns the same constant passed to the superclass, not the version read from an opened
	 * file.
	 */
	public int getDataBaseVerson(){
		return DATABASE_VERSION;
	}

	// 当数据库被创建时候执行
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("===================onCreate=============");
		/**********************以下是聊天持久化脚本*************************************/
		String chat_table = "CREATE TABLE IF NOT EXISTS minaim_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT, belongUser VARCHAR(100),"
				+ "cmdId VARCHAR(100),chatId VARCHAR(100),userId VARCHAR(100),userName VARCHAR(150),"
				+ "isMyself VARCHAR(100),isRead VARCHAR(10),isSendOK VARCHAR(10),messageType VARCHAR(10),message VARCHAR(5000),"
				+ "targetId VARCHAR(200),createTime VARCHAR(100),isComplete VARCHAR(1),"
				+ "other1 VARCHAR(100),other2 VARCHAR(100),contentType VARCHAR(100),tipTime VARCHAR(100),taskId VARCHAR(100),msgId VARCHAR(100))";
		
		// SQLite does not enforce VARCHAR lengths, so these sizes only document intent. Values
		// such as flags and order fields are stored as text.
		String persion_table = "CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId VARCHAR(100),"
				+ "nodeId VARCHAR(100),personName VARCHAR(100),mobile VARCHAR(100),shortNo VARCHAR(100),"
				+ "departName VARCHAR(100),orgId VARCHAR(100),postName VARCHAR(100),isGroup VARCHAR(100),"
				+ "pinyin VARCHAR(100),star VARCHAR(100),status VARCHAR(100),SHOWORDER VARCHAR(30),infoSecuLevel VARCHAR(30))";
		
		String index_cache_table = "CREATE TABLE IF NOT EXISTS index_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, belongUser VARCHAR(100),"
				+ "chatId VARCHAR(100),targetId VARCHAR(100),name VARCHAR(100),"
				+ "date VARCHAR(100),content VARCHAR(100),unread VARCHAR(100),"
				+ "isGroup VARCHAR(100),messagetype VARCHAR(100),isTop VARCHAR(100),isCanDel VARCHAR(100),backUp1 VARCHAR(100),backUp2 VARCHAR(100))";
		
		String close_ring_table = "CREATE TABLE IF NOT EXISTS close_ring(_id INTEGER PRIMARY KEY AUTOINCREMENT, targetId VARCHAR(100)," 
				+ "isRing VARCHAR(100),isShake VARCHAR(100))";
		
		String index_logo_table = "CREATE TABLE IF NOT EXISTS index_logo(_id INTEGER PRIMARY KEY AUTOINCREMENT, userId VARCHAR(100)," 
				+ "targetId VARCHAR(100))";
		/**********************以上是聊天持久化脚本*************************************/
		
		String TB_IM_NODE = "create table  IF NOT EXISTS TB_IM_NODE\n"+
			"(\n" +
			"   NODE_ID              varchar(36) not null,\n" +
			"   ORG_ID               varchar(36),\n" +
			"   NODE_NAME            varchar(60),\n" +
			"   LAYER                int,\n" +
			"   PARENT_ID            varchar(36),\n" +
			"   LEFTVALUE            int,\n" +
			"   RIGHTVALUE           int,\n" +
			"   IS_PARENT            varchar(1),\n" +
			"   PINYIN               varchar(240),\n" +
			"   SHOWORDER            VARCHAR(30),\n" +
			"   STARDEPT             INT,\n" +
			"   primary key (NODE_ID)\n"+
			");\n\n"+
			
			"create index IF NOT EXISTS Index_1 on TB_IM_NODE\n"+
			"(\n"+
			"   ORG_ID\n"+
			");\n\n"+
			
			"create index IF NOT EXISTS Index_2 on TB_IM_NODE\n"+
			"(\n"+
			"   PARENT_ID\n"+
			");";
		
		//人员与部门关联表
		String PERSON_NODE = "CREATE TABLE IF NOT EXISTS PERSON_NODE(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"   NODE_ID              varchar(36) not null,\n" +
				"   PERSON_ID            varchar(36),\n" +
				"   REF_ID            varchar(36))";
		//待办事项
		String PERSON_TASK = "CREATE TABLE IF NOT EXISTS PERSON_TASK(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"   TASK_ID              varchar(100))";
		/**********************以下是人员扩展信息*************************************/
		String TB_IM_PERSON_EXT = "CREATE TABLE IF NOT EXISTS TB_IM_PERSON_EXT(_id INTEGER PRIMARY KEY AUTOINCREMENT, PERSON_ID VARCHAR(100),"
				+ "EXT_CODE VARCHAR(100),EXT_VALUE VARCHAR(1000))";
		
		/**********************以上是人员扩展信息*************************************/
		
		/**********************以下是群组人员信息**************************************/
		String TB_GROUP_PERSON = "CREATE TABLE IF NOT EXISTS TB_GROUP_PERSON(_id INTEGER PRIMARY KEY AUTOINCREMENT, DEPT_NAME VARCHAR(100),EMAIL VARCHAR(100)," // 群组人员关联信息
				+ "MOBILE VARCHAR(100),PERSON_ID VARCHAR(100),PERSON_NAME VARCHAR(100),POSITION VARCHAR(100),SHORT_MOBILE VARCHAR(100),"
				+ "SHOW_ORDER VARCHAR(100),USER_ID VARCHAR(100),WORK_UNIT VARCHAR(100),GROUP_ID VARCHAR(100),PIN_YIN VARCHAR(100))";
		/**********************以上是群组人员信息**************************************/
		
		/**********************以下是群组缓存**************************************/
		String TB_GROUP_INFO_CACHE = "CREATE TABLE IF NOT EXISTS TB_GROUP_INFO_CACHE(_id INTEGER PRIMARY KEY AUTOINCREMENT, BIND_TARGET VARCHAR(100),BIND_TYPE VARCHAR(100)," // 群组缓存信息
				+ "CREATER VARCHAR(100),GROUP_HASH VARCHAR(100),GROUP_ID VARCHAR(100),GROUP_NAME VARCHAR(100),"
				+ "REMARK VARCHAR(100))";
		/**********************以上是群组缓存**************************************/
		/**********************以下是快捷信息**************************************/
		String TB_PUBLIC_CACHE = "CREATE TABLE IF NOT EXISTS TB_PUBLIC_CACHE(_id INTEGER PRIMARY KEY AUTOINCREMENT, targetId VARCHAR(100)," 
				+ "content VARCHAR(100))";
		/**********************以上是快捷信息**************************************/
		
		/**********************以下是草稿数据**************************************/
		String TB_DRAFF = "CREATE TABLE IF NOT EXISTS TB_DRAFF(_id INTEGER PRIMARY KEY AUTOINCREMENT, targetId VARCHAR(100)," 
				+ "belongUser VARCHAR(100),content VARCHAR(5000))";
		/**********************以上是草稿数据**************************************/
		
		/**********************以下是验证添加关注数据**************************************/
		String TB_SUGGEST = "CREATE TABLE IF NOT EXISTS TB_SUGGEST(_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile VARCHAR(100),"
				+ "status VARCHAR(100),showPersonName VARCHAR(100),userMsg VARCHAR(100),agree VARCHAR(100),"
				+ "type VARCHAR(100),showUserId VARCHAR(100))";
				
		/**********************以上是验证添加关注数据**************************************/
		db.execSQL(chat_table);
		// SQLiteOpenHelper wraps onCreate in a transaction. If any statement throws, nothing is
		// kept and no version is recorded, so creation runs again on the next open.
		db.execSQL(persion_table);
		db.execSQL(index_cache_table);
		db.execSQL(close_ring_table);
		db.execSQL(index_logo_table);
		
		// execSQL runs a single statement, so the table-plus-two-indexes script is split on
		// semicolons. Whitespace-only pieces are skipped.
		for (String sql : TB_IM_NODE.split(";")) if (sql.trim().length() > 0) db.execSQL(sql);
		db.execSQL(PERSON_NODE);
		db.execSQL(PERSON_TASK);
		
		db.execSQL(TB_IM_PERSON_EXT);
		db.execSQL(TB_GROUP_PERSON);
		db.execSQL(TB_GROUP_INFO_CACHE);
		
		db.execSQL(TB_PUBLIC_CACHE);
		db.execSQL(TB_DRAFF);
		db.execSQL(TB_SUGGEST);
	}

	// 当数据库版本更新时候执行
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Running onCreate first makes sure every table exists before the steps below delete from
		// it or alter it. Tables that already exist keep their columns because of IF NOT EXISTS.
		onCreate(db);
		
		System.out.println("=======================================onUpgrade===================================");
		 // Each check uses only oldVersion, so every missed step runs in order. For example,
		 // oldVersion 9 runs onCreate, then steps 10, 11, 12, 13 and 14, while oldVersion 13 runs
		 // only step 14.
		 if(oldVersion < 2){
			 onUpgrade2(db);
		 }
		 if(oldVersion < 3){
			 onUpgrade3( db);
		 }
		 if(oldVersion < 4){
			 onUpgrade4( db);
		 }
		 if(oldVersion < 5){
			 onUpgrade5( db);
		 }
		 if(oldVersion < 6){
			 onUpgrade6( db);
		 }
		 if(oldVersion < 7){
			 onUpgrade7( db);
		 }
		 if(oldVersion < 8){
			 onUpgrade8( db);
		 }
		 if(oldVersion < 9){
			 onUpgrade9( db);
		 }
		 if(oldVersion < 10){
			 onUpgrade10( db);
		 }
		 // Step 11 runs only for stored versions 8 to 10. Below 8, the TB_GROUP_PERSON definition
		 // used by onCreate and onUpgrade8 already includes PIN_YIN.
		 if(oldVersion >= 8 && oldVersion < 11){
			 onUpgrade11( db);
		 }
		 if(oldVersion < 12){
			 onUpgrade12( db);
		 }
		 if(oldVersion < 13){
			 onUpgrade13( db);
		 }
		 if(oldVersion < 14){
			 onUpgrade14( db);
		 }
	}
	
	/**
	 * Version 4 adds person.infoSecuLevel and index_cache.messagetype, then sets infoSecuLevel to
	 * 1 on every person row. Only rows present at upgrade time are affected; rows inserted later
	 * keep whatever the inserting code supplies.
	 */
	public void onUpgrade4(SQLiteDatabase db){
		String persion_table = "ALTER TABLE person ADD infoSecuLevel INTEGER";
		db.execSQL(persion_table);
		
		String index_cache_table = "ALTER TABLE index_cache ADD messagetype VARCHAR(30)";
		db.execSQL(index_cache_table);
		
		String update = "update person set infoSecuLevel=1 ";
		db.execSQL(update);
	}
	
	/**
	 * Version 2 drops minaim_chat, which discards all stored messages, and recreates it without
	 * contentType, tipTime, taskId and msgId. Because oldVersion below 2 is also below 5 and 13,
	 * steps 5 and 13 add those columns later in the same upgrade. The step also empties person and
	 * TB_IM_NODE and adds SHOWORDER and STARDEPT.
	 */
	public void onUpgrade2(SQLiteDatabase db)	{
		String chat_table = "DROP TABLE IF EXISTS minaim_chat";
		db.execSQL(chat_table);
		chat_table = "CREATE TABLE IF NOT EXISTS minaim_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT, belongUser VARCHAR(100),"
				+ "cmdId VARCHAR(100),chatId VARCHAR(100),userId VARCHAR(100),userName VARCHAR(150),"
				+ "isMyself VARCHAR(100),isRead VARCHAR(10),isSendOK VARCHAR(10),messageType VARCHAR(10),message VARCHAR(5000),"
				+ "targetId VARCHAR(200),createTime VARCHAR(100),isComplete VARCHAR(1),"
				+ "other1 VARCHAR(100),other2 VARCHAR(100))";
		db.execSQL(chat_table);
		String PERSON_NODE = "CREATE TABLE IF NOT EXISTS PERSON_NODE(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"   NODE_ID              varchar(36) not null,\n" +
				"   PERSON_ID            varchar(36),\n" +
				"   REF_ID            varchar(36))";
		db.execSQL(PERSON_NODE);
		
		// Clears the contact rows so they are imported again from scratch, in step with the
		// counters reset below.
		String person = "DELETE  FROM person ";
		db.execSQL(person);
		
		String persion = "DELETE  FROM TB_IM_NODE ";
		db.execSQL(persion);
		
		String TB_IM_NODE = "ALTER TABLE TB_IM_NODE ADD SHOWORDER VARCHAR(30)";
		db.execSQL(TB_IM_NODE);
				
		String TB_IM_NODE2 = "ALTER TABLE TB_IM_NODE ADD STARDEPT VARCHAR(30)";
		db.execSQL(TB_IM_NODE2);
		
		String person1 = "ALTER TABLE person ADD SHOWORDER VARCHAR(30)";
		db.execSQL(person1);
		
		// Resets the contact and department import bookkeeping: counts and progress go to 0, the
		// current page to -1 and both statuses to "0". commit writes them as one batch after the
		// table contents were deleted above.
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_MAX, 0);
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_PROPCESS, 0);
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_CURRENTPAGE, -1);
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_MAXPAGE, 0);
		
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_NODE_PROPCESS, 0);
		Constants.sharedProxy.putInt(ShareType.IMPORT_PERSON_NODE_MAX, 0);
		Constants.sharedProxy.putString(ShareType.IMPORT_PERSON_STATUS, "0");
		Constants.sharedProxy.putString(ShareType.IMPORT_TB_IM_NODE_STATUS, "0");
		Constants.sharedProxy.commit();
	}
	
	/**
	 * Version 3 indexes person.userId to speed lookups by that column. IF NOT EXISTS makes
	 * repeating it harmless.
	 */
	public void onUpgrade3(SQLiteDatabase db){
		
		String person = "CREATE INDEX IF NOT EXISTS IX_USER_ID ON person(userId)";
		db.execSQL(person);
	}
	
	/**
	 * Version 5 adds three chat columns and creates PERSON_TASK if missing. After onCreate has
	 * run, the CREATE finds the table already present and does nothing.
	 */
	public void onUpgrade5(SQLiteDatabase db){
		System.out.println("-----onUpgrade5------");
		String minaim_chat = "ALTER TABLE minaim_chat ADD contentType VARCHAR(10)";
		db.execSQL(minaim_chat);
		
		String minaim_chat1 = "ALTER TABLE minaim_chat ADD tipTime VARCHAR(100)";
		db.execSQL(minaim_chat1);
		
		String minaim_chat2 = "ALTER TABLE minaim_chat ADD taskId VARCHAR(100)";
		db.execSQL(minaim_chat2);
		
		String PERSON_TASK = "CREATE TABLE IF NOT EXISTS PERSON_TASK(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"   TASK_ID              varchar(100))";
		db.execSQL(PERSON_TASK);
	}
	
	/**
	 * Version 6 adds the pinning, deletability and two spare columns to the conversation list
	 * table index_cache.
	 */
	public void onUpgrade6(SQLiteDatabase db){
		System.out.println("-----onUpgrade6------");
		String minaim_chat = "ALTER TABLE index_cache ADD isTop VARCHAR(100)";
		db.execSQL(minaim_chat);
		
		String minaim_chat1 = "ALTER TABLE index_cache ADD isCanDel VARCHAR(100)";
		db.execSQL(minaim_chat1);
		
		String minaim_chat2 = "ALTER TABLE index_cache ADD backUp1 VARCHAR(100)";
		db.execSQL(minaim_chat2);
		
		String minaim_chat3 = "ALTER TABLE index_cache ADD backUp2 VARCHAR(100)";
		db.execSQL(minaim_chat3);
	}
	
	/**
	 * Because onUpgrade runs onCreate first, this table already exists when the step runs and IF
	 * NOT EXISTS leaves it unchanged. The definition matches onCreate's.
	 */
	public void onUpgrade7(SQLiteDatabase db){
		System.out.println("-----onUpgrade7------");
		String TB_IM_PERSON_EXT = "CREATE TABLE IF NOT EXISTS TB_IM_PERSON_EXT(_id INTEGER PRIMARY KEY AUTOINCREMENT, PERSON_ID VARCHAR(100),"
				+ "EXT_CODE VARCHAR(100),EXT_VALUE VARCHAR(1000))";
		db.execSQL(TB_IM_PERSON_EXT);
	}
	
	/**
	 * Same definition as onCreate's TB_GROUP_PERSON, including PIN_YIN; it is a no-op when the
	 * table already exists.
	 */
	public void onUpgrade8(SQLiteDatabase db){
		System.out.println("-----onUpgrade8------");
		String TB_GROUP_PERSON = "CREATE TABLE IF NOT EXISTS TB_GROUP_PERSON(_id INTEGER PRIMARY KEY AUTOINCREMENT, DEPT_NAME VARCHAR(100),EMAIL VARCHAR(100)," // 群组人员关联信息
				+ "MOBILE VARCHAR(100),PERSON_ID VARCHAR(100),PERSON_NAME VARCHAR(100),POSITION VARCHAR(100),SHORT_MOBILE VARCHAR(100),"
				+ "SHOW_ORDER VARCHAR(100),USER_ID VARCHAR(100),WORK_UNIT VARCHAR(100),GROUP_ID VARCHAR(100),PIN_YIN VARCHAR(100))";
		db.execSQL(TB_GROUP_PERSON);
	}
	
	/**
	 * Creates the group cache table if missing, with the same columns as onCreate.
	 */
	public void onUpgrade9(SQLiteDatabase db){
		System.out.println("-----onUpgrade9------");
		String TB_GROUP_INFO_CACHE = "CREATE TABLE IF NOT EXISTS TB_GROUP_INFO_CACHE(_id INTEGER PRIMARY KEY AUTOINCREMENT, BIND_TARGET VARCHAR(100),BIND_TYPE VARCHAR(100)," // 群组缓存信息
				+ "CREATER VARCHAR(100),GROUP_HASH VARCHAR(100),GROUP_ID VARCHAR(100),GROUP_NAME VARCHAR(100),"
				+ "REMARK VARCHAR(100))";
		db.execSQL(TB_GROUP_INFO_CACHE);
	}
	
	/**
	 * Creates the quick-message table if missing, with the same columns as onCreate.
	 */
	public void onUpgrade10(SQLiteDatabase db){
		System.out.println("-----onUpgrade10------");
		String TB_PUBLIC_CACHE = "CREATE TABLE IF NOT EXISTS TB_PUBLIC_CACHE(_id INTEGER PRIMARY KEY AUTOINCREMENT, targetId VARCHAR(100)," 
				+ "content VARCHAR(100))";
		db.execSQL(TB_PUBLIC_CACHE);
	}
	
	/**
	 * Adds PIN_YIN to a TB_GROUP_PERSON that existed without it. The version guard in onUpgrade
	 * limits this to stored versions 8 to 10.
	 */
	public void onUpgrade11(SQLiteDatabase db){
		System.out.println("-----onUpgrade11------");
		String minaim_chat2 = "ALTER TABLE TB_GROUP_PERSON ADD PIN_YIN VARCHAR(100)";
		db.execSQL(minaim_chat2);
	}
	
	/**
	 * Creates the draft table if missing. content allows 5000 characters, matching the chat
	 * message column.
	 */
	public void onUpgrade12(SQLiteDatabase db){
		System.out.println("-----onUpgrade12------");
		String TB_DRAFF = "CREATE TABLE IF NOT EXISTS TB_DRAFF(_id INTEGER PRIMARY KEY AUTOINCREMENT, targetId VARCHAR(100)," 
				+ "belongUser VARCHAR(100),content VARCHAR(5000))";
		db.execSQL(TB_DRAFF);
	}
	
	/**
	 * Version 13 adds msgId to minaim_chat. onCreate's chat table already includes it for fresh
	 * installs.
	 */
	public void onUpgrade13(SQLiteDatabase db){
		System.out.println("-----onUpgrade13------");
		String sql = "ALTER TABLE minaim_chat ADD msgId VARCHAR(100)";
		db.execSQL(sql);
	}
	
	/**
	 * Version 14, the current DATABASE_VERSION, creates TB_SUGGEST if missing. A version-15 step
	 * would follow this pattern and be called from onUpgrade under oldVersion < 15.
	 */
	public void onUpgrade14(SQLiteDatabase db){
		System.out.println("-----onUpgrade14------");
		String TB_SUGGEST = "CREATE TABLE IF NOT EXISTS TB_SUGGEST(_id INTEGER PRIMARY KEY AUTOINCREMENT, mobile VARCHAR(100),"
				+ "status VARCHAR(100),showPersonName VARCHAR(100),userMsg VARCHAR(100),agree VARCHAR(100),"
				+ "type VARCHAR(100),showUserId VARCHAR(100))";
		db.execSQL(TB_SUGGEST);
	}
}
