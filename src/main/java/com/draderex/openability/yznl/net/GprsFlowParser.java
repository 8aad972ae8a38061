/*
 * Turns an HTTP response into a GprsFlow by decrypting the body with CipherUtil and a fixed byte
 * array, decoding it as UTF-8 XML and walking it with a pull parser. parse(HttpResponse) handles
 * bytes and decryption, then parse(XmlPullParser) fills the return header. It also builds a list
 * of GprsPackage entries from the body, one per gprspackage element in document order.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GprsFlowParser extends AbstractParser<GprsFlow> {

    public GprsFlowParser(ParserListener listener) {
        setParserListener(listener);
    }

    @Override
    public GprsFlow parse(HttpResponse response) throws ParserException {
        GprsFlow gprsFlow = null;
        try {
            long size = response.getEntity().getContentLength();
            InputStream in = response.getEntity().getContent();
            // InputByteArray gets the stream plus the declared entity length and returns the
            // encrypted body bytes.
            byte[] buffer = InputByteArray(in, size);
            byte[] bb = "PLACEHOLDER_KEY_".getBytes();
            String xml = new String(CipherUtil.decrypt(buffer, bb), "UTF-8");
            Logger.d(xml);
            XmlPullParser xmlPullParser = XmlUtil
                    .createXmlPullParser(xml);
            gprsFlow = parse(xmlPullParser);
        } catch (Exception e) {
            // Read, decryption, XML and integer-parse failures all reach callers as
            // ParserException holding the cause's toString() text.
            throw new ParserException(e.toString());
        }
        return gprsFlow;
    }

    public GprsFlow parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must not have been advanced yet, or require throws.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        GprsFlow lGprsFlow = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // A root with another name is skipped, and null is returned instead of a GprsFlow.
            if (parser.getName().equals("gprsflowqueryresp")) {
                lGprsFlow = new GprsFlow();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                int rettype = Integer.parseInt(parser.nextText());
                                lGprsFlow.setRettype(rettype);
                            } else if (parser.getName().equals("retcode")) {
                                int retcode = Integer.parseInt(parser.nextText());
                                lGprsFlow.setRetcode(retcode);
                            } else if (parser.getName().equals("retmsg")) {
                                String retmsg = parser.nextText();
                                lGprsFlow.setRetmsg(retmsg);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else if (parser.getName().equals("msgbody")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("gprspackagelist")) {
                                // A fresh list is made per gprspackagelist element. An empty
                                // gprspackagelist therefore sets an empty list rather than leaving
                                // the field untouched, and a repeated gprspackagelist replaces the
                                // earlier list.
                                List<GprsFlow.GprsPackage> gprsPackages = new ArrayList<>();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("gprspackage")) {
                                        GprsFlow.GprsPackage gprsPackage = new GprsFlow.GprsPackage();
                                        // This is the fourth nesting level: root, msgbody,
                                        // gprspackagelist, gprspackage. Each loop stops at its own
                                        // parent's end tag.
                                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("currname")) {
                                                String currname = parser.nextText();
                                                gprsPackage.setCurrname(currname);
                                            } else if (parser.getName().equals("nextname")) {
                                                String nextname = parser.nextText();
                                                gprsPackage.setNextname(nextname);
                                            } else if (parser.getName().equals("totalflow")) {
                                                String totalflow = parser.nextText();
                                                // Flow figures are kept as strings, so their format
                                                // is never checked here.
                                                gprsPackage.setTotalflow(totalflow);
                                            } else if (parser.getName().equals("leftflow")) {
                                                String leftflow = parser.nextText();
                                                gprsPackage.setLeftflow(leftflow);
                                            } else {
                                                XmlUtil.skipSubTree(parser);
                                            }
                                        }
                                        // Packages are appended in document order. For example,
                                        // two gprspackage elements give a list of size 2 with the
                                        // first element at index 0.
                                        gprsPackages.add(gprsPackage);
                                    } else {
                                        // Children of the list other than gprspackage are skipped
                                        // whole and do not add an entry.
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                lGprsFlow.setGprsPackages(gprsPackages);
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
        return lGprsFlow;
    }
}
