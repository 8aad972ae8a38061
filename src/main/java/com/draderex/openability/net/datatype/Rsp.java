package com.draderex.openability.net.datatype;

import org.apache.http.Header;

/**
 * 响应：消息体与响应头
 */
public class Rsp {

	private byte[] mBody;
	private Header[] mHeaders;

	public Rsp() {
	}

	public byte[] getBody() {
		return mBody;
	}

	public void setBody(byte[] body) {
		mBody = body;
	}

	public Header[] getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Header[] headers) {
		mHeaders = headers;
	}

}
