/*
 * Wraps one Pattern and links it to the UnionPattern it belongs to, testing whether a string ends
 * with the pattern text.
 */
package cn.com.do1.common.util;

class AtomicPattern {
	private Pattern pattern;
	public UnionPattern belongUnionPattern;

	public boolean findMatchInString(String str) {
		boolean found = false;
		if (this.pattern.str.length() <= str.length()) {
			int beginIndex = str.length() - this.pattern.str.length();
			String eqaulLengthStr = str.substring(beginIndex);
			if (this.pattern.str.equalsIgnoreCase(eqaulLengthStr)) {
				found = true;
			}
		}
		return found;
	}

	AtomicPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public UnionPattern getBelongUnionPattern() {
		return this.belongUnionPattern;
	}

	public void setBelongUnionPattern(UnionPattern belongUnionPattern) {
		this.belongUnionPattern = belongUnionPattern;
	}

	public Pattern getPattern() {
		return this.pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}
}
