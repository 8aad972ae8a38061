/*
 * Fetches data over HTTP for the base data source through one HttpHelper that keeps headers,
 * cookies and encoding. Both constructors create the helper and add default headers asking for
 * JSON, marking the request as XMLHttpRequest and naming android as the agent. getDataContext
 * sends the bound parameters with the chosen method to the url, first rewriting the url through
 * the security provider when one is bound. getJsonData parses that body as a JSONObject.
 */
package cn.com.do1.dqdp.android.data;

import android.graphics.drawable.Drawable;

import cn.com.do1.common.util.xml.JDomXMLUtil;
import cn.com.do1.dqdp.android.common.HttpHelper;
import cn.com.do1.dqdp.android.common.HttpMethodType;
import cn.com.do1.dqdp.android.common.HttpResponseCodeException;
import cn.com.do1.dqdp.android.control.BaseActivity;

import org.json.JSONObject;

/**
 * 基于HTTP请求的数据源
 */
public class HttpDataSource extends BaseDataSource implements IDataSource {

	private HttpHelper httpHelper;
	private String url;
	private boolean isHttps = false;
	private HttpMethodType methodType;

	public HttpDataSource(String id, BaseActivity activity) {
		super(id, activity);
		httpHelper = new HttpHelper();
		initHead();
	}

	public HttpDataSource(String id, BaseActivity owner, String url,
			HttpMethodType methodType) {
		super(id, owner);
		this.url = url;
		this.methodType = methodType;
		httpHelper = new HttpHelper();
		initHead();
	}

	public void clearHead() {
		// Removes every header, including the defaults added at construction.
		httpHelper.getHeaders().clear();
	}

	private void initHead() {
		httpHelper.addHeader("Accept", "text/json");
		httpHelper.addHeader("X-Requested-With", "XMLHttpRequest");
		httpHelper.addHeader("user-agent", "android");
	}

	/**
	 * 添加HTTP头
	 * 
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value) {
		httpHelper.addHeader(key, value);
	}

	/**
	 * 添加COOKIE
	 * 
	 * @param key
	 * @param value
	 */
	public void addCookie(String key, String value) {
		httpHelper.addCookie(key, value);
	}

	public String getEncode() {
		return httpHelper.getEncode();
	}

	public void setEncode(String encode) {
		httpHelper.setEncode(encode);
	}

	public HttpMethodType getMethodType() {
		return methodType;
	}

	public void setMethodType(HttpMethodType methodType) {
		this.methodType = methodType;
	}

	public boolean isHttps() {
		return isHttps;
	}

	public void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public JSONObject getJsonData() throws Exception, HttpResponseCodeException {
		// Each call sends a new request. A body that is not a JSON object makes the JSONObject
		// constructor throw.
		String data = this.getDataContext();
		JSONObject json = new JSONObject(data);
		return json;
	}

	@Override
	public JDomXMLUtil getXmlData() {
		return null;
	}

	@Override
	public String getDataContext() throws Exception, HttpResponseCodeException {

		String requestUrl = url;
		// The provider gets the parameters in converted form to build the rewritten url, while
		// sendHttp still receives the unconverted parameters.
		if (super.getSecurityProvider() != null) {
			requestUrl = super.getSecurityProvider().rewriteUrl(url,
					super.getSecurityProvider().paramConvert(super.getParam()));
		}
		return httpHelper.sendHttp(requestUrl, super.getParam(), methodType);
	}

	@Override
	public void doRequest() throws Exception, HttpResponseCodeException {
		// Sends to the plain url without the security rewrite and discards the response body.
		httpHelper.sendHttp(url, super.getParam(), methodType);
	}

	@Override
	public Drawable getImage() {

		// Downloads from the url directly; bound parameters are not sent.
		return httpHelper.downImage(url);
	}

	@Override
	public Object requestSource() {
		return null;
	}

	public HttpHelper getHelperInstance() {
		return httpHelper;
	}
}
