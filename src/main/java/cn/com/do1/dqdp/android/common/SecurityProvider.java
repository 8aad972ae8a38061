package cn.com.do1.dqdp.android.common;

import cn.com.do1.common.util.security.MD5;

import java.io.UnsupportedEncodingException;

public class SecurityProvider {
	private String globalKey; // 全局传输加密的私钥
	
	/**
	 * 执行传输加密私钥
	 * @param key
	 */
	public void setGlobalKey(String key){
		globalKey = key;
	}
	
	/**
	 * 装入原始串获取MD5
	 * @param originStr 原始串
	 * @return 经过MD5加密后的加密串
	 */
	public String getMD5(String originStr) throws UnsupportedEncodingException{
		MD5 md5 = new MD5();
		return md5.getMD5ofStr(originStr);
	}
}
