package cn.com.do1.dqdp.android.common;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 默认的提交实体：表单参数，或以文本方式提交的json参数
 */
public class CommSendProvider implements IHttpSendProvider {

	public HttpEntity generyEntity(List<NameValuePair> params, String encode, boolean postTxtBody) throws Exception {
		if (!postTxtBody)
			return new UrlEncodedFormEntity(params, encode);
		JSONObject json = new JSONObject();
		for (NameValuePair pair : params) {
			json.put(pair.getName(), pair.getValue());
		}
		StringEntity entity = new StringEntity(json.toString(), encode);
		entity.setContentType("application/json; charset=" + encode);
		return entity;
	}
}
