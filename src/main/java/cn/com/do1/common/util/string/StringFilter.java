/*
 * Matches a string against a list of wildcard patterns, where '?' stands for one printable
 * character and '*' for any remainder. The constructor builds a lookup table keyed by character
 * position and character, and each key holds the indices of the patterns allowed at that spot. For
 * '*' the stored index is -1. isMatchPattern reads the entry for the first character, then
 * matchSegment keeps only the pattern indices that also appear at each next position. Once the
 * input is used up, reachesEnd checks that a surviving pattern ends there or goes on with '*'.
 */
package cn.com.do1.common.util.string;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串快速匹配算法解决方案
 */
public class StringFilter {
	
	/**
	 * Pattern strings in the order given; the indices stored in map point into this array, and
	 * reachesEnd reads pattern lengths from it.
	 */
	String[] patnerList = null;
	
	/** 这里用于放置每个匹配成功后配套的YES名单 */
	Map<String, int[]> map = new HashMap<String, int[]>();
	
	public StringFilter(String[] patnerList) {
		
		if (patnerList != null) {
			this.patnerList = patnerList;
			
			// 循环处理每一个串
			for (int i = 0; i < patnerList.length; i++) {
				// 获得每一个串的每一个字符
				char[] charSet = patnerList[i].toCharArray();
				
				// 循环处理每一个字符
				for (int j = 0; j < charSet.length; j++) {
					// Only characters 32 to 127 are registered for '?' and '*', so input
					// characters outside that range can match only a literal pattern character at
					// the same position.
					switch (charSet[j]) {
					case '*':
						for (int chr = 32; chr <= 127; chr++) {
							putCacheMap(j, (char) chr, -1);
						}
						break;
					case '?':
						for (int chr = 32; chr <= 127; chr++) {
							putCacheMap(j, (char) chr, i);
						}
						break;
					default:
						putCacheMap(j, charSet[j], i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The uri must have at least one character, because charSet[0] is read without a check; if any
	 * entry for the first character is -1, the method returns true at once.
	 */
	public boolean isMatchPattern(String uri) {
		
		boolean noMatch = false;
		boolean matched = true;
		char[] charSet = uri.toCharArray();
		int status = 0;
		
		int[] seqs = getCacheMap(0, charSet[0]);
		if (seqs != null) {
			for (int i = 0; i < seqs.length; i++) {
				// 有任何数字说明匹配，将之转移到状态机
				if (seqs[i] != -1) {
					// Example: with patterns {"a?c"}, the uri "abc" finds [0] at "0:a", keeps [0]
					// at "1:b" (stored there by '?') and at "2:c", and reachesEnd([0], 3) passes
					// because the pattern length is 3, so status becomes 1.
					status = charSet.length > 1 ? matchSegment(seqs, charSet, 1) : (reachesEnd(seqs, 1) ? 1 : 0);
				} else if (seqs[i] == -1) {
					return matched;
				}
			}
		}
		
		// A status of -1 comes from matchSegment reaching a '*' entry, so it counts as a match
		// just like 1.
		matched = status == 1 || status == -1 ? true : noMatch;
		return matched;
	}
	
	/**
	 * Each call copies the list into an array one slot longer and writes the new index last, so
	 * repeated indices are kept and lookup order follows insertion order.
	 */
	private void putCacheMap(int index, char chr, int listIndex) {
		String key = getKey(index, chr);
		int[] list = map.get(key);
		
		if (list == null) {
			list = new int[1];
		} else {
			list = expand(list);
		}
		list[list.length - 1] = listIndex;
		map.put(key, list);
	}
	
	private int[] getCacheMap(int index, char chr) {
		return map.get(getKey(index, chr));
	}
	
	private static int[] expand(int[] list) {
		int[] temp = new int[list.length + 1];
		
		for (int i = 0; i < list.length; i++) {
			temp[i] = list[i];
		}
		
		return temp;
	}
	
	private static String getKey(int index, char chr) {
		// For example, position 2 and 'c' give the key "2:c".
		return index + ":" + chr;
	}
	
	/**
	 * Returns 1 for a match, 0 for no match, and -1 as soon as any entry at this position is a '*'
	 * marker; haveSeq holds the pattern indices that survived the earlier positions.
	 */
	private int matchSegment(int[] haveSeq, char[] charSet, int index) {
		int i = -1;
		int status = 0;
		int[] currSeq = getCacheMap(index, charSet[index]);
		if (currSeq == null) {
			i = status;
			return i;
		}
		int[] temp = new int[0];
		
		for (int i1 = 0; i1 < haveSeq.length; i1++) {
			for (int j = 0; j < currSeq.length; j++) {
				if (currSeq[j] == -1) {
					return i;
				}
				if (haveSeq[i1] == currSeq[j]) {
					temp = expand(temp);
					status = 1;
					temp[temp.length - 1] = currSeq[j];
				}
			}
		}
		
		// Before the last character, recursion continues with only the indices found at both
		// positions; at the last character a surviving pattern must also end here or go on with
		// '*'.
		if (status == 1 && index < charSet.length - 1) {
			return matchSegment(temp, charSet, index + 1);
		} else if (status == 1 && !reachesEnd(temp, charSet.length)) {
			return 0;
		} else {
			return status;
		}
	}
	
	private boolean reachesEnd(int[] seq, int length) {
		for (int k = 0; k < seq.length; k++) {
			if (seq[k] >= 0) {
				String p = patnerList[seq[k]];
				// Example: the pattern "ab*" against the uri "ab" has a length greater than 2 and
				// '*' at index 2, so it passes.
				if (p.length() == length || (p.length() > length && p.charAt(length) == '*')) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		System.out.println('É');
	}
}
