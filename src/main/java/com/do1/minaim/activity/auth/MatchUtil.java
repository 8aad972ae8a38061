/*
 * Splits imported contacts into those whose name equals some local contact's name (updateList) and
 * those with no match (insertList).
 */
package com.do1.minaim.activity.auth;

import cn.com.do1.dqdp.android.common.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class MatchUtil {

	public List<ContactInfo> insertList = new ArrayList<ContactInfo>();
	public List<ContactInfo> updateList = new ArrayList<ContactInfo>();

	/**
	 * Each call appends to the public lists; neither list is cleared here.
	 */
	public void matchInfo(List<ContactInfo> locate, List<ContactInfo> imports) {
		boolean isExite = false;
		// 多层for循环有待优化
		for (ContactInfo importInfo : imports) {
			// 导入的集合
			for (ContactInfo localInfo : locate) {
				// 本地集合
				if (localInfo.getName().equals(importInfo.getName())) {
					isExite = true;
					break;
				}
			}
			if (isExite) {
				updateList.add(importInfo);
				isExite = false;
			} else {
				insertList.add(importInfo);
			}
		}
	}
}
