/*
 * Public-field data holder for a full user record that nests an ExtVO, a SimpleUserVO and an Org;
 * its one accessor, getDeviceToken, supplies a fallback device token.
 */
package com.do1.minaim.activity.contact.vo;

import com.do1.minaim.apptool.Constants;
import com.do1.minaim.apptool.ValidUtil;

public class UserVO {

	public String _deviceType_desc;
	public String _status_desc;
	public String agreeShareXy;
	public String agreeUploadXy;
	public String allowRosterMe;
	public String birthday;
	public String createTime;
	public String deptName;
	public String deviceToken;
	public String deviceType;
	public String email;
	public ExtVO extVo;
	public String fileServerUrl;
	public String imUserId;
	public boolean internalNode;
	public String lastLoginTime;
	public String password;
	public String personId;
	public String personName;
	public String point;
	public String position;
	public String rosterNeedApply;
	public String sex;
	public String sexDesc;
	public String status;
	public String picPath;
	public String userId;
	public String userName;
	public String userType;

	public String mobile;
	public String shortMobile;

	public String shortMsg;
	public SimpleUserVO simpleVO;

	public String orgId;
	public String orgName;

	public String showSecuLevel;

	public Org org;

	/**
	 * Replaces a null or empty deviceToken with Constants.deviceId and stores it in the field, so
	 * later calls return that value without checking again; code that reads the public field
	 * directly before any call still sees the empty value.
	 */
	public String getDeviceToken(){
		if(ValidUtil.isNullOrEmpty(deviceToken)){
			deviceToken = Constants.deviceId;
		}
		return deviceToken;
	}
}
