/*
 * Wraps one shared Apache HttpClient to send GET, form POST and multipart file requests, return
 * the body text or JSON, and download images and files. The client, its scheme registry, its
 * proxy, and the per-URL-prefix global parameter and header maps are static, so every instance
 * shares them. Each instance adds its own extra headers and cookies, a body character set and a
 * send provider that builds POST entities. A request goes through parseUrl to register a default
 * scheme, then setHeader, then execute, then responseProc, which returns the body only for status
 * 200.
 */
package cn.com.do1.dqdp.android.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.do1.common.util.AssertUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP辅助软件包
 *
 */
public class HttpHelper {

	// 全局参数设定
	private static Map<String, Map<String, String>> globalParam = new HashMap<String, Map<String, String>>(5);
	/**
	 * Global headers keyed by URL prefix, built by setGlobalHeader and addGlobalCookie. setHeader
	 * applies each entry whose prefix starts the request URL, so several prefixes can match one
	 * URL.
	 */
	private static Map<String, Map<String, String>> globalHead = new HashMap<String, Map<String, String>>(5);

	private static boolean usingHttps = false;
	/**
	 * Ports registered through setHttpPort and setHttpsPort, kept as strings in call order;
	 * duplicates are appended again.
	 */
	private static List<String> httpPortList = new ArrayList<String>(),
			httpsPortList = new ArrayList<String>();

	private static HttpClient httpclient;
	private static HttpHost proxy;

	// 发送头字段
	private Map<String, String> headers = new HashMap<String, String>();

