/*
 * Builds an XmlDoc tree from an XML string with Android's pull parser. parse walks the top-level
 * events. On a top-level start tag it makes that tag the root and hands control to parserXmlTag,
 * which records the attributes and then recurses into each child until it reaches its own end tag.
 * Parse errors are logged when debug logging is on, and the partly built document is returned.
 */
package com.iflytek.util.data.pullxml;

import android.util.Xml;

import com.iflytek.util.log.Logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	private static final String DEFALT_CHARSET = "utf-8";

	public static XmlDoc parse(String xmlString) {
		XmlDoc ret_doc = new XmlDoc();
		XmlPullParser xml = Xml.newPullParser();
		ByteArrayInputStream input = new ByteArrayInputStream(
				xmlString.getBytes());
		try {
			xml.setInput(input, DEFALT_CHARSET);
			for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml
					.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					ret_doc.addRoot(xml.getName());
					parserXmlTag(xml, ret_doc.getRoot());
				}
			}
		} catch (XmlPullParserException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("XmlParser", "parse XmlPullParserException", e);
			}
		} catch (IOException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("XmlParser", "parse IOException", e);
			}
		} catch (NullPointerException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("XmlParser", "parse NullPointerException", e);
			}
		}
		return ret_doc;
	}

	private static void parserXmlTag(XmlPullParser xml, XmlElement element)
			throws XmlPullParserException, IOException {
		XmlElement tmp_subElement = null;
		// parse attribute of this tag
		parserXmlAttribute(xml, element);

		// The loop stops at this element's own end tag because each nested call consumes its
		// child's end tag before returning. The parser must be on this element's start tag on
		// entry, since the attributes are read from the current event.
		for (int eventType = xml.next(); eventType != XmlPullParser.END_TAG; eventType = xml
				.next()) {
			if (eventType == XmlPullParser.TEXT) {
				// Each text event replaces the value, so only the last run of text before the
				// closing tag is kept.
				element.setValue(xml.getText());
			} else if (eventType == XmlPullParser.START_TAG) {
				tmp_subElement = element.addSubElement(xml.getName());
				parserXmlTag(xml, tmp_subElement);
			}
		}
	}

	/*
	 * to collect the attributes of the current tag into the passed element.
	 */
	private static void parserXmlAttribute(XmlPullParser xml,
			XmlElement root_element) {
		// all the attributes are collected to the attribute list
		int tmp_count = xml.getAttributeCount();
		for (int i = 0; i < tmp_count; i++) {
			root_element.addAttribute(xml.getAttributeName(i),
					xml.getAttributeValue(i));
		}
	}
}
