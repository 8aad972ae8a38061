package cn.com.do1.common.util.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，输出32位小写十六进制串（与SecurityUtil一致）
 */
public class MD5 {

	/**
	 * 取字符串(UTF-8)的MD5值
	 * @param inStr 原始串
	 * @return 32位小写十六进制MD5串
	 */
	public String getMD5ofStr(String inStr) throws UnsupportedEncodingException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hs = new StringBuilder();
		for (byte b : digest) {
			String stmp = Integer.toHexString(b & 0XFF);
			if (stmp.length() == 1)
				hs.append("0");
			hs.append(stmp);
		}
		return hs.toString();
	}
}
