/*
 * Creates, reads and reconciles device contacts through the Android contacts provider, using
 * ContactInfo as the in-memory form. queryContactAll builds one ContactInfo per aggregate contact
 * and then attaches phone, email and organization rows by contact id. The number and name lookups
 * first gather raw contact ids and then rebuild each one with queryContactsById. Writes go two
 * ways: as batched ContentProviderOperation lists (addLocalContact, updateLocalContact,
 * batchInsertContact, batchUpdateContact), or as per-row update and insert calls in
 * upateContactByRawID. batchUpdateAndAddContact compares incoming contacts against a full snapshot
 * on a background thread, fills the shared updateList and reports back through a Handler.
 */
package cn.com.do1.dqdp.android.common;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import cn.com.do1.common.util.AssertUtil;
import cn.com.do1.common.util.reflation.ConvertUtil;
import cn.com.do1.dqdp.android.common.ContactInfo.EmailInfo;
import cn.com.do1.dqdp.android.common.ContactInfo.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人工具类
 */
public class ContactUtil {

	/**
	 * Taken from the context in the constructor; every query, update, insert and applyBatch in
	 * this class goes through it.
	 */
	private ContentResolver resolver;

	// 查询的mimetype字段条件
	private static final String MIMETYPE_STRING_PHONE = "vnd.android.cursor.item/phone_v2";
	/**
	 * Compared with the Data.MIMETYPE of each row in queryContactsById and upateContactByRawID,
	 * and written as the mimetype when upateContactByRawID inserts a missing row.
	 */
	private static final String MIMETYPE_STRING_NAME = "vnd.android.cursor.item/name";
	private static final String MIMETYPE_STRING_EMAIL = "vnd.android.cursor.item/email_v2";
	
	
	
	// 需要查询的数据字段
	private static final String COLUMN_NUMBER = "data1";
	/**
	 * data2 holds the phone type. In the platform's Phone type codes, 2 is mobile and 1 is home;
	 * this class stores the first list number as type "2" and the short mobile as type "1".
	 */
	private static final String COLUMN_NUMBER_TYPE = "data2";
	/**
	 * Name, number and email all live in data1; the row's mimetype decides which one it is.
	 */
	private static final String COLUMN_NAME = "data1";
	private static final String COLUMN_EMAIL = "data1";
	private static final String COLUMN_EMAIL_TYPE = "data2";
	
	/**
	 * Filled by the worker threads of batchUpdateAndAddContact and cleared at the start of each
	 * run; the batch insert methods also pass it as the obj of their final Handler message.
	 */
	public List<ContactInfo> updateList = new ArrayList<ContactInfo>();

	/**
	 * The next three names are the keys used in the ContentValues that upateContactByRawID inserts
	 * for missing rows.
	 */
	private static final String COLUMN_CONTACT_ID = "contact_id";

	private static final String COLUMN_RAW_CONTACT_ID = "raw_contact_id";

	private static final String COLUMN_MIMETYPE = "mimetype";
	
	
	

	/**
	 * Static, so one lock is shared by every instance; it guards only the increments of the
	 * per-run finished-thread counter.
	 */
	private static final Object lockObj = new Object();

	/**
	 * Set to true when batchUpdateAndAddContact starts its worker and back to false just before
	 * the result message is sent; while it is true, further calls return at once.
	 */
	public boolean running = false;

