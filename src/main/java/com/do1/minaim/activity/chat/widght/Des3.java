package com.do1.minaim.activity.chat.widght;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 机密消息加解密（3DES/CBC，Base64编码）
 */
public class Des3 {
	/** 密钥 */
	private final static String secretKey = "do1.minaim.private@qiwei";
	/** 向量 */
	private final static String iv = "01234567";

	/** 加密 */
	public static String encode(String plainText) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(ChatUtil.encoding));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalArgumentException("加密失败", e);
		}
	}

	/** 解密 */
	public static String decode(String encryptText) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT));
			return new String(data, ChatUtil.encoding);
		} catch (Exception e) {
			throw new IllegalArgumentException("解密失败", e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Key deskey = SecretKeyFactory.getInstance("desede").generateSecret(
				new DESedeKeySpec(secretKey.getBytes(ChatUtil.encoding)));
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(mode, deskey, new IvParameterSpec(iv.getBytes(ChatUtil.encoding)));
		return cipher;
	}
}
