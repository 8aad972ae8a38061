package com.draderex.openability.net.http;

import com.draderex.openability.net.datatype.Rsp;
import com.draderex.openability.net.exception.BaseException;
import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.Parser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpApi implements HttpApi {

	private DefaultHttpClient mHttpClient;

	public AbstractHttpApi(DefaultHttpClient httpClient) {
		mHttpClient = httpClient;
	}

	/**
	 * 执行请求，200时交给解析器，否则抛出BaseException
	 */
	@Override
	public Rsp doHttpRequest(HttpRequestBase httpRequestBase, Parser<? extends Rsp> parser)
			throws ParserException, BaseException, IOException {
		HttpResponse response = mHttpClient.execute(httpRequestBase);
		try {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				throw new BaseException("HTTP " + statusCode, response.getStatusLine().getReasonPhrase());
			}
			return parser.parse(response);
		} finally {
			EntityUtils.consume(response.getEntity());
		}
	}

}
