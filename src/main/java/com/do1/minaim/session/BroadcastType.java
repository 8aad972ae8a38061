package com.do1.minaim.session;

/**
 * 返回结果的广播名称(发送时加上appId前缀，由BootReceiver按名称分发)，值与字段名相同
 */
public class BroadcastType {
	public static final String AddCollect = "AddCollect";
	public static final String AppFind = "AppFind";
	public static final String Auth = "Auth";
	public static final String Black = "Black";
	public static final String Chat = "Chat";
	public static final String ChatMapMsg = "ChatMapMsg";
	public static final String Chatset = "Chatset";
	public static final String Choose = "Choose";
	public static final String CodeLogin = "CodeLogin";
	public static final String Contact = "Contact";
	public static final String CreateNearGroup = "CreateNearGroup";
	public static final String CreateTask = "CreateTask";
	public static final String DelTask = "DelTask";
	public static final String DeleteCollect = "DeleteCollect";
	public static final String DetailDelTask = "DetailDelTask";
	public static final String Domore = "Domore";
	public static final String Edit = "Edit";
	public static final String EditCollect = "EditCollect";
	public static final String FindRock = "FindRock";
	public static final String FriendSearch = "FriendSearch";
	public static final String FriendValid = "FriendValid";
	public static final String Friends = "Friends";
	public static final String FriendsDetail = "FriendsDetail";
	public static final String FriendsSet = "FriendsSet";
	public static final String History = "History";
	public static final String Index = "Index";
	public static final String Index_Wap_pro = "Index_Wap_pro";
	public static final String ListCollect = "ListCollect";
	public static final String Login = "Login";
	public static final String Logo = "Logo";
	public static final String MessageCenterSetting = "MessageCenterSetting";
	public static final String MsgInfo = "MsgInfo";
	public static final String MutilChat = "MutilChat";
	public static final String MutilChatChooseContact = "MutilChatChooseContact";
	public static final String MutilChatStart = "MutilChatStart";
	public static final String MySendTask = "MySendTask";
	public static final String MyTask = "MyTask";
	public static final String NearClass = "NearClass";
	public static final String Privacy = "Privacy";
	public static final String ProLogin = "ProLogin";
	public static final String PublicNo = "PublicNo";
	public static final String Relogin = "Relogin";
	public static final String SafeMobile_Pwd_Edit = "SafeMobile_Pwd_Edit";
	public static final String SayToMemberInfo = "SayToMemberInfo";
	public static final String SchoolDetail = "SchoolDetail";
	public static final String SendRock = "SendRock";
	public static final String Sendother = "Sendother";
	public static final String SetSafePassword = "SetSafePassword";
	public static final String System = "System";
	public static final String TaskDetail = "TaskDetail";
	public static final String TaskFinish = "TaskFinish";
	public static final String TogetherIndex = "TogetherIndex";
	public static final String WapViewPro = "WapViewPro";
	public static final String Wechat = "Wechat";
	public static final String listGroup = "listGroup";
	public static final String personInfo = "personInfo";
	public static final String personItem = "personItem";
	public static final String userInfo = "userInfo";
}
