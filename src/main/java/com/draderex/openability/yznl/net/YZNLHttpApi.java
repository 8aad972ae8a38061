package com.draderex.openability.yznl.net;

import android.content.Context;

import com.draderex.openability.net.datatype.Req;
import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.datatype.RspParser;
import com.draderex.openability.net.http.BaseHttpApi;
import com.draderex.openability.net.parser.ParserListener;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 能力开放平台的请求：按Req组装GET/POST，交给对应的解析器
 */
public class YZNLHttpApi extends BaseHttpApi {

	/** 代码中写定的平台地址 */
	private static final String SERVICE_HOST = "http://203.0.113.10:9040";
	/** 设置：平台的实际地址（系统属性openability.url，默认本机） */
	private static final String SERVICE_HOST_PROPERTY = "openability.url";
	private static final String DEFAULT_SERVICE_HOST = "http://127.0.0.1:8090";

	private static YZNLHttpApi mInstance = null;

	private YZNLHttpApi() {
		// 五个查询各自一个线程并发请求，需要线程安全的连接池
		super(new DefaultHttpClient(new PoolingClientConnectionManager()));
	}

	public static synchronized YZNLHttpApi Instance(Context context) {
		if (mInstance == null) {
			mInstance = new YZNLHttpApi();
		}
		return mInstance;
	}

	public GetPhone reqGetPhone(Req req, ParserListener l) throws Exception {
		return (GetPhone) doHttpRequest(createRequest(req), new GetPhoneParser(l));
	}

	public GprsFlow reqGprsFlow(Req req, ParserListener l) throws Exception {
		return (GprsFlow) doHttpRequest(createRequest(req), new GprsFlowParser(l));
	}

	public PPackage reqPackage(Req req, ParserListener l) throws Exception {
		return (PPackage) doHttpRequest(createRequest(req), new PPackageParser(l));
	}

	public BaseInfo reqBaseInfo(Req req, ParserListener l) throws Exception {
		return (BaseInfo) doHttpRequest(createRequest(req), new BaseInfoParser(l));
	}

	public Balance reqBalance(Req req, ParserListener l) throws Exception {
		return (Balance) doHttpRequest(createRequest(req), new BalanceParser(l));
	}

	public Rsp reqRsp(Req req, ParserListener l) throws Exception {
		return doHttpRequest(createRequest(req), new RspParser(l));
	}

	private HttpRequestBase createRequest(Req req) {
		String url = req.getUrl();
		if (url.startsWith(SERVICE_HOST)) {
			url = System.getProperty(SERVICE_HOST_PROPERTY, DEFAULT_SERVICE_HOST)
					+ url.substring(SERVICE_HOST.length());
		}
		if (req.getReqType() == Req.REQ_POST) {
			HttpPost post = new HttpPost(url);
			if (req.getBody() != null) {
				post.setEntity(new ByteArrayEntity(req.getBody()));
			}
			return post;
		}
		return new HttpGet(url);
	}

}
