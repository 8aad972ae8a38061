/*
 * Stand-in for the WeChat SDK's com.tencent.mm.algorithm.MD5 (not served by any registry):
 * only getMD5(String), a real MD5 of the UTF-8 bytes as 32 lower-case hex digits.
 */
package com.tencent.mm.algorithm;

import java.security.MessageDigest;

public final class MD5 {

	private MD5() {
	}

	/** MD5摘要，32位小写十六进制；出错时返回null */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
