package cn.com.do1.common.parser.java;

/**
 * 词法单元
 */
public class Token {
	/** 单元类型 */
	public int kind;

	/** 单元的文本 */
	public String image;

	public String toString() {
		return image;
	}
}
