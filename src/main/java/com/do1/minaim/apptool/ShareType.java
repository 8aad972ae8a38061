package com.do1.minaim.apptool;

/**
 * SharedPreferences的键
 */
public class ShareType {

	/** 登录手机(登录界面以"login_mobile"保存) */
	public static final String mobile = "login_mobile";
	/** 检查版本更新的日期 */
	public static final String CHECK_VERSION_UPDATE = "CHECK_VERSION_UPDATE";
	/** 通讯录版本 */
	public static final String CONTACT_VERSON = "CONTACT_VERSON";
	/** 服务器通讯录版本 */
	public static final String CONTACT_VERSON_TOP = "CONTACT_VERSON_TOP";
	/** 设备号 */
	public static final String DEVICEID = "DEVICEID";
	/** 好友 */
	public static final String FRIENDID = "FRIENDID";
	/** 导入人员的当前页 */
	public static final String IMPORT_PERSON_CURRENTPAGE = "IMPORT_PERSON_CURRENTPAGE";
	/** 导入人员扩展信息的当前页 */
	public static final String IMPORT_PERSON_EXT_CURRENTPAGE = "IMPORT_PERSON_EXT_CURRENTPAGE";
	/** 人员扩展信息的总页数 */
	public static final String IMPORT_PERSON_EXT_PAGE = "IMPORT_PERSON_EXT_PAGE";
	/** 人员扩展信息导入状态 */
	public static final String IMPORT_PERSON_EXT_STATUS = "IMPORT_PERSON_EXT_STATUS";
	/** 人员总数 */
	public static final String IMPORT_PERSON_MAX = "IMPORT_PERSON_MAX";
	/** 人员总页数 */
	public static final String IMPORT_PERSON_MAXPAGE = "IMPORT_PERSON_MAXPAGE";
	/** 人员节点关系总数 */
	public static final String IMPORT_PERSON_NODE_MAX = "IMPORT_PERSON_NODE_MAX";
	/** 人员节点关系导入进度 */
	public static final String IMPORT_PERSON_NODE_PROPCESS = "IMPORT_PERSON_NODE_PROPCESS";
	/** 人员节点关系导入状态 */
	public static final String IMPORT_PERSON_NODE_STATUS = "IMPORT_PERSON_NODE_STATUS";
	/** 人员总页数 */
	public static final String IMPORT_PERSON_PAGE = "IMPORT_PERSON_PAGE";
	/** 人员导入进度 */
	public static final String IMPORT_PERSON_PROPCESS = "IMPORT_PERSON_PROPCESS";
	/** 人员导入状态 */
	public static final String IMPORT_PERSON_STATUS = "IMPORT_PERSON_STATUS";
	/** 节点导入状态 */
	public static final String IMPORT_TB_IM_NODE_STATUS = "IMPORT_TB_IM_NODE_STATUS";
	/** 是否自动播放语音 */
	public static final String IS_AUTO_PLAYING_VOICE = "IS_AUTO_PLAYING_VOICE";
	/** 是否允许定位 */
	public static final String IS_GET_LOCATION = "IS_GET_LOCATION";
	/** 是否首次登录 */
	public static final String IS_LOGIN_FIRST = "IS_LOGIN_FIRST";
	/** 节点版本 */
	public static final String NODE_VERSON = "NODE_VERSON";
	/** 服务器节点版本 */
	public static final String NODE_VERSON_TOP = "NODE_VERSON_TOP";
	/** 开始导入数据 */
	public static final String START_IMPORT_DATA = "START_IMPORT_DATA";
	/** 开始导入数据2 */
	public static final String START_IMPORT_DATA2 = "START_IMPORT_DATA2";
	/** 加密的密码 */
	public static final String des3pwd = "des3pwd";
	/** 用户设备号 */
	public static final String deviceToken = "deviceToken";
	/** 认证页引导 */
	public static final String guideAuth = "guideAuth";
	/** 认证页引导的版本 */
	public static final String guideAuthVersion = "guideAuthVersion";
	/** 我的信息引导 */
	public static final String guideMyInfo = "guideMyInfo";
	/** 我的信息引导的版本 */
	public static final String guideMyInfoVersion = "guideMyInfoVersion";
	/** 个人信息引导 */
	public static final String guidePersonInfo = "guidePersonInfo";
	/** 个人信息引导的版本 */
	public static final String guidePersonInfoVersion = "guidePersonInfoVersion";
	/** 是否首次进入 */
	public static final String isFirstLogin = "isFirstLogin";
	/** 是否已登录 */
	public static final String isLogin = "isLogin";
	/** 缓存的用户信息(json) */
	public static final String key = "key";
	/** 最后登录状态 */
	public static final String lastStatus = "lastStatus";
	/** 进入时的版本 */
	public static final String loginVersion = "loginVersion";
	/** 内蒙用户手机 */
	public static final String nmxxtMobile = "nmxxtMobile";
	/** 用户姓名 */
	public static final String personName = "personName";
	/** 用户ID */
	public static final String userId = "userId";
	/** 用户类型 */
	public static final String userType = "userType";
	/** 欢迎页 */
	public static final String welcome = "welcome";
	/** 欢迎页的版本 */
	public static final String welcomeVersion = "welcomeVersion";
}
