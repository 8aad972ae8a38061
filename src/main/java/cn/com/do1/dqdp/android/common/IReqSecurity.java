package cn.com.do1.dqdp.android.common;

import cn.com.do1.dqdp.android.exception.BaseException;

import java.util.Map;

/**
 * 请求参数的安全性处理
 */
public interface IReqSecurity {
	
	/**
	 * 处理请求参数,返回以指定符号分开的数据串
	 * @param paramsMap 请求参数
	 * @return
	 * @throws Exception
	 */
	public String[] paramConvert(Map<String, Object> paramsMap) throws Exception;

	/**
	 * 返回的参数做某种转换处理 
	 * @param wapUrl
	 * @param sig
	 * @return
	 */
	public String rewriteUrl(String wapUrl, String[] sig);
	
	/**
	 * 某字段值做某种转换处理(加密)
	 * @param value
	 */
	public String secValue(String value) throws BaseException, Exception;
}
