package com.iflytek.util.data.pullxml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Pull方式读写List/Map文档：&lt;list&gt;或&lt;map&gt;下每个值一个&lt;item&gt;标签，
 * Map的键放在name属性，值以字符串放在value属性（null值不写value，读回为null）
 */
public final class PullXmlUtils {
	private static final String DEFALT_CHARSET = "utf-8";
	private static final String TAG_LIST = "list";
	private static final String TAG_MAP = "map";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	private PullXmlUtils() {
	}

	/**
	 * Collects the value attribute of every item tag at any depth, in document order. An item
	 * without value adds null, and a document with no item tags gives an empty list.
	 */
	public static ArrayList readListXml(InputStream in) throws XmlPullParserException, IOException {
		ArrayList list = new ArrayList();
		XmlPullParser parser = newParser(in);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
				list.add(parser.getAttributeValue(null, ATTR_VALUE));
			}
		}
		return list;
	}

	/**
	 * Keys come from the name attribute. A repeated name keeps the last value, and an item without
	 * name is stored under the null key.
	 */
	public static HashMap readMapXml(InputStream in) throws XmlPullParserException, IOException {
		HashMap map = new HashMap();
		XmlPullParser parser = newParser(in);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
				map.put(parser.getAttributeValue(null, ATTR_NAME), parser.getAttributeValue(null, ATTR_VALUE));
			}
		}
		return map;
	}

	/**
	 * Every element is written with toString(), and reading returns only strings, so values of
	 * other types come back as their text.
	 */
	public static void writeListXml(List val, OutputStream out) throws XmlPullParserException, IOException {
		XmlSerializer xml = newSerializer(out, TAG_LIST);
		for (Object value : val) {
			writeValue(xml, null, value);
		}
		endSerializer(xml, TAG_LIST);
	}

	public static void writeMapXml(Map val, OutputStream out) throws XmlPullParserException, IOException {
		XmlSerializer xml = newSerializer(out, TAG_MAP);
		for (Object entry : val.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// String.valueOf turns a null key into the text "null", which reads back as that
			// string.
			writeValue(xml, String.valueOf(e.getKey()), e.getValue());
		}
		endSerializer(xml, TAG_MAP);
	}

	private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// Always decoded as UTF-8, the same charset newSerializer writes.
		parser.setInput(in, DEFALT_CHARSET);
		return parser;
	}

	private static XmlSerializer newSerializer(OutputStream out, String root) throws IOException {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, DEFALT_CHARSET);
		// Declares UTF-8 and standalone="yes".
		xml.startDocument(DEFALT_CHARSET, true);
		xml.startTag(null, root);
		return xml;
	}

	private static void endSerializer(XmlSerializer xml, String root) throws IOException {
		xml.endTag(null, root);
		xml.endDocument();
		// Pushes buffered output to the stream; the stream itself is not closed here.
		xml.flush();
	}

	private static void writeValue(XmlSerializer xml, String name, Object value) throws IOException {
		xml.startTag(null, TAG_ITEM);
		// List items carry no name attribute.
		if (name != null) {
			xml.attribute(null, ATTR_NAME, name);
		}
		if (value != null) {
			xml.attribute(null, ATTR_VALUE, value.toString());
		}
		xml.endTag(null, TAG_ITEM);
	}
}
