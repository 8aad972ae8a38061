/*
 * Holds a pattern string and reads its characters counted from the end.
 */
package cn.com.do1.common.util;

class Pattern 
{
	public String str;
	
	Pattern(String str)
	{
		this.str = str;
	}
	
	/**
	 * Index 0 is the last character; for "abc", charAtEnd(0) is 'c'. Out-of-range indexes give
	 * char 0.
	 */
	public char charAtEnd(int index)
	{
		if(str.length() > index)
		return str.charAt(str.length() - index - 1);
		else
		return 0;
	}

	public String getStr() {
		return str;
	}
}
