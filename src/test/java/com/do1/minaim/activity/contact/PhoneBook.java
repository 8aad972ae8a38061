package com.do1.minaim.activity.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider (com.android.contacts), which Robolectric lacks: raw contacts and their data rows
 * (name, phones, email, organisation) in an in-memory SQLite database, for the app's ContactUtil.
 */
public class PhoneBook extends ContentProvider {
	public static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	public static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	public static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	public static final String ORG = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
	SQLiteDatabase db;

	/** registers an empty phone book for this test */
	public static PhoneBook install() {
		return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw (_id integer primary key autoincrement, account_type text, account_name text)");
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " data1 text, data2 text, data3 text, data4 text)");
		db.execSQL("create view v as select d.*, d.raw_contact_id as contact_id, (select n.data1 from data n"
				+ " where n.raw_contact_id = d.raw_contact_id and n.mimetype = '" + NAME + "') as display_name from data d");
		return true;
	}

	/** a contact as a user keeps it: name, mobile, email, company and title */
	public long add(String name, String mobile, String email, String company, String title) {
		long raw = db.insert("raw", "account_type", new ContentValues());
		row(raw, NAME, name, null, null);
		row(raw, PHONE, mobile, "2", null);
		row(raw, EMAIL, email, null, null);
		row(raw, ORG, company, null, title);
		return raw;
	}

	private void row(long raw, String mimetype, String data1, String data2, String data4) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", raw);
		v.put("mimetype", mimetype);
		v.put("data1", data1);
		v.put("data2", data2);
		v.put("data4", data4);
		db.insert("data", null, v);
	}

	/** the value of a contact's data row of that kind (the first), by the contact's name; null if none */
	public String get(String name, String mimetype, String column) {
		Cursor c = db.rawQuery("select " + column + " from v where display_name = ? and mimetype = ?", new String[] { name, mimetype });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** the number of contacts */
	public int count() {
		Cursor c = db.rawQuery("select count(*) from raw", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/contacts")) {
			return db.rawQuery("select raw_contact_id as _id, data1 as display_name, 1 as has_phone_number from data where mimetype = ?",
					new String[] { NAME });
		}
		String kind = path.equals("/data/phones") ? PHONE : path.equals("/data/emails") ? EMAIL : null;
		String where = kind == null ? selection : "mimetype = '" + kind + "'" + (selection == null ? "" : " and (" + selection + ")");
		return db.query("v", projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getPath().equals("/raw_contacts") ? "raw" : "data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("data", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("data", selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