	static {
		// The scheme registry starts empty, so no scheme exists until parseUrl registers port 80
		// or 443 on the first request, or a caller registers one through setHttpPort, setHttpsPort
		// or setHttpsParam.
		HttpParams params = new BasicHttpParams();
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
		httpclient = new DefaultHttpClient(ccm, params);
		setConnectionParam(CoreConnectionPNames.TCP_NODELAY, true); // 收发包的间隔
		// Connect timeout is 30000 ms; no socket read timeout is set here.
		setConnectionParam(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		// 不自动跟随重定向，仅记录跳转地址
		((DefaultHttpClient) httpclient).setRedirectHandler(new RedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				// Only logs the target. Returning false stops the client from following redirects,
				// so a 3xx reaches responseProc and is thrown as HttpResponseCodeException.
				if (response.getLastHeader("location") != null)
					Log.e("xxxx", "isRedirectRequested.context:" + context.toString() + "|" + response.getLastHeader("location").getValue());
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				return null;
			}
		});

	}

	/**
	 * sendProvider starts null, so every new instance gets a CommSendProvider. The field is public
	 * and can be swapped afterwards to change how POST bodies are built.
	 */
	public HttpHelper() {
		if (this.sendProvider == null)
			this.sendProvider = new CommSendProvider();
	}

	/**
	 * 通过HTTP的POST或者GET方式联网
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param param   参数中，包含 key,value对的HashMap，该参数也可以为空
	 * @param method  HTTP方式选定 POST、GET
	 * @return Json结构参数
	 * @throws Exception
	 */
	public JSONObject getJSONFromHttp(String urlStr, Map<String, Object> param, HttpMethodType method) throws Exception, HttpResponseCodeException {
		// Each branch turns a null or empty body into a null result instead of parsing it, so
		// callers must check for null. Non-200 statuses never reach this point because
		// responseProc throws first.
		JSONObject jsonObj = null;
		String rs;
		switch (method) {
		case GET:
			rs = sendGetHttp(urlStr, param);
			Log.d("dqdp-android", "return is:" + rs);
			if (rs != null && !"".equals(rs))
				jsonObj = new JSONObject(rs);
			break;
		case POST:
			rs = sendPostHttp(urlStr, param);
			Log.d("dqdp-android", "return is:" + rs);
			if (rs != null && !"".equals(rs))
				jsonObj = new JSONObject(rs);
			break;
		case FILE:
			rs = sendFileHttp(urlStr, param);
			Log.d("dqdp-android", "return is:" + rs);
			if (rs != null && !"".equals(rs))
				jsonObj = new JSONObject(rs);
			break;
		default:
			throw new IllegalArgumentException("参数中的HTTP访问方式有误");
		}

		return jsonObj;
	}

	/**
	 * 通过HTTP的POST或者GET方式联网
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param urlParam   参数中，都是已经编好URL的参数,多个参数之间必须是&,参数的值已经过了urlencode
	 * @param method  HTTP方式选定 POST、GET
	 * @return Json结构参数
	 * @throws Exception
	 */
	public JSONObject getJSONFromHttp(String urlStr, String urlParam, HttpMethodType method) throws Exception, HttpResponseCodeException {
		// Decodes the encoded query string into a map with parseParmMap, then sends it through the
		// map overload. For GET the map is encoded again by sendGetHttp.
		return this.getJSONFromHttp(urlStr, this.parseParmMap(urlParam), method);
	}

	/**
	 * 通过HTTP的POST或者GET方式联网,返回字符串
	 *
	 * @param urlStr 	HTTP方式联网的URL地址
	 * @param urlParam  参数中，都是已经编好URL的参数,多个参数之间必须是&,参数的值已经过了urlencode
	 * @param method 	HTTP方式选定 POST、GET
	 * @return String结构参数
	 * @throws Exception
	 */
	public String sendHttp(String urlStr, String urlParam, HttpMethodType method) throws Exception, HttpResponseCodeException {
		return this.sendHttp(urlStr, this.parseParmMap(urlParam), method);
	}

	/**
	 * 通过HTTP的POST或者GET方式联网,返回字符串
	 *
	 * @param urlStr 	  HTTP方式联网的URL地址
	 * @param param		  参数中，是项值对的Map结构,值Map.put的时候必须是String对象
	 * @param method  	  HTTP方式选定 POST、GET
	 * @return String结构参数
	 * @throws Exception
	 */
	public String sendHttp(String urlStr, Map<String, Object> param, HttpMethodType method) throws Exception, HttpResponseCodeException {
		// Unlike getJSONFromHttp, returns the raw body text. FILE sends a multipart request
		// through sendFileHttp.
		String result = "";

		switch (method) {
		case GET:
			result = sendGetHttp(urlStr, param);
			break;
		case POST:
			result = sendPostHttp(urlStr, param);
			break;
		case FILE:
			result = sendFileHttp(urlStr, param);
			break;
		default:
			throw new IllegalArgumentException("参数中的HTTP访问方式有误");
		}
		return result;
	}

	/**
	 * Each pair needs at least one character on both sides of '='. In "a=1&b=&c=3" the pair "b="
	 * has no value and is dropped. In "a=b=c" the greedy key becomes "a=b" with value "c".
	 */
	private Pattern paramPat = Pattern.compile("([^&]+)=([^&]+)");

	public Map<String, Object> parseParmMap(String paramStr) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Keys and values are URL-decoded with the current encode setting. A repeated key keeps
		// its last value because the HashMap overwrites it.
		Matcher mat = paramPat.matcher(paramStr);
		while (mat.find()) {
			param.put(decodeParam(mat.group(1)), decodeParam(mat.group(2)));
		}

		return param;
	}

	private String decodeParam(String s) {
		try {
			// If the charset name is not supported, the undecoded text is returned unchanged
			// rather than failing the request.
			return URLDecoder.decode(s, encode);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static void setHttpPort(int port) {
		// Registering "http" again replaces the earlier plain scheme in the shared registry, so
		// the last port wins for every instance.
		httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
		httpPortList.add(String.valueOf(port));
	}

	public static void setHttpsPort(int port, String cred) throws KeyManagementException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, IOException, CertificateException {
		if (!usingHttps) {
			usingHttps = true;
		}

		// Uses the library's default SSL socket factory and replaces any https scheme registered
		// earlier, including one from setHttpsParam.
		httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), port));
		httpsPortList.add(String.valueOf(port));
	}

	public static void setHttpsParam(String pass, String certFileName, int port) throws KeyStoreException, IOException, CertificateException,
			NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException {
		// Builds an https scheme that trusts the certificates in a local key store file. The file
		// is read with the given password and closed even if loading fails.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream instream = new FileInputStream(new File(certFileName));

		try {
			//加载本地的安全证书
			trustStore.load(instream, pass.toCharArray());
		} finally {
			instream.close();
		}

		SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
		Scheme sch = new Scheme("https", socketFactory, port);
		// Replaces any earlier https scheme, so calling setHttpsPort or letting parseUrl register
		// a default afterwards would discard this trust store. parseUrl only registers when none
		// is present.
		httpclient.getConnectionManager().getSchemeRegistry().register(sch);

	}

	/**
	 * 通过HTTP的GET方式联网，返回字符串
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param param   参数中，包含 key,value对的HashMap，该参数也可以为空
	 * @return String格式的结果，可以采用JSONObject obj=new JSONObject(str);
	 * 方式将其转换为JSONObject对象
	 */
	public String sendGetHttp(String urlStr, Map<String, Object> param) throws Exception, HttpResponseCodeException {
		// A null map gives an empty query. Each value is turned into text with toString, so a null
		// value throws NullPointerException, and the pairs are form-encoded with the current
		// encode setting.
		StringBuilder parmStr = new StringBuilder("");
		if (param != null) {
			List<NameValuePair> parm = new ArrayList<NameValuePair>();
			Iterator<Entry<String, Object>> it = param.entrySet().iterator();
			Map.Entry<String, Object> paramEntity;
			while (it.hasNext()) {
				paramEntity = it.next();
				parm.add(new BasicNameValuePair(paramEntity.getKey(), paramEntity.getValue().toString()));
			}
			parmStr.append(URLEncodedUtils.format(parm, encode));
		}
		return sendGetHttp(urlStr, parmStr.toString());
	}

	/**
	 * 设置httpclient的参数
	 *
	 * @param key
	 * @param val
	 */
	public static void setConnectionParam(String key, Object val) {
		// Changes the shared client's parameters, so the change affects every instance and every
		// later request.
		httpclient.getParams().setParameter(key, val);
	}

	/**
	 * 通过HTTP的GET方式联网，返回字符串
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param urlParm 参数部分，都已经将其加入到URL地址中，该参数也可以为空
	 * @return String格式的结果，可以采用JSONObject obj=new JSONObject(str);
	 * 方式将其转换为JSONObject对象
	 */
	public String sendGetHttp(String urlStr, String urlParm) throws Exception, HttpResponseCodeException {
		// Called for its side effect of registering a default scheme; the request itself uses the
		// URL as the caller passed it.
		this.parseUrl(urlStr);
		String str;
		urlStr += urlStr.indexOf("?") > 0 ? "&" + urlParm : "?" + urlParm;
		urlStr = this.appendGlobalParam(urlStr, null);
		Log.d("dqdp-android", "远程URL" + urlStr);
		logCookies();
		HttpGet request = new HttpGet(urlStr);
		setHeader(request, urlStr);
		try {
			HttpResponse response = httpclient.execute(request);
			str = responseProc(response);
		} finally {
			// Abort runs after the body is fully read by responseProc, so it releases the pooled
			// connection whether the call succeeded or threw.
			request.abort();
		}
		Log.d("dqdp-android", "return is:" + str);

		return str;
	}

	/**
	 * Works in two modes. When param is a List, global pairs are added to it and the URL comes
	 * back unchanged (POST). Otherwise each pair is appended to the URL as "&key=value" (GET).
	 */
	private String appendGlobalParam(String url, Object param) {
		for (Map.Entry<String, Map<String, String>> stringMapEntry : globalParam.entrySet()) {
			if (url.startsWith(stringMapEntry.getKey())) {
				for (Map.Entry<String, String> paramEntry : stringMapEntry.getValue().entrySet()) {
					Log.d("dqdp-android", "HTTP处理过程发送了参数:" + paramEntry.getKey() + "|" + paramEntry.getValue());
					if (param instanceof List)
						((List) param).add(new BasicNameValuePair(paramEntry.getKey(), paramEntry.getValue()));
					else url += "&" + paramEntry.getKey() + "=" + paramEntry.getValue();
				}
			}
		}
		return url;
	}

	/**
	 * 通过HTTP的POST方式联网，返回字符串
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param param   参数中，包含 key,value对的HashMap，该参数也可以为空
	 * @return String格式的结果，可以采用JSONObject obj=new JSONObject(str);
	 * 方式将其转换为JSONObject对象
	 */
	public String sendPostHttp(String urlStr, Map<String, Object> param) throws Exception, HttpResponseCodeException {
		Log.d("dqdp-android", "远程URL" + urlStr);
		this.parseUrl(urlStr);
		String str;
		logCookies();
		HttpPost request = new HttpPost(urlStr);

		List<NameValuePair> parm = new ArrayList<NameValuePair>();
		if (param != null) {
			Iterator<Entry<String, Object>> it = param.entrySet().iterator();
			Map.Entry<String, Object> paramEntity;
			while (it.hasNext()) {
				paramEntity = it.next();
				Log.d("dqdp-android", "HTTP处理过程发送了参数:" + paramEntity.getKey() + "|" + paramEntity.getValue());
				parm.add(new BasicNameValuePair(paramEntity.getKey(), paramEntity.getValue().toString()));
			}
		}
		// The returned URL is discarded here. This call only fills the list, so global parameters
		// travel in the POST body.
		this.appendGlobalParam(urlStr, parm);

		// The send provider decides the entity format from the pairs, the charset and the
		// postTxtBody flag.
		request.setEntity(this.sendProvider.generyEntity(parm, encode, postTxtBody));
		this.setHeader(request, urlStr);

		try {
			HttpResponse response = httpclient.execute(request);
			str = responseProc(response);
		} finally {
			request.abort();
		}
		Log.d("dqdp-android", "return is:" + str);

		return str;
	}

	private void logCookies() {
		// Cookies set by responses stay in the shared client's store and are sent by later
		// requests from every instance. This only logs their names.
		List<Cookie> cookies = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			Log.d("dqdp-android", "cookie:" + cookie.getName());
		}
	}

	/**
	 * 发送程序辅助类
	 */
	public IHttpSendProvider sendProvider;

	/**
	 * Runs sendHttp on ThreadPoolUtil and replies through the handler. A message with what 0
	 * carries the result string; what 1 carries the exception. The handler decides which thread
	 * handles the reply.
	 */
	public void callHttp(final String urlStr, final Map<String, Object> param, final HttpMethodType method, final Handler handler) {
		ThreadPoolUtil.execute(new Runnable() {
			public void run() {
				try {

					String result = sendHttp(urlStr, param, method);
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				} catch (HttpResponseCodeException e) {
					Log.e("dqdp-android", e.getMessage(), e);
					Message msg = handler.obtainMessage(1, e);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("dqdp-android", e.getMessage(), e);
					Message msg = handler.obtainMessage(1, e);
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 通过HTTP的POST或者GET方式联网,返回字符串
	 *
	 * @param urlStr  HTTP方式联网的URL地址
	 * @param param   参数中，都是Map结构,值Map.put的时候當value是File的時候,認爲要上傳的是文件
	 * @return String结构参数
	 * @throws Exception
	 */
	public String sendFileHttp(String urlStr, Map<String, Object> param) throws Exception, HttpResponseCodeException {
		// Global parameters are not added on this path; only global and instance headers are
		// applied through setHeader.
		HttpContext localContext = new BasicHttpContext();
		Log.d("dqdp-android", "远程URL" + urlStr);
		this.parseUrl(urlStr);
		HttpPost request = new HttpPost(urlStr);

		this.setHeader(request, urlStr);

		if (param != null) {
			MultipartEntity reqEntity = new MultipartEntity(); // MIME类型,文件表单

			for (Map.Entry<String, Object> paramEntity : param.entrySet()) {
				File paramFile;
				// A String value is treated as a path. If a file exists there it is uploaded as a
				// file, otherwise the text is sent as a plain part. A path that does not exist
				// therefore goes out as its own text.
				if (paramEntity.getValue() instanceof File)
					paramFile = (File) paramEntity.getValue();
				else paramFile = new File(paramEntity.getValue().toString());
				if (paramFile.exists()) {
					FileBody file = new FileBody(paramFile);
					StringBody descript = new StringBody(paramEntity.getKey());
					Log.d("dqdp-android", "login" + "HTTP处理过程发送了参数:" + paramEntity.getKey() + "|" + paramEntity.getValue());
					reqEntity.addPart(paramEntity.getKey(), file);
					// Every uploaded file also adds a "descript" part holding its field name, so
					// two files produce two "descript" parts.
					reqEntity.addPart("descript", descript); // 附加属性
				} else {
					reqEntity.addPart(paramEntity.getKey(), new StringBody(paramEntity.getValue().toString()));
					Log.d("dqdp-android", "login" + "HTTP处理过程发送了参数:" + paramEntity.getKey() + "|" + paramEntity.getValue());
				}
			}

			request.setEntity(reqEntity);// 上传文件
		}

		String result;
		try {
			HttpResponse response = httpclient.execute(request, localContext);
			result = this.responseProc(response);
		} finally {
			request.abort();
		}
		Log.d("dqdp-android", "return is:" + result);
		return result;
	}

	Pattern urlPrePat = Pattern.compile("https?://([^/]*)?/?");

	private String getUrlPerfix(String urlStr) {
		Matcher mat = urlPrePat.matcher(urlStr);
		// Returns the empty string when the text has no http or https scheme.
		return mat.find() ? mat.group(1) : "";
	}

	/**
	 * Only status 200 is treated as success. Any other code, including other 2xx and the 3xx codes
	 * left unfollowed, throws with the status code and reason phrase.
	 */
	private String responseProc(HttpResponse response) throws IOException, HttpResponseCodeException {
		String result = "";
		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			HttpEntity entity = response.getEntity();
			// The body is decoded with the instance encode setting, defaulting to UTF-8.
			result = EntityUtils.toString(entity, encode);
			break;
		default:
			throw new HttpResponseCodeException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
		}
		return result;
	}

	/**
	 * 获取远程的图片
	 */
	public Drawable downImage(String url) {
		InputStream is = null;
		try {
			HttpPost httpPost;
			parseUrl(url);

			httpPost = new HttpPost(url);

			setHeader(httpPost, url);

			try {
				HttpResponse response = httpclient.execute(httpPost);
				// On a non-200 status the stream stays null and is passed to createFromStream as
				// is. Exceptions are logged and turned into a null result.
				if (response.getStatusLine().getStatusCode() == 200)  //请求成功
					is = response.getEntity().getContent();
				return Drawable.createFromStream(is, "src");
			} finally {
				httpPost.abort();
			}
		} catch (Exception e) {
			Log.e("dqdp-android", "", e);
			return null;
		} finally {
			// The outer finally closes the stream after the inner finally has already aborted the
			// request.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取远程的图片
	 */
	public InputStream downImageStream(String url, HttpPost httpPost) {
		// The caller owns httpPost: the returned stream stays tied to the open connection, so the
		// caller must read it and then abort the request, as downloadFile does. Null comes back on
		// a non-200 status or on any exception.
		try {
			InputStream is = null;
			parseUrl(url);
			setHeader(httpPost, url);
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200)  //请求成功
				is = response.getEntity().getContent();
			return is;
		} catch (Exception e) {
			Log.e("dqdp-android", "", e);
		}
		return null;
	}

	/**
	 * 下载远程的文件
	 *
	 * @param url		值是一个http的url
	 * @param fileName	值是一个file的Path
	 * @return 下载到本地的文件对象
	 */
	public File downloadFile(String url, String fileName) {
		InputStream is = null;
		FileOutputStream out = null;
		// The request is created here so the finally block can abort it after the copy ends or
		// fails.
		HttpPost httpPost = new HttpPost(url);
		try {
			parseUrl(url);
			is = this.downImageStream(url, httpPost);
			out = new FileOutputStream(fileName);
			byte[] readByte = new byte[1024];
			int len;
			// If downImageStream returned null, this read throws. The exception is logged and the
			// method returns null, but the target file has already been opened by then.
			while ((len = is.read(readByte)) != -1) {
				out.write(readByte, 0, len);
			}
			out.flush();
			// Copies in 1024-byte chunks and returns a new File for the same path once all bytes
			// are flushed.
			return new File(fileName);
		} catch (Exception e) {
			Log.e("dqdp-android", e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("dqdp-android", e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("dqdp-android", e.getMessage(), e);
				}
			}

			httpPost.abort();
		}
		return null;
	}

	/**
	 * 设置全局参数,每次请求遇到这个路径前缀url,将会发送一次这个参数
	 *
	 * @param urlPre 	路径前缀,如:http://203.0.113.10:8081
	 * @param key		参数名
	 * @param value		参数值
	 */
	public static void setGlobalParam(String urlPre, String key, String value) {
		// Entries are keyed by the exact prefix string. The same key set twice under one prefix
		// keeps the later value.
		Map<String, String> param = globalParam.get(urlPre);
		if (param == null)
			param = new HashMap<String, String>();
		param.put(key, value);
		globalParam.put(urlPre, param);
	}

	/**
	 * 设置全局头信息,每次请求遇到这个路径前缀url,将会发送这个头
	 *
	 * @param urlPre 	路径前缀,如:http://203.0.113.10:8081
	 * @param key		头名
	 * @param value		头的值
	 */
	public static void setGlobalHeader(String urlPre, String key, String value) {
		Map<String, String> param = globalHead.get(urlPre);
		if (param == null)
			param = new HashMap<String, String>();
		param.put(key, value);
		globalHead.put(urlPre, param);
	}

	/**
	 * 添加Cookie的信息，多个Cookie之间，是通过';'分割的，该操作，可以设定多个Cookie的值<br/>
	 * 比如原有的Cookie是 cookie1=cookie1Value;cookie2=cookie2Value<br/>
	 * 想要添加cookie5=cookie5Value之后，Cookie是 <br/>cookie5=cookie5Value;cookie1=cookie1Value;cookie2=cookie2Value<br/>
	 * 具体使用方式如下<br/>
	 * HttpHelper.addGlobalCookie(urlPre, "cookie5", "cookie5Value");
	 *
	 * @param urlPre   Http请求的地址前缀
	 * @param cookieName  Cookie的名字
	 * @param cookieValue Cookie的值
	 */
	public static void addGlobalCookie(String urlPre, String cookieName, String cookieValue) {
		// Shares globalHead with setGlobalHeader, so a "Cookie" header set there is extended here
		// and the reverse. The new cookie is put in front of any existing value.
		Map<String, String> head = globalHead.get(urlPre);
		if (head == null)
			head = new HashMap<String, String>();
		String orgValue = head.get("Cookie");
		if (AssertUtil.isEmpty(orgValue))
			head.put("Cookie", String.format("%s=%s", cookieName, cookieValue));
		else head.put("Cookie", String.format("%s=%s;%s", cookieName, cookieValue, orgValue));
		globalHead.put(urlPre, head);
	}

	public static void clearGlobal() {
		// Clears global headers and parameters only; cookies in the client's store, the schemes
		// and the proxy stay as they are.
		globalHead.clear();
		globalParam.clear();
	}

	/**
	 * 设置HTTP的头信息
	 */
	public void setHeader(HttpRequestBase http, String url) {
		// Adds a "charset" header on every request. Later setHeader calls replace headers of the
		// same name, so instance headers applied last override global ones, and among matching
		// prefixes the HashMap's iteration order decides.
		http.addHeader("charset", encode);
		for (Map.Entry<String, Map<String, String>> stringMapEntry : globalHead.entrySet()) {
			if (url.startsWith(stringMapEntry.getKey())) {
				for (Map.Entry<String, String> paramEntry : stringMapEntry.getValue().entrySet()) {
					Log.d("dqdp-android", "HTTP处理过程发送了头:" + paramEntry.getKey());
					http.setHeader(paramEntry.getKey(), paramEntry.getValue());
				}
			}
		}
		for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
			Log.d("dqdp-android", "HTTP处理过程发送了头:" + headerEntry.getKey());
			http.setHeader(headerEntry.getKey(), headerEntry.getValue());
		}
	}

	public static HttpHost getProxy() {
		return proxy;
	}

	public static void setProxy(HttpHost _proxy) {
		// Stored in the shared client's parameters, so the proxy applies to every instance.
		// Passing null removes it.
		proxy = _proxy;
		if (proxy != null)
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		else httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/**
	 * 添加Cookie的信息，多个Cookie之间，是通过';'分割的，该操作，可以设定多个Cookie的值<br/>
	 * 比如原有的Cookie是 cookie1=cookie1Value;cookie2=cookie2Value<br/>
	 * 想要添加cookie5=cookie5Value之后，Cookie是 <br/>cookie5=cookie5Value;cookie1=cookie1Value;cookie2=cookie2Value<br/>
	 * 具体使用方式如下<br/>
	 * httpHelper.addCookie("cookie5","cookie5Value");
	 *
	 * @param cookieName  Cookie的名字
	 * @param cookieValue Cookie的值
	 */
	public void addCookie(String cookieName, String cookieValue) {
		// Prepends to this instance's Cookie header only. Adding the same name twice leaves both
		// pairs in the header.
		String orgValue = this.headers.get("Cookie");
		if (AssertUtil.isEmpty(orgValue))
			headers.put("Cookie", String.format("%s=%s", cookieName, cookieValue));
		else headers.put("Cookie", String.format("%s=%s;%s", cookieName, cookieValue, orgValue));
	}

	public void addHeader(String headerName, String headerValue) {
		// Replaces any earlier value for the same name. A later addCookie builds on a "Cookie"
		// header set here.
		headers.put(headerName, headerValue);
	}

	private String parseUrl(String oUrl) throws IOException, CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		final int httpDefault = 80, httpsDefault = 443;
		String url = oUrl.toLowerCase();
		if (!(url.startsWith("http://") || url.startsWith("https://")))
			url = "http://" + url;
		URL u = new URL(url);

		//判断选择http还是https
		if ("http".equals(u.getProtocol())) {
			// Registers port 80 or 443 only when that scheme is missing, so a port set earlier by
			// the caller is kept.
			if (httpclient.getConnectionManager().getSchemeRegistry().get("http") == null)
				setHttpPort(httpDefault);
		}
		if ("https".equals(u.getProtocol())) {
			if (httpclient.getConnectionManager().getSchemeRegistry().get("https") == null)
				setHttpsPort(httpsDefault, "TLS");
		}

		return url;
	}

	public Map<String, String> getHeaders() {
		// Returns the live map, so changes made through it apply to this instance's later
		// requests.
		return headers;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		/*
		 * An HTTP sender may send data to the recipient encoded in the character set specified by the parameter,
		 * if any, given with the media-type.
		 */
		httpclient.getParams().setParameter("charset", encode);
		this.encode = encode;
	}

	/**
	 * Charset used for URL decoding, form encoding, the "charset" header and decoding response
	 * bodies.
	 */
	private String encode = "UTF-8";

	public static HttpClient getHttpclient() {
		return httpclient;
	}

	/**
	 * post的时候，是否单独提交参数体
	 */
	public boolean postTxtBody = false;

	public static void main(String[] args) {
		try {
			// Registers https on 443 before the first request, so parseUrl finds a scheme and does
			// not add its own.
			HttpHelper.setHttpsPort(443, "TLS");
			String out = new HttpHelper().sendGetHttp("https://dynamic.12306.cn/otsweb/", "");

			System.out.println(out);
		} catch (HttpResponseCodeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
