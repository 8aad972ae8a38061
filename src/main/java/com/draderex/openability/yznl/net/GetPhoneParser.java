/*
 * Turns an HTTP response into a GetPhone by decrypting the body with CipherUtil and a fixed byte
 * array, decoding it as UTF-8 XML and reading the header and body leaves with a pull parser.
 * parse(HttpResponse) performs the byte and decryption steps and passes a new XmlPullParser to
 * parse(XmlPullParser).
 */
package com.draderex.openability.yznl.net;

import com.draderex.openability.net.exception.ParserException;
import com.draderex.openability.net.parser.AbstractParser;
import com.draderex.openability.net.parser.ParserListener;
import com.draderex.openability.net.util.XmlUtil;
import com.draderex.openability.util.CipherUtil;
import com.draderex.openability.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPhoneParser extends AbstractParser<GetPhone> {

    public GetPhoneParser(ParserListener listener) {
        setParserListener(listener);
    }

    @Override
    public GetPhone parse(HttpResponse response) throws ParserException {
        GetPhone getPhone = null;
        try {
            long size = response.getEntity().getContentLength();
            InputStream in = response.getEntity().getContent();
            byte[] buffer = InputByteArray(in, size);
            byte[] bb = "PLACEHOLDER_KEY_".getBytes();
            String xml = new String(CipherUtil.decrypt(buffer, bb), "UTF-8");
            Logger.d(xml);
            XmlPullParser xmlPullParser = XmlUtil
                    .createXmlPullParser(xml);
            getPhone = parse(xmlPullParser);
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from a header or status value, is
            // rethrown as ParserException with only its text.
            throw new ParserException(e.toString());
        }
        return getPhone;
    }

    public GetPhone parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Requires a parser still at START_DOCUMENT; otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        GetPhone lGetPhone = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // A different root is skipped and null is returned, so callers must handle a null
            // GetPhone as well as an exception.
            if (parser.getName().equals("getphoneresp")) {
                lGetPhone = new GetPhone();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                int rettype = Integer.parseInt(parser.nextText());
                                lGetPhone.setRettype(rettype);
                            } else if (parser.getName().equals("retcode")) {
                                int retcode = Integer.parseInt(parser.nextText());
                                lGetPhone.setRetcode(retcode);
                            } else if (parser.getName().equals("retmsg")) {
                                String retmsg = parser.nextText();
                                lGetPhone.setRetmsg(retmsg);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else if (parser.getName().equals("msgbody")) {
                        // Unlike the other responses, msgbody holds the values directly, with no
                        // nested bean element.
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("status")) {
                                // status is the only body value parsed as an int. For example,
                                // <status>1</status> sets 1, but an empty status throws and the
                                // whole response fails.
                                int status = Integer.parseInt(parser.nextText());
                                lGetPhone.setStatus(status);
                            } else if (parser.getName().equals("phone")) {
                                String phone = parser.nextText();
                                lGetPhone.setPhone(phone);
                            } else if (parser.getName().equals("url")) {
                                String url = parser.nextText();
                                lGetPhone.setUrl(url);
                            } else if (parser.getName().equals("port")) {
                                // port is stored as text, so a non-numeric port does not fail
                                // parsing.
                                String port = parser.nextText();
                                lGetPhone.setPort(port);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else {
                        XmlUtil.skipSubTree(parser);
                    }
                }
            } else {
                XmlUtil.skipSubTree(parser);
            }
        }
        return lGetPhone;
    }
}
