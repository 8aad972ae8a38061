package cn.com.do1.dqdp.android.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * 测试用的通讯录Provider(com.android.contacts)：raw_contacts和data存在内存SQLite中，
 * contacts、data、data/phones、data/emails按ContactsContract的列名查询(每个raw contact即一个联系人)
 */
public class FakeContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts(_id integer primary key autoincrement, account_type text, account_name text)");
		db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " data1 text, data2 text, data4 text)");
		String name = "(select n.data1 from data n where n.raw_contact_id=%s and n.mimetype='" + StructuredName.CONTENT_ITEM_TYPE + "')";
		db.execSQL("create view data_v as select d.*, d.raw_contact_id as contact_id, " + String.format(name, "d.raw_contact_id")
				+ " as display_name from data d");
		db.execSQL("create view contacts as select r._id, " + String.format(name, "r._id")
				+ " as display_name, 1 as has_phone_number from raw_contacts r");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String path = uri.getPath().substring(1);
		String mime = path.equals("data/phones") ? Phone.CONTENT_ITEM_TYPE : path.equals("data/emails") ? Email.CONTENT_ITEM_TYPE : null;
		if (mime != null)
			selection = "mimetype='" + mime + "'" + (selection == null ? "" : " and (" + selection + ")");
		return db.query(path.equals("contacts") ? "contacts" : "data_v", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPath().substring(1), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("data", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
