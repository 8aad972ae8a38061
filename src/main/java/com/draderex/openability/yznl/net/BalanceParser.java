/*
 * Turns an HTTP response into a Balance by reading the body into bytes, running them through
 * CipherUtil.decrypt with a fixed byte array, decoding the result as UTF-8 XML and walking it with
 * a pull parser. The parse(HttpResponse) method drives this whole path and hands a fresh
 * XmlPullParser to parse(XmlPullParser). That method fills the header fields rettype, retcode and
 * retmsg, plus one DataBean from the body.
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

public class BalanceParser extends AbstractParser<Balance> {

    public BalanceParser(ParserListener listener) {
        setParserListener(listener);
    }

    @Override
    public Balance parse(HttpResponse response) throws ParserException {
        Balance balance = null;
        try {
            // The declared entity length and the content stream both go to the inherited
            // InputByteArray, whose returned bytes are the raw body to be decrypted.
            long size = response.getEntity().getContentLength();
            InputStream in = response.getEntity().getContent();
            byte[] buffer = InputByteArray(in, size);
            byte[] bb = "PLACEHOLDER_KEY_".getBytes();
            String xml = new String(CipherUtil.decrypt(buffer, bb), "UTF-8");
            Logger.d(xml);
            XmlPullParser xmlPullParser = XmlUtil.createXmlPullParser(xml);
            balance = parse(xmlPullParser);
        } catch (Exception e) {
            throw new ParserException(e.toString());
        }
        return balance;
    }

    /**
     * Each while (nextTag() == START_TAG) loop runs until its parent's end tag. nextTag skips
     * whitespace but throws on other text, so stray text between elements fails the parse.
     */
    public Balance parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must sit at START_DOCUMENT, as a freshly created one does; an already
        // advanced parser makes require throw.
        parser.require(XmlPullParser.START_DOCUMENT, null, null);
        Balance lBalance = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            // Any other root name is skipped and null is returned. A matching root with no
            // children still yields an empty Balance, not null.
            if (parser.getName().equals("balancequeryresp")) {
                lBalance = new Balance();
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("msgheader")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("rettype")) {
                                // For example, <rettype>0</rettype> sets rettype to 0. nextText
                                // leaves the parser on the end tag, so the next nextTag reaches
                                // the sibling, and a repeated leaf overwrites the earlier value.
                                int rettype = Integer.parseInt(parser.nextText());
                                lBalance.setRettype(rettype);
                            } else if (parser.getName().equals("retcode")) {
                                int retcode = Integer.parseInt(parser.nextText());
                                lBalance.setRetcode(retcode);
                            } else if (parser.getName().equals("retmsg")) {
                                String retmsg = parser.nextText();
                                lBalance.setRetmsg(retmsg);
                            } else {
                                XmlUtil.skipSubTree(parser);
                            }
                        }
                    } else if (parser.getName().equals("msgbody")) {
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("databean")) {
                                // A new DataBean is built for each databean element and set after
                                // its loop, so with several databean elements only the last is
                                // kept.
                                Balance.DataBean dataBean = new Balance.DataBean();
                                while (parser.nextTag() == XmlPullParser.START_TAG) {
                                    if (parser.getName().equals("totalbalnce")) {
                                        String totalbalnce = parser.nextText();
                                        dataBean.setTotalbalnce(totalbalnce);
                                    } else if (parser.getName().equals("monthbalnce")) {
                                        String monthbalnce = parser.nextText();
                                        dataBean.setMonthbalnce(monthbalnce);
                                    } else if (parser.getName().equals("monthrealtime")) {
                                        String monthrealtime = parser.nextText();
                                        dataBean.setMonthrealtime(monthrealtime);
                                    } else if (parser.getName().equals("availbalance")) {
                                        String availbalance = parser.nextText();
                                        dataBean.setAvailbalance(availbalance);
                                    } else if (parser.getName().equals("balance")) {
                                        String balance = parser.nextText();
                                        dataBean.setBalance(balance);
                                    } else if (parser.getName().equals("giftamount")) {
                                        String giftamount = parser.nextText();
                                        dataBean.setGiftamount(giftamount);
                                    } else if (parser.getName().equals("cleardate")) {
                                        String cleardate = parser.nextText();
                                        dataBean.setCleardate(cleardate);
                                    } else {
                                        XmlUtil.skipSubTree(parser);
                                    }
                                }
                                lBalance.setDataBean(dataBean);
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
        return lBalance;
    }
}