	public ContactUtil(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 更新联系人
	 * 
	 * @param values
	 * @param id
	 * @return
	 */
	public int updateContact(ContentValues values, String id) {
		// The selection column is "_id" applied to the Data table, so id must be a Data row id;
		// upateContactByRawID passes Data._ID. The return value is the number of rows changed.
		return resolver.update(Data.CONTENT_URI, values, Contacts._ID + "=?",
				new String[] { id });
	}

	/**
	 * 添加本地联系人
	 * 
	 * @param contactInfo
	 * @return
	 */
	public boolean addLocalContact(ContactInfo contactInfo) {
		// Returns true only when a non-null contact's batch was applied without throwing; any
		// exception is printed and yields false.
		boolean flag = false;
		try {
			if (contactInfo != null) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				// Passing 0 as the back-reference index is correct here because the raw-contact
				// insert is the first operation in this fresh list.
				addLocalContact(contactInfo, operations, 0);
				resolver.applyBatch(ContactsContract.AUTHORITY, operations);
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 添加联系人
	 * 
	 * @param contactInfo
	 * @param operations
	 */
	public void addLocalContact(ContactInfo contactInfo,
			ArrayList<ContentProviderOperation> operations, int rowIndex) {

		// For a non-null contact this appends exactly six operations: a raw-contact insert at
		// position rowIndex, then five Data inserts that back-reference it. rowIndex must
		// therefore be the raw insert's index in the final list, which is why batchInsertContact
		// steps it by 6 per contact. Null account type and name create a device-local raw contact,
		// and yield-allowed lets the provider yield between contacts in a long batch.
		if (contactInfo != null) {
			operations.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, null)
												  .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.withYieldAllowed(true).build());

			operations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							rowIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							contactInfo.getName()).build());

			// Only the first phone entry is written; a null list still produces a type "2" row,
			// holding an empty number.
			String telNum = "";
			if (contactInfo.getPhoneList() != null
					&& contactInfo.getPhoneList().get(0) != null) {
				telNum = contactInfo.getPhoneList().get(0).number;
			}

			operations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							rowIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							telNum)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							"2")
					.build());

			// The short mobile always gets its own type "1" phone row, even when getShortMobile
			// has no value.
			operations
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									contactInfo.getShortMobile())
							.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									"1")
							.build());

			// As with the phone, only the first email is used, and no email type is set on the
			// row.
			String email = "";
			if (contactInfo.getEmail() != null
					&& contactInfo.getEmail().get(0) != null) {
				email = contactInfo.getEmail().get(0).email;
			}

			operations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							rowIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA,
							email)
					.build());

			// 工作单位， 职位
			operations
					.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									rowIndex)
							.withValue(
									ContactsContract.Contacts.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.Organization.COMPANY,
									contactInfo.getDeptName())
							.withValue(
									ContactsContract.CommonDataKinds.Organization.TITLE,
							contactInfo.getPosition()).build());
		}
	}

	/**
	 * Builds update operations keyed by the raw contact id from getRowId plus the mimetype (and
	 * the phone type where it applies). An update whose selection matches no row changes nothing,
	 * so data kinds the raw contact lacks are not created here. Name, short mobile and
	 * organization updates are always queued; phone and email updates are queued only when the
	 * first entry is present.
	 */
	public void updateLocalContact(ContactInfo contactInfo,
			ArrayList<ContentProviderOperation> operations) {

		if (contactInfo != null) {
			// getRowId is the raw id that queryContactAll or queryContactsById stored; with
			// queryContactAll this is the raw id of the last row seen for that contact.
			int rowId = contactInfo.getRowId();
			operations
					.add(ContentProviderOperation
							.newUpdate(Data.CONTENT_URI)
							.withSelection(
									RawContacts.Data.RAW_CONTACT_ID
											+ "=? AND "
											+ ContactsContract.Data.MIMETYPE
											+ " = ?",
									new String[] {
											String.valueOf(rowId),
											ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
							.withValue(
									ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
									contactInfo.getName()).build());

			// Targets only the phone row of type 2, the row that addLocalContact writes for the
			// first list number.
			if (contactInfo.getPhoneList() != null
					&& contactInfo.getPhoneList().get(0) != null) {

				operations
						.add(ContentProviderOperation
								.newUpdate(Data.CONTENT_URI)
								.withSelection(
										RawContacts.Data.RAW_CONTACT_ID
												+ "=? AND "
												+ ContactsContract.Data.MIMETYPE
												+ " = ? AND "
												+ ContactsContract.CommonDataKinds.Phone.TYPE
												+ "=?",
										new String[] {
												String.valueOf(rowId),
												ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
												String.valueOf(2) })
								.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										contactInfo.getPhoneList().get(0).number)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.TYPE,
										"2")
								.build());
			}

			// Targets the type 1 row that holds the short mobile.
			operations
					.add(ContentProviderOperation
							.newUpdate(Data.CONTENT_URI)
							.withSelection(
									RawContacts.Data.RAW_CONTACT_ID
											+ "=? AND "
											+ ContactsContract.Data.MIMETYPE
											+ " = ? AND "
											+ ContactsContract.CommonDataKinds.Phone.TYPE
											+ "=?",
									new String[] {
											String.valueOf(rowId),
											ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
											String.valueOf(1) })
							.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									contactInfo.getShortMobile())
							.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									"1")
							.build());

			// addLocalContact inserts email rows with no type, so the "IS NULL" branch is what
			// lets this update match rows this class created; typed rows only match when their
			// type is 1.
			if (contactInfo.getEmail() != null
					&& contactInfo.getEmail().get(0) != null) {
				operations
						.add(ContentProviderOperation
								.newUpdate(Data.CONTENT_URI)
								.withSelection(
										RawContacts.Data.RAW_CONTACT_ID
												+ "=? AND "
												+ ContactsContract.Data.MIMETYPE
												+ " = ? AND "
												+ "(" + ContactsContract.CommonDataKinds.Email.TYPE
												+ "=? OR " + ContactsContract.CommonDataKinds.Email.TYPE
												+ " IS NULL)",
										new String[] {
												String.valueOf(rowId),
												ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
												String.valueOf(1) })
								.withValue(
										ContactsContract.CommonDataKinds.Email.DATA,
										contactInfo.getEmail().get(0).email)
								.build());
			}

			// 工作单位， 职位
			operations.add(ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI)
				    .withSelection(
							RawContacts.Data.RAW_CONTACT_ID
									+ "=? AND "
									+ ContactsContract.Data.MIMETYPE
									+ " = ?",
							new String[] {
									String.valueOf(rowId),
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
					.withValue(
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							contactInfo.getDeptName())
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							contactInfo.getPosition()).build());
		}
	}

	/**
	 * 查询所有联系人
	 * 
	 * @return
	 */
	public List<ContactInfo> queryContactAll() {
		// cm maps a contact id to its ContactInfo so the later phone, email and organization
		// passes can attach their rows. contactList keeps the order of the Contacts cursor.
		Map<String, ContactInfo> cm = new HashMap<String, ContactInfo>();
		List<ContactInfo> contactList = new ArrayList<ContactInfo>();
		Cursor cursor = null;
		Cursor pCur = null;
		ContactInfo ct;
		cursor = resolver.query(Contacts.CONTENT_URI, new String[] {
				Contacts._ID, Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ct = new ContactInfo();
				ct.setId(cursor.getString(cursor.getColumnIndex(Contacts._ID)));
				ct.setName(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));
				contactList.add(ct);
				cm.put(ct.getId(), ct);
			}
		}

		if (cursor != null) cursor.close();

		// Phone pass: rows whose contact_id was not in the first query are skipped.
		pCur = resolver.query(Phone.CONTENT_URI, null, null, null, null);
		if (pCur != null && pCur.getCount() > 0) {
			while (pCur.moveToNext()) {
				ct = cm.get(pCur.getString(pCur
						.getColumnIndex(Data.CONTACT_ID)));
				if (ct == null) {
					continue;
				}

				// Overwritten on every matching row in all three passes. A contact with several
				// raw contacts ends up with the raw id of the last row seen, and that id is what
				// updateLocalContact later targets.
				ct.setRowId(pCur.getInt(pCur
						.getColumnIndex(Data.RAW_CONTACT_ID)));

				// setPhoneList is called only when the contact had no list, so the new list is
				// stored once and later rows append to it.
				List<PhoneInfo> list = null;
				if (ct.getPhoneList() == null) {
					list = new ArrayList<ContactInfo.PhoneInfo>();
				} else {
					list = ct.getPhoneList();
				}
				PhoneInfo phone = new PhoneInfo();
				phone.number = pCur.getString(pCur.getColumnIndex(COLUMN_NUMBER));
				// Skips blank numbers. Because this happens before setPhoneList, a contact whose
				// only numbers are blank keeps a null phone list.
				if (AssertUtil.isEmpty(phone.number)) {
					continue;
				}
				phone.type = ConvertUtil.getInt(pCur.getString(pCur
						.getColumnIndex(COLUMN_NUMBER_TYPE)));
				list.add(phone);
				if (ct.getPhoneList() == null) {
					ct.setPhoneList(list);
				}
			}
		}
		if (pCur != null) pCur.close();

		// Email pass: works the same way but has no blank check, so empty addresses are kept.
		pCur = resolver.query(Email.CONTENT_URI, null, null, null, null);
		while (pCur != null && pCur.moveToNext()) {
			ct = cm.get(pCur.getString(pCur.getColumnIndex(Data.CONTACT_ID)));

			if (ct == null) {
				continue;
			}

			ct.setRowId(pCur.getInt(pCur
					.getColumnIndex(Data.RAW_CONTACT_ID)));

			List<EmailInfo> list = null;
			if (ct.getEmail() == null) {
				list = new ArrayList<ContactInfo.EmailInfo>();
			} else {
				list = ct.getEmail();
			}
			EmailInfo emailInfo = new EmailInfo();
			emailInfo.email = pCur.getString(pCur.getColumnIndex(COLUMN_EMAIL));
			emailInfo.type = ConvertUtil.getInt(pCur.getString(pCur
					.getColumnIndex(COLUMN_EMAIL_TYPE)));
			list.add(emailInfo);
			if (ct.getEmail() == null) {
				ct.setEmail(list);
			}
		}

		if (pCur != null) pCur.close();

		// Organization pass: reads Data rows of the organization mimetype. Company and title are
		// plain setters, so the last organization row for a contact wins.
		String orgWhere = ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		pCur = resolver.query(ContactsContract.Data.CONTENT_URI, null,
				orgWhere, orgWhereParams, null);

		while (pCur != null && pCur.moveToNext()) {

			ct = cm.get(pCur.getString(pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Organization.CONTACT_ID)));

			if (ct == null) {
				continue;
			}

			ct.setRowId(pCur.getInt(pCur
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)));

			ct.setDeptName(pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY))); // 取出组织
			ct.setPosition(pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE))); // 取出职位

		}

		if (pCur != null) pCur.close();
		// Only the lookup map is cleared; the ContactInfo objects stay reachable through
		// contactList.
		cm.clear();

		return contactList;
	}

	/**
	 * The filter is data1 on every mimetype, so a name or email row whose data1 equals the string
	 * matches just as a phone row does.
	 */
	public List<ContactInfo> queryContactsByNumber(String number) {
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID},
				COLUMN_NUMBER + "=?", new String[] { number }, null);
		return getContactsFromRowidCursor(cursor);
	}

	/**
	 * Reads column 0 as the raw contact id and collects the ids in a HashSet, so a raw contact
	 * matched by several rows is rebuilt once. The result order follows HashSet iteration, not
	 * cursor order. A null cursor gives an empty list, and the cursor is closed before the per-id
	 * queries run.
	 */
	private List<ContactInfo> getContactsFromRowidCursor(Cursor cursor) {
		List<ContactInfo> contactList = new ArrayList<ContactInfo>();
		if (cursor != null) {
			Set<Integer> rawSet = new HashSet<Integer>();
			while(cursor.moveToNext()) {
			    int raw_id = cursor.getInt(0);
			    rawSet.add(raw_id);
			}
			cursor.close();
			Iterator<Integer> rawIterator = rawSet.iterator();
			while(rawIterator.hasNext()) {
			    contactList.add(queryContactsById(rawIterator.next()));
			}
			return contactList;
		}
		return contactList;
	}
	
	/**
	 * Phone.DISPLAY_NAME is the aggregate contact's display name joined onto each data row, so
	 * both conditions must hold on the same data row.
	 */
	public List<ContactInfo> queryContactsByNumberAndName(String number ,String name) {
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID},
				COLUMN_NUMBER + "=? AND " +  Phone.DISPLAY_NAME +  "=?",
				new String[] { number, name }, null);
		return getContactsFromRowidCursor(cursor);
	}
	
	/**
	 * Either condition on a row is enough; results are still de-duplicated by raw id.
	 */
	public List<ContactInfo> queryContactsByNumberOrName(String number ,String name) {
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID},
				COLUMN_NUMBER + "=? OR " +  Phone.DISPLAY_NAME +  "=?",
				new String[] { number, name }, null);
		return getContactsFromRowidCursor(cursor);
	}
	
	public List<ContactInfo> queryContactsByName(String name) {
		Cursor cursor = resolver.query(Data.CONTENT_URI,
				new String[] {ContactsContract.Data.RAW_CONTACT_ID},
				Phone.DISPLAY_NAME +  "=?",
				new String[] { name }, null);
		return getContactsFromRowidCursor(cursor);
	}

	/**
	 * 根据rawContactId查询
	 * @param raw_id
	 * @return
	 */
	public ContactInfo queryContactsById(int raw_id) {
		// 查询Data表里该rawContactId的联系人信息
		Cursor dataContacts = resolver.query(Data.CONTENT_URI,
				new String[] { Data._ID, Data.MIMETYPE, Data.DATA1,
						Data.DATA2, Data.DATA4 },
				Data.RAW_CONTACT_ID + "=?", new String[] { raw_id + "" }, null);
		// Stays null when the raw id has no data rows; getContactsFromRowidCursor adds that null
		// to its list unchanged.
		ContactInfo contactInfo = null;
		// Each data row fills one field of the result, chosen by its mimetype.
		while (dataContacts.moveToNext()) {
			String number = dataContacts.getString(dataContacts
					.getColumnIndex(Data.DATA1));
			String type = dataContacts.getString(dataContacts
					.getColumnIndex(Data.MIMETYPE));
			String ContactId = dataContacts.getString(dataContacts
					.getColumnIndex(Data._ID));
			String numberType = dataContacts.getString(dataContacts
					.getColumnIndex(Data.DATA2));
			if (contactInfo == null) {
				// The code below calls getPhoneList().add and getEmail().size() directly on the
				// object built here.
				contactInfo = new ContactInfo(null);
			}
			if (MIMETYPE_STRING_NAME.equals(type)) {// 如果是名字
				contactInfo.setName(number);
			}

			// Phone rows with a null data2 are ignored. The non-short-circuit & is harmless here
			// because numberType was checked for null just above.
			if (numberType != null) {
				if (MIMETYPE_STRING_PHONE.equals(type) & numberType.equals("2")) {
					PhoneInfo info = new PhoneInfo();
					info.number = number;
					contactInfo.getPhoneList().add(info);
				}
				if (MIMETYPE_STRING_PHONE.equals(type) & numberType.equals("1")) {
					contactInfo.setShortMobile(number);
				}
			}

			if (MIMETYPE_STRING_EMAIL.equals(type)) {// 如果是邮件
				List<EmailInfo> emailList;
				// Reuses the list once it has entries, then sets it back, so all email rows of the
				// raw contact collect into one list.
				if (contactInfo.getEmail().size() > 0) {
					emailList = contactInfo.getEmail();
				} else {
					emailList = new ArrayList<ContactInfo.EmailInfo>();
				}
				EmailInfo info = new EmailInfo();
				info.email = number;
				emailList.add(info);
				contactInfo.setEmail(emailList);
			}
			
			// For organization rows, data1 is the company and data4 is the title.
			if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
				contactInfo.setDeptName(number);
				contactInfo.setPosition(dataContacts.getString(dataContacts
						.getColumnIndex(Data.DATA4)));
			}
			
			// Set on every row, so after the loop the id is the Data _ID of the last row read, not
			// a contact id.
			contactInfo.setId(ContactId);
			contactInfo.setRowId(raw_id);
		}
		dataContacts.close();
		return contactInfo;

	}

	/**
	 * 查询联系人对应的 rawContactId
	 * @param mobile
	 * @return
	 */
	public String queryRawId(String mobile) {
		// Returns the raw contact id, as a string, of the first Data row whose data1 equals the
		// argument, whatever that row's mimetype is.
		String rawID = null;
		Cursor pCur = resolver.query(Data.CONTENT_URI,
				new String[] { Data.RAW_CONTACT_ID }, Data.DATA1 + "=?",
				new String[] { mobile }, null);
		pCur.moveToNext();
		rawID = pCur.getString(0);
		return rawID;
	}

	/**
	 * 通过rawContactId更新联系人信息
	 * @param raw_id
	 * @param info
	 */
	public void upateContactByRawID(String raw_id, ContactInfo info) {
		// Works in two phases. First, every existing data row of the raw contact whose kind has a
		// value in info is updated in place by its Data _ID, and checkType records the kind: 0
		// name, 1 type-2 phone, 2 email, 3 organization, 4 type-1 short mobile. Second, for each
		// kind still unset, a new data row is inserted when info has a value for it.
		Cursor dataContacts = resolver.query(Data.CONTENT_URI, null,
				Data.RAW_CONTACT_ID + "=?", new String[] { raw_id + "" }, null);
		ContentValues values = new ContentValues();
		boolean[] checkType = new boolean[5];
		while (dataContacts.moveToNext()) {
			String type = dataContacts.getString(dataContacts
					.getColumnIndex(Data.MIMETYPE));
			String ContactId = dataContacts.getString(dataContacts
					.getColumnIndex(Data._ID));
			String numberType = dataContacts.getString(dataContacts
					.getColumnIndex(Data.DATA2));
			if (MIMETYPE_STRING_NAME.equals(type)) {// 如果是名字
				checkType[0] = true;
				// Writes only data1 of the name row; an empty or "null" name becomes "".
				values.put(COLUMN_NAME, isNullOrEmpty(info.getName()) ? ""
						: info.getName());
			}

			if (numberType != null) {
				// & binds tighter than &&, so this reads A && (B & C). Only the first list number
				// is written into each matching type-2 row.
				if (MIMETYPE_STRING_PHONE.equals(type) && info.getPhoneList().size() > 0
						& numberType.equals("2")) {
					checkType[1] = true;
					values.put(
							COLUMN_NUMBER, isNullOrEmpty(info.getPhoneList()
									.get(0).number) ? "" : info.getPhoneList()
									.get(0).number);
					values.put(COLUMN_NUMBER_TYPE, "2");
				}

				// Example: a type 1 row with an empty short mobile is left unchanged and
				// checkType[4] stays false; the second phase then skips the insert because the
				// value is empty.
				if (MIMETYPE_STRING_PHONE.equals(type) && !AssertUtil.isEmpty(info.getShortMobile())
						& numberType.equals("1")) {
					checkType[4] = true;
					values.put(
							COLUMN_NUMBER, isNullOrEmpty(info.getShortMobile()) ? ""
									: info.getShortMobile());
					values.put(COLUMN_NUMBER_TYPE, "1");
				}
			}

			// Every email row of the raw contact receives the same first address from info.
			if (MIMETYPE_STRING_EMAIL.equals(type) && info.getEmail().size() > 0) {// 如果是邮件
				checkType[2] = true;
				values.put(
						COLUMN_EMAIL, isNullOrEmpty(info.getEmail().get(0).email) ? ""
								: info.getEmail().get(0).email);
			}

			if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
				checkType[3] = true;
				values.put(
						ContactsContract.CommonDataKinds.Organization.COMPANY, isNullOrEmpty(info.getDeptName()) ? ""
								: info.getDeptName());
				values.put(
						ContactsContract.CommonDataKinds.Organization.TITLE, isNullOrEmpty(info.getPosition()) ? ""
								: info.getPosition());
			}
			// The update targets the current row by its Data _ID. Clearing afterwards keeps one
			// row's values out of the next row's update.
			if (values.size() > 0) {
				updateContact(values, ContactId);
				values.clear();
			}
		}
		// Second phase: kinds not found among the existing rows are inserted under raw_id, with
		// the mimetype and raw_contact_id set explicitly.
		for (int i = 0; i < checkType.length; i++) {
			if (checkType[i] == false) {// 无该联系人属性
				switch (i) {
				case 0:
					if (!isNullOrEmpty(info.getName())) {
						values.clear();
						values.put(COLUMN_MIMETYPE, MIMETYPE_STRING_NAME);
						values.put(COLUMN_NAME, info.getName());
						values.put(COLUMN_RAW_CONTACT_ID, raw_id);
						insert(values);
					}
					break;
				case 1:
					if (info.getPhoneList().size() > 0 ) {
						if (!isNullOrEmpty(info.getPhoneList().get(0).number)) {
							values.clear();
							values.put(COLUMN_MIMETYPE, MIMETYPE_STRING_PHONE);
							values.put(COLUMN_NUMBER, info.getPhoneList().get(0).number);
							values.put(COLUMN_NUMBER_TYPE, "2");
							values.put(COLUMN_RAW_CONTACT_ID, raw_id);							
							insert(values);
						}
					}					
					break;
				case 2:
					if (info.getEmail() != null && info.getEmail().size() > 0) {
						values.clear();
						if (!isNullOrEmpty(info.getEmail().get(0).email)) {
							values.put(COLUMN_MIMETYPE, MIMETYPE_STRING_EMAIL);
							values.put(COLUMN_EMAIL, info.getEmail().get(0).email);
							values.put(COLUMN_RAW_CONTACT_ID, raw_id);							
							insert(values);
						}
					}			
					break;
				// Unlike the other kinds, the organization row is inserted even when company and
				// title are both empty, storing "" for each.
				case 3:
					values.clear();
					values.put(COLUMN_MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, isNullOrEmpty(info.getDeptName()) ? ""
							: info.getDeptName());
					values.put(ContactsContract.CommonDataKinds.Organization.TITLE, isNullOrEmpty(info.getPosition()) ? ""
							: info.getPosition());	
					values.put(COLUMN_RAW_CONTACT_ID, raw_id);							
					insert(values);
					break;
				case 4:		
					if (!isNullOrEmpty(info.getShortMobile())) {
						values.clear();
						values.put(COLUMN_MIMETYPE, MIMETYPE_STRING_PHONE);
						values.put(COLUMN_NUMBER, info.getShortMobile());
						values.put(COLUMN_NUMBER_TYPE, "1");
						values.put(COLUMN_RAW_CONTACT_ID, raw_id);							
						insert(values);
					}
					break;

				default:
					break;
				}
			}
		}

		dataContacts.close();
	}
	/**
	 * Inserts a row into the Data table; the caller supplies the raw_contact_id and mimetype in v.
	 */
	public void insert(ContentValues v) {
		if (v != null) {
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	/**
	 * 更新或添加联系人
	 * @param contactInfo
	 * @return
	 */
	public boolean updateAndAddContact(ContactInfo contactInfo) {
		// Looks up existing contacts by the incoming first phone number. With no match it adds a
		// new contact; otherwise the first match that has phones is updated and true is returned.
		// When matches exist but none has phones, the result is false.
		List<ContactInfo> list = queryContactsByNumber(contactInfo.getPhoneList().get(0).number);
		if (list.size() > 0) {
			for (ContactInfo info:list) {
				if (info.getPhoneList() != null && info.getPhoneList().size() != 0) {
					// The raw id is looked up again from the match's first number, so it is the
					// raw id of the first Data row carrying that number.
					String raw_id = queryRawId(info.getPhoneList().get(0).number);
					upateContactByRawID(raw_id, contactInfo);
					return true;
				}
			}
		}else {
			return addLocalContact(contactInfo);
		}

		return false;
	}

	/**
	 * Example: "+86 139-1234-5678" loses its whitespace, then "+86", then its hyphens, becoming
	 * "13912345678". Replacing the zero-width \b match inserts nothing.
	 */
	private String getPureTelNum(String tel){
		return AssertUtil.isEmpty(tel) ? "" : tel.replaceAll("\\b", "").replaceAll("\\s", "").replaceAll("\\+86", "").replaceAll("-", "");
	}
	
	/**
	 * Null-safe equality: two null departments count as equal, one null does not.
	 */
	public boolean isSameDept(ContactInfo ct1,ContactInfo ct2){
		if (ct1.deptName == null && ct2.deptName == null) {
			return true;
		}else if (ct1.deptName == null || ct2.deptName == null) {
			return false;
		}else {
			return ct1.deptName.equals(ct2.deptName);
		}
	}
	/**
	 * True when any number in the list is not null, blank or the text "null", as judged by
	 * isNullOrEmpty.
	 */
	public boolean isNotEmpPhone(ContactInfo ct1){
		if (ct1.phoneList != null) {
			for (int i = 0; i < ct1.phoneList.size(); i++) {
				if (!isNullOrEmpty(ct1.phoneList.get(i).number)) {
					return true;
				}
			}
		}else {
			return false;
		}
		return false;
	}
	
	
	/**
	 * True when both lists are null, or when any number in the first list equals any number in the
	 * second. A pair of null numbers also counts as equal; two empty lists give false.
	 */
	public boolean isSamePhone(ContactInfo ct1,ContactInfo ct2){
		
		if (ct1.phoneList == null && ct2.phoneList == null) {
			return true;
		}else if (ct1.phoneList == null || ct2.phoneList == null) {
			return false;
		}else {
			for (int i = 0; i < ct1.phoneList.size(); i++) {
				for (int j = 0; j < ct2.phoneList.size(); j++) {
					if (ct1.phoneList.get(i).number == null && ct2.phoneList.get(j).number == null) {
						return true;
					}else if (ct1.phoneList.get(i).number.equals(ct2.phoneList.get(j).number)) {
						return true;
					}					
				}
			}
		}
		return false;
	}
	
	/**
	 * Null-safe name equality, with the same rules as isSameDept.
	 */
	public boolean isSameName(ContactInfo ct1,ContactInfo ct2){
		if (ct1.name == null && ct2.name == null) {
			return true;
		}else if (ct1.name == null || ct2.name == null) {
			return false;
		}else {
			return ct1.name.equals(ct2.name);
		}
	}
	
	/**
	 * Null-safe position equality, with the same rules as isSameDept.
	 */
	public boolean isSamePosition(ContactInfo ct1,ContactInfo ct2){
		if (ct1.position == null && ct2.position == null) {
			return true;
		}else if (ct1.position == null || ct2.position == null) {
			return false;
		}else {
			return ct1.position.equals(ct2.position);
		}
	}
	/**
	 * 批量更新并添加联系人
	 * @param h
	 * @param list
	 * @param activity
	 * @param alertAllUpdate
	 * @param addNew
	 * @return
	 */
	public int batchUpdateAndAddContact(final Handler h,
			final List<ContactInfo> list, Activity activity,
			final boolean alertAllUpdate, final boolean addNew) {
		// Returns 0 at once, either because a run is active or after starting the worker. The
		// result arrives later as Handler message 1: arg1 is the new-contact count when addNew is
		// set, else 0, and obj is the add list when addNew is set and it is non-empty, else
		// updateList.
		if (running) {
			return 0;
		}

		running = true;
		Thread t = new Thread() {
			public void run() {

				long time = System.currentTimeMillis();
				Log.e("dqdp-android", "总量查询时间：" + (System.currentTimeMillis() - time));
				updateList.clear();
				List<ContactInfo> addlist = new ArrayList<ContactInfo>();
				List<ContactInfo> tipList = new ArrayList<ContactInfo>();
				// A full snapshot of the address book; every incoming contact is compared against
				// it.
				final List<ContactInfo> contactInfos = queryContactAll();
				Log.e("dqdp-android", "总量查询时间：" + (System.currentTimeMillis() - time));
				final int[] runed = new int[1];
				final boolean[] isUpdated = new boolean[1];

				// pageMax is ceil(n/5) with a floor of 1. Example: with n=12, pageMax is 3, giving
				// slices [0,3), [3,6), [6,9) and [9,12), which makes four threads.
				int pageMax = contactInfos.size() / 5;
				if (contactInfos.size() % 5 > 0) {
					pageMax++;
				}

				if (pageMax < 1) {
					pageMax = 1;
				}
				final List<Thread> lf = new ArrayList<Thread>();

				// For each incoming contact, a fresh set of threads scans the snapshot slices in
				// parallel, and this thread waits for them before moving on.
				for (final ContactInfo listinfo : list) {
					Log.e("dqdp-android", "总量:" + contactInfos.size() + ";离上一次比较时间：" + (System.currentTimeMillis() - time));
					if (contactInfos != null && contactInfos.size() > 0) {
						// Both shared flags are reset for each incoming contact; the worker
						// threads reach them through these one-element arrays.
						runed[0] = 0;
						isUpdated[0] = false;
						lf.clear();
						int i = 0;
						for (i = 0; i < 6; i++) {
							final int start = i * pageMax;
							int finalEnd = start+pageMax;
							if (finalEnd > contactInfos.size()) {
								finalEnd = contactInfos.size();
							}
							
							// Setting i to 7 ends the slice loop once the slice reaching the end
							// has been added, so no empty slices are created.
							if (finalEnd == contactInfos.size()) {
								i = 7;
							}
							final int end = finalEnd;
							Thread thread = new Thread() {
								public void run() {
									for (int j = start; j < end; j++) {
										final ContactInfo contactInfo = contactInfos
												.get(j);
										// Once any thread marks a match, the other threads stop at
										// their next element and count themselves finished.
										if (isUpdated[0]) {
											synchronized (lockObj) {
												runed[0]++;
											}
											return;
										}

										boolean sameName = isSameName(contactInfo, listinfo);
										boolean samePhone = isSamePhone(contactInfo, listinfo);
										boolean sameDept = isSameDept(contactInfo, listinfo);
										boolean samePosition = isSamePosition(contactInfo, listinfo);

										// Name and phone both match: the contact already exists.
										// It is queued for update, as a merged clone, only when
										// the department or position differs.
										if (sameName
												&& samePhone) {
											isUpdated[0] = true;
											if (sameDept && samePosition) {
												// 不用更新
											} else {
												ContactInfo temp = contactInfo
														.clone();
												mergeContact(temp, listinfo);

												updateList.add(temp);
											}
											synchronized (lockObj) {
												runed[0]++;
											}

											return;
										}

										// A partial match on name alone, or on phone alone when
										// the existing contact has a non-blank number. The merged
										// clone goes to updateList when alertAllUpdate is set or
										// the department and position agree, and otherwise to
										// tipList.
										if ((sameName == true)
												|| (samePhone == true && isNotEmpPhone(contactInfo))) {
											
											boolean needUpdate = alertAllUpdate || (sameDept && samePosition);
											
											ContactInfo temp = contactInfo
													.clone();
											mergeContact(temp, listinfo);
											if (needUpdate) {
												updateList.add(temp);
											}else {
												tipList.add(temp);
											}
											isUpdated[0] = true;
											synchronized (lockObj) {
												runed[0]++;
											}
											return;

										}
									}

									// A thread that scans its whole slice without a match still
									// counts itself, so the wait loop below can finish.
									synchronized (lockObj) {
										runed[0]++;
									}

								}
							};

							lf.add(thread);
						}

						for (i = 0; i < lf.size(); i++) {
							lf.get(i).start();
						}

						// Polls every 5 ms until every started thread has incremented the counter.
						while (runed[0] != lf.size()) {
							try {
								sleep(5);
							} catch (InterruptedException e3) {
								e3.printStackTrace();
							}
						}

					}

					// An incoming contact that matched nothing is queued for insertion only when
					// addNew is set.
					if (addNew && isUpdated[0] == false) {
						addlist.add(listinfo);
					}
				}

				Log.e("dqdp-android", "总共有更新：" + updateList.size() + "新增:" + addlist.size());
				List<ContactInfo> obj;
				if (!addNew || addlist.size() <= 0) {
					obj = updateList;
				}else {
					obj = addlist;
				}
				// Cleared before the message is sent, so a handler that starts a new run is not
				// turned away.
				running = false;
				h.obtainMessage(1, addNew?addlist.size():0, 0, obj).sendToTarget();
			}
		};

		t.start();
		return 0;
	}

	/**
	 * Mutates and returns contactInfo, joining each field as old + "*_*" + new; for example, "Li"
	 * and "Lee" become "Li*_*Lee". Only the first phone and first email are joined. Null values
	 * turn into the text "null" through string concatenation, so a null department merged with
	 * "Sales" gives "null*_*Sales".
	 */
	public ContactInfo mergeContact(ContactInfo contactInfo,
			ContactInfo listinfo) {
		contactInfo.setName(contactInfo.getName() + "*_*" + listinfo.getName());
		// Adds an empty placeholder phone entry so that get(0) below has a target.
		if (contactInfo.getPhoneList() == null) {
			contactInfo.setPhoneList(new ArrayList<ContactInfo.PhoneInfo>());
		}
		if (contactInfo.getPhoneList().isEmpty()) {
			contactInfo.getPhoneList().add(new PhoneInfo());
		}

		if (listinfo.getPhoneList() != null
				&& !listinfo.getPhoneList().isEmpty()) {
			contactInfo.getPhoneList().get(0).number = 
					contactInfo.getPhoneList().get(0).number + "*_*"
							+ listinfo.getPhoneList().get(0).number;
		} else {
			contactInfo.getPhoneList().get(0).number =
					contactInfo.getPhoneList().get(0).number + "*_*";
		}

		if (contactInfo.getEmail() == null) {
			contactInfo.setEmail(new ArrayList<ContactInfo.EmailInfo>());
		}
		// Adds an empty placeholder email entry for the same reason as the phone entry.
		if (contactInfo.getEmail().isEmpty()) {
			contactInfo.getEmail().add(new EmailInfo());
		}

		if (listinfo.getEmail() != null && !listinfo.getEmail().isEmpty()) {
			contactInfo.getEmail().get(0).email = 
					contactInfo.getEmail().get(0).email + "*_*"
							+ listinfo.getEmail().get(0).email;
		} else {
			contactInfo.getEmail().get(0).email = 
					contactInfo.getEmail().get(0).email + "*_*";
		}

		contactInfo.setDeptName(contactInfo.getDeptName() + "*_*"
				+ listinfo.getDeptName());
		contactInfo.setPosition
		(contactInfo.getPosition() + "*_*" + listinfo.getPosition());
		contactInfo.setShortMobile
		(contactInfo.getShortMobile() + "*_*" + listinfo.getShortMobile());
		return contactInfo;
	}

	/**
	 * 批量插入
	 * @param h
	 * @param addlist
	 * @return
	 */
	public int batchInsertContact(Handler h, List<ContactInfo> addlist) {
		// Sends the contacts in groups through applyBatch and reports progress with Handler
		// message 2 (arg1 = total, arg2 = list size). When all groups are done it sends message 3
		// and then empties the caller's list. If an exception occurs, it is printed and message 3
		// is not sent.
		int success = 0;
		try {
			if (!addlist.isEmpty()) {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				int rowIndex = 0;
				// total starts at 1 and grows after each contact, so after k contacts it is k+1.
				// Example with 120 contacts: flushes happen after the 49th (total 50) and 99th
				// (total 100) contacts, and the last 21 are sent after the loop because 121 % 50
				// is not 0.
				int total = 1;
				for (ContactInfo contactInfo : addlist) {
					addLocalContact(contactInfo, ops, rowIndex);
					// Each contact adds six operations, so the next raw-contact insert sits 6
					// positions later. rowIndex is reset to 0 whenever ops is flushed and cleared.
					rowIndex += 6;
					total++;
					if (total > 49 && total % 50 == 0
							&& total != addlist.size()) {
						resolver.applyBatch(ContactsContract.AUTHORITY, ops);
						ops.clear();
						rowIndex = 0;
						h.obtainMessage(2, total, addlist.size()).sendToTarget();
					}
				}
				// Sends whatever remains in ops. Example with 49 contacts: total reaches 50 inside
				// the loop and triggers a flush there, and then neither condition here holds.
				if (total % 50 != 0 || total == addlist.size()) {
					resolver.applyBatch(ContactsContract.AUTHORITY, ops);
				}

				h.obtainMessage(3, addlist.size(), addlist.size(), updateList)
						.sendToTarget();
				addlist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Commits one applyBatch per contact through addLocalContact. A failed contact does not raise
	 * success, so message 3 is sent only once every contact before it has succeeded.
	 */
	public int batchInsertContact1(Handler h, List<ContactInfo> addlist) {
		int success = 0;
		if (!addlist.isEmpty()) {
			for (ContactInfo contactInfo : addlist) {
				success += addLocalContact(contactInfo) ? 1 : 0;

				if (success < addlist.size()) {
					h.obtainMessage(2, success, addlist.size()).sendToTarget();
				} else {
					h.obtainMessage(3, success, 0, updateList).sendToTarget();
				}
			}
			addlist.clear();
		}
		return success;
	}

	/**
	 * Puts all updates into a single batch. A failure is logged, and the method still returns the
	 * list size.
	 */
	public int batchUpdateContact(final List<ContactInfo> list) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (ContactInfo listinfo : list) {
			updateLocalContact(listinfo, ops);
		}

		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e("dqdp-android", e.getMessage(), e);
		}
		return list.size();
	}

	/**
	 * Returns true without touching the provider.
	 */
	public boolean delete(int raw_id) {
		return true;
	}

	/**
	 * The "null" test comes first and is false for a null s; the s == null check then
	 * short-circuits before trim. So null, blank strings and any casing of "null" all count as
	 * empty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return "null".equalsIgnoreCase(s) || s == null ||  "".equals(s.trim()) ;
	}

}
