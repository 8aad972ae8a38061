package com.do1.minaim.activity.invite;

import com.do1.minaim.db.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请未注册的同事（短信）
 */
public class InviteActivity {
	/** 待邀请的人员 */
	public static List<Person> inviteList = new ArrayList<Person>();
}
