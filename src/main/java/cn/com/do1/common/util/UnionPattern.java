package cn.com.do1.common.util;

import java.util.Vector;

/**
 * 一个过滤关键字：由空白分隔的各原子模式组成，全部出现时才算命中
 */
class UnionPattern {
	private Vector<AtomicPattern> apSet = new Vector<AtomicPattern>();
	private int level;

	UnionPattern(int level) {
		this.level = level;
	}

	public void addNewAtomicPattrn(AtomicPattern ap) {
		ap.setBelongUnionPattern(this);
		apSet.add(ap);
	}

	public Vector<AtomicPattern> getSet() {
		return apSet;
	}

	public int getLevel() {
		return level;
	}
}
