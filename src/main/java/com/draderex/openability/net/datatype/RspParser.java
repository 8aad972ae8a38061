/*
 * Reads a whole HTTP response body into bytes, logs it as UTF-8 text, and returns an Rsp holding
 * the raw bytes and all headers; any failure gives null instead of an exception.
 */
package com.draderex.openability.net.datatype;

import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.AbstractParser;
import com.draderex.openability.net.parser.ParserListener;
import com.draderex.openability.util.Logger;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class RspParser extends AbstractParser<Rsp>{

	public RspParser(ParserListener parserListener) {
		super();
		setParserListener(parserListener);
	}
	
	@Override
	public Rsp parse(HttpResponse response) throws ParserException {
		
		Rsp rsp = null;
		
		try {
			// getContentLength returns -1 when the length is unknown; this value is passed on as
			// the read limit.
			long maxCount = response.getEntity().getContentLength();
			InputStream is = response.getEntity().getContent();

			byte[] body = InputByteArray(is, maxCount);
			// Decoded only for logging; the Rsp keeps the undecoded bytes.
			String s = new String(body, "UTF-8");
			Logger.d(s);

			// 获得body和headers
			rsp = new Rsp();
			rsp.setBody(body);
			rsp.setHeaders(response.getAllHeaders());
			
		} catch (Exception e) {
			// Every exception ends here, so callers must treat null as a failed parse.
			rsp = null;
		}
		
		return rsp;
	}
	
}
