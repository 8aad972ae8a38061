package cn.com.do1.common.dac;

import cn.com.do1.common.framebase.dqdp.IBaseDBVO;

import java.util.Date;

/** Test PO for table demo_user. */
public class DemoPO implements IBaseDBVO {
	public static final String DDL = "create table demo_user(user_id varchar(36) primary key, user_name varchar(32),"
			+ " amount real, enabled boolean, create_time timestamp)";
	private String userId;
	private String userName;
	private Float amount;
	private Boolean enabled;
	private Date createTime;

	public DemoPO() {
	}

	public DemoPO(String userId, String userName, Float amount, Boolean enabled) {
		this.userId = userId;
		this.userName = userName;
		this.amount = amount;
		this.enabled = enabled;
		this.createTime = new Date();
	}

	public String getUserName() {
		return userName;
	}

	public Float getAmount() {
		return amount;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public String _getTableName() {
		return "demo_user";
	}

	public String _getPKColumnName() {
		return "userId";
	}

	public String _getPKValue() {
		return userId;
	}

	public void _setPKValue(Object value) {
		userId = (String) value;
	}
}
