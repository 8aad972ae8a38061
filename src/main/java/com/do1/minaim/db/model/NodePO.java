/*
 * Holds a node's values with no behavior; the Integer fields start as null, so unboxing an unset
 * one throws.
 */
package com.do1.minaim.db.model;

public class NodePO {

	public String isParent;
	public String nodeId;
	public Integer layer;
	public Integer leftvalue;
	public Integer rightvalue;
	public String nodeName;
	public String orgId;
	public String parentId;
	public String showOrder;
	public String starDept;
	public String pinyin;
}
