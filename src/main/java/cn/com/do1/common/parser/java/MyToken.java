/*
 * Token subclass that sets kind and image in its constructor; newToken returns an instance as a
 * plain Token.
 */
package cn.com.do1.common.parser.java;

public class MyToken extends Token {
	int realKind = 126;

	public MyToken(int kind, String image) {
		this.kind = kind;
		this.image = image;
	}

	public static final Token newToken(int ofKind, String tokenImage) {
		return new MyToken(ofKind, tokenImage);
	}
}
