/*
 * Serializes an XmlDoc tree to an XML string with Android's pull serializer, which writes into a
 * StringWriter. pack emits the document start, then writeElement recurses depth-first from the
 * root, writing each element's attributes, text and children before closing its tag. Caught
 * failures are swallowed, so pack returns a string even when it is incomplete.
 */
package com.iflytek.util.data.pullxml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class XmlPacker {
	private static final String DEFALT_CHARSET = "utf-8";

	public static String pack(XmlDoc value) {
		StringWriter write = new StringWriter();
		XmlSerializer xml = Xml.newSerializer();
		// A null doc or null root ends up as a NullPointerException caught below, and the returned
		// string then holds only what reached the writer before the failure.
		try {
			xml.setOutput(write);
			xml.startDocument(DEFALT_CHARSET, true);
			XmlElement element = value.getRoot();
			writeElement(xml, element);
			xml.endDocument();
		} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} catch (NullPointerException e) {
		}
		return write.toString();
	}

	private static void writeElement(XmlSerializer xml, XmlElement element)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String name = element.getName();
		String value = element.getValue();
		LinkedHashMap<String, XmlAttribute> attribute = element.getAttributes();
		LinkedHashMap<String, List<XmlElement>> subElement = element
				.getSubElements();
		xml.startTag(null, name);
		// write attribute
		if (attribute != null && attribute.size() > 0) {
			XmlAttribute tmp_attr = null;
			for (Iterator<XmlAttribute> attrIte = attribute.values()
					.iterator(); attrIte.hasNext();) {
				tmp_attr = attrIte.next();
				if (null != tmp_attr && null != tmp_attr.getValue()
						&& null != tmp_attr.getName()) {
					xml.attribute(null, tmp_attr.getName(), tmp_attr.getValue());
				}
			}
		}
		// attributes must be written before any text content
		if (value != null) {
			xml.text(value);
		}
		// write sub element of this element
		if (subElement != null && subElement.size() > 0) {
			List<XmlElement> tmp_elementList = null;
			for (Iterator<List<XmlElement>> subEleIte = subElement.values()
					.iterator(); subEleIte.hasNext();) {
				tmp_elementList = subEleIte.next();
				if (null != tmp_elementList && tmp_elementList.size() > 0) {
					for (Iterator<XmlElement> eleIte2 = tmp_elementList
							.iterator(); eleIte2.hasNext();) {
						writeElement(xml, eleIte2.next());
					}
				}

			}
		}
		xml.endTag(null, name);
	}

}
