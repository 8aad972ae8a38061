/*
 * Holds a synchronized, growable list of AtomicPattern entries.
 */
package cn.com.do1.common.util;

import java.util.Vector;

//前边是逐步找到的相同的Pattern后边的字符串，意味着该Vector里的元素有相同的后缀
class SameAtomicPatternSet {
	public Vector<AtomicPattern> SAPS = new Vector();
}
