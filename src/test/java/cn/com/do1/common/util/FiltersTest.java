package cn.com.do1.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import cn.com.do1.common.util.string.StringFilter;

public class FiltersTest {

	/** The keyword filter finds words (any case) and all-parts keywords, and reports their levels */
	@Test
	public void keywordFilter() {
		KeywordFilter kf = new KeywordFilter();
		kf.addFilterKeyWord("这是什么", 1);
		kf.addFilterKeyWord("Code", 3);
		kf.addFilterKeyWord("a b", 5);
		Vector<Integer> levels = new Vector<Integer>();
		assertTrue(kf.parse("xx这是什么呀 and the CODE", levels));
		assertEquals("[1, 3]", levels.toString());
		levels.clear();
		assertFalse(kf.parse("just a line", levels));
		assertTrue(kf.parse("a line with b", levels));
		assertEquals("[5]", levels.toString());
		kf.clear();
		levels.clear();
		assertFalse(kf.parse("这是什么", levels));
	}

	/** StringFilter matches literal, '?' and '*' patterns */
	@Test
	public void stringFilter() {
		StringFilter filter = new StringFilter(new String[] { "abc", "/admin/*", "x?z" });
		assertTrue(filter.isMatchPattern("abc"));
		assertTrue(filter.isMatchPattern("/admin/user.do"));
		assertTrue(filter.isMatchPattern("xyz"));
		assertFalse(filter.isMatchPattern("abd"));
		assertFalse(filter.isMatchPattern("/user/admin"));
	}
}
