package com.do1.minaim.activity.contact;

/**
 * 树的元素类型：节点，叶子
 * 
 */
public enum ElementType {
	/**
	 * Declaration order fixes ordinal() values, so reordering constants changes them.
	 */
	NODE,// 树的节点
	PERSON// 树的元素
}
