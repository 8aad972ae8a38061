/*
 * Builds pull parsers over strings and skips an element together with everything nested inside it.
 */
package com.draderex.openability.net.util;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {
	
	public static final XmlPullParser createXmlPullParser(String xmlStr)
		throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(xmlStr));
		return xpp;
	}
	
	public static void skipSubTree(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		// The parser must sit on a start tag; level counts open elements, e.g. for <a><b/></a> it
		// goes 1, 2, 1, 0 and stops with the parser on </a>.
		xpp.require(XmlPullParser.START_TAG, null, null);
		int level = 1;
		while (level > 0) {
			int eventType = xpp.next();
			switch (eventType) {
			case XmlPullParser.END_TAG:
				level--;
				break;
			case XmlPullParser.START_TAG:
				level++;
				break;
			}
		}
	}
	
}
