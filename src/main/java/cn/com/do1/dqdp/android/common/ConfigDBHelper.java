/*
 * Stores text settings as name/value rows, keyed per app name, in a SQLite table, and reads them
 * back as numbers. Each access method first opens the writable database lazily into a static field
 * that all instances share. It then inserts, updates or queries by config name and app name.
 */
package cn.com.do1.dqdp.android.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ConfigDBHelper extends DBHelper {

	private static final String DATABASE_TABLE = "TB_DQDP_CONFIG";
	private static final int version = 2;
	
	// database create
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
		+"_id integer primary key autoincrement, "
		+"config_name text not null, "
		+"config_value text not null, "
		+"app_name text not null);";
	

	// query config
	private static final String queryCfgSQL = "select config_value from " + DATABASE_TABLE + " where config_name=? and app_name=?";

	private static SQLiteDatabase db;


	public ConfigDBHelper(Context ctx) {
		super(ctx, DATABASE_TABLE, null, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading the schema version discards all stored rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}


	public ConfigDBHelper open() throws SQLException {
		db = this.getWritableDatabase();
		return this;
	}


	public long addConfig(String appName, String name, String value) {
		if (db == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("app_name", appName);
		initialValues.put("config_name", name);
		initialValues.put("config_value", value);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public long updateConfig(String appName, String name, String value){
		if (db == null) {
			open();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("config_value", value);

		// Returns the number of rows changed; zero means no row matched, and no row is inserted in
		// that case.
		return db.update(DATABASE_TABLE, initialValues, " config_name=? and app_name=?", new String[]{name, appName});
	}

	public int getIntValue(String appName, String configName) {
		int rtnVal = 0;

		if (db == null) {
			open();
		}

		Cursor cur = db.rawQuery(ConfigDBHelper.queryCfgSQL, new String []{ configName, appName });
		// With no match the default 0 is returned, and with several matching rows only the first
		// is read. A non-numeric stored value makes parseInt throw NumberFormatException.
		if (cur.getCount() != 0) {
			cur.moveToFirst();
			rtnVal = Integer.parseInt(cur.getString(0));
		}

		return rtnVal;
	}

	public long getLongValue(String appName, String configName) {
		long rtnVal = 0;

		if (db == null) {
			open();
		}

		Cursor cur = db.rawQuery(ConfigDBHelper.queryCfgSQL, new String []{ configName, appName });
		if (cur.getCount() != 0) {
			cur.moveToFirst();
			// Same rules as getIntValue: 0 when nothing matches, and Long.parseLong throws on
			// non-numeric text.
			rtnVal = Long.parseLong(cur.getString(0));
		}

		return rtnVal;
	}

}
