/*
 * Builds an XmlDoc whose root has one attribute and three children, two of them named w. It packs
 * the doc to text with XmlPacker and parses it back with XmlParser. It then checks the names, the
 * attribute and the values, and that the repeated children keep their count and order.
 */
package com.iflytek.util.data.pullxml;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserTest {

    @Test
    public void packedDocumentParsesBackToTheSameTree() {
        XmlDoc doc = new XmlDoc();
        XmlElement root = doc.addRoot("result");
        root.addAttribute("version", "2");
        root.addSubElement("w").setValue("hello");
        root.addSubElement("w").setValue("world");
        root.addSubElement("sn").setValue("1");

        XmlDoc parsed = XmlParser.parse(XmlPacker.pack(doc));

        XmlElement parsedRoot = parsed.getRoot();
        assertEquals("result", parsedRoot.getName());
        assertEquals("2", parsedRoot.getAttribute("version").getValue());
        // getSubElement returns every child with that name as a list; "world" at index 1 shows
        // that document order survives the round trip.
        assertEquals(2, parsedRoot.getSubElement("w").size());
        assertEquals("world", parsedRoot.getSubElement("w").get(1).getValue());
        assertEquals("1", parsedRoot.getSubElement("sn").get(0).getValue());
    }
}
