package com.draderex.openability.net.datatype;

/**
 * 请求：地址、消息体与方式（1 GET，2 POST）
 */
public class Req {

	public static final int REQ_GET = 1;
	public static final int REQ_POST = 2;

	private String mUrl;
	private byte[] mBody;
	private int mReqType = REQ_GET;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public byte[] getBody() {
		return mBody;
	}

	public void setBody(byte[] body) {
		mBody = body;
	}

	public int getReqType() {
		return mReqType;
	}

	public void setReqType(int reqType) {
		mReqType = reqType;
	}

}
