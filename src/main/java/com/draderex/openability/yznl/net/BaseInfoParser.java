/*
 * Turns an HTTP response into a BaseInfo by decrypting the body with CipherUtil and a fixed byte
 * array, decoding it as UTF-8 XML and walking it with a pull parser. parse(HttpResponse) drives
 * the path and delegates the tree walk to parse(XmlPullParser), which fills the return header and
 * one UserInfo.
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

public class BaseInfoParser extends AbstractParser<BaseInfo> {

    public BaseInfoParser(ParserListener parserListener) {
        setParserListener(parserListener);
    }

    @Override
    public BaseInfo parse(HttpResponse response) throws ParserException {
        BaseInfo baseInfo = null;

        try {
            long size = response.getEntity().getContentLength();
            InputStream in = response.getEntity().getContent();
            // InputByteArray receives the stream together with its declared length. The decrypt
            // call then sees the whole body at once rather than a partial stream.
            byte[] buffer = InputByteArray(in, size);
            byte[] bb = "PLACEHOLDER_KEY_".getBytes();
            String xml = new String(CipherUtil.decrypt(buffer, bb), "UTF-8");
            Logger.d(xml);
            XmlPullParser xmlPullParser = XmlUtil
                    .createXmlPullParser(xml);
            baseInfo = parse(xmlPullParser);
        } catch (Exception e) {
            // Parse errors, a non-numeric rettype or retcode, and decryption or read failures all
            // surface here as ParserException with the original exception's text.
            throw new ParserException(e.toString());
        }

        return baseInfo;
    }

    public BaseInfo parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be fresh; require throws if it has already moved past START_DOCUMENT.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        BaseInfo lBaseInfo = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only a baseinfoqueryresp root produces a result; any other root is skipped and the
            // method returns null.
            if (parser.getName().equals("baseinfoqueryresp")) {
                lBaseInfo = new BaseInfo();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                int rettype = Integer.parseInt(parser.nextText());
                                lBaseInfo.setRettype(rettype);
                            } else if (parser.getName().equals("retcode")) {
                                int retcode = Integer.parseInt(parser.nextText());
                                lBaseInfo.setRetcode(retcode);
                            } else if (parser.getName().equals("retmsg")) {
                                String retmsg = parser.nextText();
                                lBaseInfo.setRetmsg(retmsg);
                            } else {
                                // Unknown header children are skipped whole. The loop relies on
                                // skipSubTree leaving the parser at that element's end tag.
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else if (parser.getName().equals("msgbody")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("userinfo")) {
                                BaseInfo.UserInfo userInfo = new BaseInfo.UserInfo();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    // region, brand and status are kept as raw strings, so unusual
                                    // values here never fail the parse.
                                    if (parser.getName().equals("region")) {
                                        String region = parser.nextText();
                                        userInfo.setRegion(region);
                                    } else if (parser.getName().equals("brand")) {
                                        String brand = parser.nextText();
                                        userInfo.setBrand(brand);
                                    } else if (parser.getName().equals("status")) {
                                        String status = parser.nextText();
                                        userInfo.setStatus(status);
                                    } else {
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                // The UserInfo is attached only after its element closes, so a
                                // second userinfo element replaces the first.
                                lBaseInfo.setUserInfo(userInfo);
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
        return lBaseInfo;
    }
}
