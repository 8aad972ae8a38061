/*
 * Turns an HTTP response into a PPackage by decrypting the body with CipherUtil and a fixed byte
 * array, decoding it as UTF-8 XML and walking it with a pull parser. parse(HttpResponse) covers
 * bytes and decryption and passes a new XmlPullParser to parse(XmlPullParser). That method fills
 * the return header and a list of VPackage entries, one per package element under packagelist.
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

public class PPackageParser extends AbstractParser<PPackage> {

    public PPackageParser(ParserListener listener) {
        setParserListener(listener);
    }

    @Override
    public PPackage parse(HttpResponse response) throws ParserException {
        PPackage pPackage = null;
        try {
            long size = response.getEntity().getContentLength();
            InputStream in = response.getEntity().getContent();
            // The stream and its declared length go to the inherited InputByteArray, and the
            // returned bytes are what decrypt receives.
            byte[] buffer = InputByteArray(in, size);
            byte[] bb = "PLACEHOLDER_KEY_".getBytes();
            String xml = new String(CipherUtil.decrypt(buffer, bb), "UTF-8");
            Logger.d(xml);
            XmlPullParser xmlPullParser = XmlUtil.createXmlPullParser(xml);
            pPackage = parse(xmlPullParser);
        } catch (Exception e) {
            // Any exception in this block is rethrown as ParserException with only its toString()
            // text. This includes a NumberFormatException from rettype or retcode.
            throw new ParserException(e.toString());
        }
        return pPackage;
    }

    public PPackage parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A parser already moved past START_DOCUMENT makes require throw.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        PPackage lPPackage = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Only a packagequeryresp root builds a result; any other root is skipped and null is
            // returned.
            if (parser.getName().equals("packagequeryresp")) {
                lPPackage = new PPackage();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                int rettype = Integer.parseInt(parser.nextText());
                                lPPackage.setRettype(rettype);
                            } else if (parser.getName().equals("retcode")) {
                                int retcode = Integer.parseInt(parser.nextText());
                                lPPackage.setRetcode(retcode);
                            } else if (parser.getName().equals("retmsg")) {
                                String retmsg = parser.nextText();
                                lPPackage.setRetmsg(retmsg);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else if (parser.getName().equals("msgbody")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("packagelist")) {
                                // A new list is created for each packagelist element and set when
                                // it closes. An empty packagelist yields an empty list, and a
                                // later packagelist replaces an earlier one.
                                List<PPackage.VPackage> vPackages = new ArrayList<>();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("package")) {
                                        PPackage.VPackage vPackage = new PPackage.VPackage();
                                        // Children of each package are read in any order. A
                                        // repeated child such as a second type overwrites the
                                        // first.
                                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                                            if (parser.getName().equals("type")) {
                                                String type = parser.nextText();
                                                vPackage.setType(type);
                                            } else if (parser.getName().equals("currname")) {
                                                String currname = parser.nextText();
                                                vPackage.setCurrname(currname);
                                            } else if (parser.getName().equals("nextname")) {
                                                String nextname = parser.nextText();
                                                vPackage.setNextname(nextname);
                                            } else if (parser.getName().equals("leftflow")) {
                                                String leftflow = parser.nextText();
                                                vPackage.setLeftflow(leftflow);
                                            } else if (parser.getName().equals("unit")) {
                                                // unit is stored beside leftflow as separate text;
                                                // the two are not combined or checked here.
                                                String unit = parser.nextText();
                                                vPackage.setUnit(unit);
                                            } else {
                                                XmlUtil.skipSubTree(parser);
                                            }
                                        }
                                        // Entries keep document order. For example, three package
                                        // elements produce three VPackage objects at indexes 0 to
                                        // 2.
                                        vPackages.add(vPackage);
                                    } else {
                                        // Non-package children of packagelist are skipped whole,
                                        // so they never add an entry.
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                lPPackage.setVPackages(vPackages);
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
        return lPPackage;
    }
}
