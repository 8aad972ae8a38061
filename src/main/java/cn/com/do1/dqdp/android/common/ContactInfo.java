package cn.com.do1.dqdp.android.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息
 */
public class ContactInfo {
	private String id;
	private int rowId;
	String name;
	String deptName;
	String position;
	private String shortMobile;
	List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> email = new ArrayList<EmailInfo>();

	public ContactInfo() {
	}

	public ContactInfo(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getShortMobile() {
		return shortMobile;
	}

	public void setShortMobile(String shortMobile) {
		this.shortMobile = shortMobile;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<PhoneInfo> phoneList) {
		this.phoneList = phoneList;
	}

	public List<EmailInfo> getEmail() {
		return email;
	}

	public void setEmail(List<EmailInfo> email) {
		this.email = email;
	}

	/**
	 * 复制联系人，电话和邮件列表逐项复制
	 */
	@Override
	public ContactInfo clone() {
		ContactInfo info = new ContactInfo(name);
		info.id = id;
		info.rowId = rowId;
		info.deptName = deptName;
		info.position = position;
		info.shortMobile = shortMobile;
		if (phoneList != null) {
			for (PhoneInfo phone : phoneList) {
				PhoneInfo p = new PhoneInfo();
				p.number = phone.number;
				p.type = phone.type;
				info.phoneList.add(p);
			}
		}
		if (email != null) {
			for (EmailInfo mail : email) {
				EmailInfo e = new EmailInfo();
				e.email = mail.email;
				e.type = mail.type;
				info.email.add(e);
			}
		}
		return info;
	}

	/**
	 * 电话号码
	 */
	public static class PhoneInfo {
		public String number;
		public int type;
	}

	/**
	 * 邮件地址
	 */
	public static class EmailInfo {
		public String email;
		public int type;
	}
}
