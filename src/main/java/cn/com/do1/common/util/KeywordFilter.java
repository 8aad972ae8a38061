package cn.com.do1.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 敏感词过滤（Wu-Manber方式）：按块（单字符）建跳跃表和后缀散列表，从后往前比对
 */
public class KeywordFilter {
	private Vector<UnionPattern> unionPatterns = new Vector<UnionPattern>();
	/** 字符 ==> 跳跃距离 */
	private Map<Character, Integer> shiftTable = new HashMap<Character, Integer>();
	/** 末尾字符 ==> 以其结尾的原子模式 */
	private Map<Character, SameAtomicPatternSet> hashTable = new HashMap<Character, SameAtomicPatternSet>();
	/** 最短原子模式的长度 */
	private int minLength = 0;
	private boolean initFlag = false;

	/**
	 * 加入过滤关键字，多个词用空白分隔时须全部出现才命中
	 * @param keyWord 关键字
	 * @param level 关键字的级别
	 */
	public void addFilterKeyWord(String keyWord, int level) {
		if (keyWord == null || keyWord.trim().length() == 0)
			return;
		UnionPattern up = new UnionPattern(level);
		for (String str : keyWord.trim().split("\\s+"))
			up.addNewAtomicPattrn(new AtomicPattern(new Pattern(str)));
		unionPatterns.add(up);
		initFlag = false;
	}

	/** 清除所有关键字 */
	public void clear() {
		unionPatterns.clear();
		initFlag = false;
	}

	private void init() {
		shiftTable.clear();
		hashTable.clear();
		minLength = Integer.MAX_VALUE;
		for (UnionPattern up : unionPatterns) {
			for (AtomicPattern ap : up.getSet())
				minLength = Math.min(minLength, ap.getPattern().str.length());
		}
		for (UnionPattern up : unionPatterns) {
			for (AtomicPattern ap : up.getSet()) {
				Pattern pattern = ap.getPattern();
				for (int i = 0; i < minLength; i++) {
					Character c = Character.toLowerCase(pattern.charAtEnd(i));
					Integer shift = shiftTable.get(c);
					if (shift == null || shift > i)
						shiftTable.put(c, i);
				}
				Character end = Character.toLowerCase(pattern.charAtEnd(0));
				SameAtomicPatternSet set = hashTable.get(end);
				if (set == null) {
					set = new SameAtomicPatternSet();
					hashTable.put(end, set);
				}
				set.SAPS.add(ap);
			}
		}
		initFlag = true;
	}

	/**
	 * 查找内容中命中的关键字
	 * @param content 内容
	 * @param levels 放入命中关键字的级别
	 * @return 是否有命中
	 */
	public boolean parse(String content, Vector<Integer> levels) {
		if (!initFlag)
			init();
		if (unionPatterns.isEmpty() || content == null)
			return false;
		Set<AtomicPattern> found = new HashSet<AtomicPattern>();
		int i = minLength - 1;
		while (i < content.length()) {
			Character c = Character.toLowerCase(content.charAt(i));
			Integer shift = shiftTable.get(c);
			if (shift == null) {
				i += minLength;
			} else if (shift > 0) {
				i += shift;
			} else {
				String str = content.substring(0, i + 1);
				for (AtomicPattern ap : hashTable.get(c).SAPS) {
					if (ap.findMatchInString(str))
						found.add(ap);
				}
				i++;
			}
		}
		boolean hit = false;
		for (UnionPattern up : unionPatterns) {
			if (found.containsAll(up.getSet())) {
				levels.add(up.getLevel());
				hit = true;
			}
		}
		return hit;
	}
}
