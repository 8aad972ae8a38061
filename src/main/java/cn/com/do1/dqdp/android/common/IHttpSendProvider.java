/*
 * Declares one conversion from name/value parameters, a file path and a photo flag into an
 * HttpEntity.
 */
package cn.com.do1.dqdp.android.common;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * http提交的数据实体转换接口
 */
public interface IHttpSendProvider
{
	public HttpEntity generyEntity(List<NameValuePair> params, String filePath, boolean isPhoto) throws Exception;
	
}
