/*
 * Wraps PullXmlUtils list and map reading and writing so that failures become null or false and
 * the stream is closed afterwards. It also flattens an XML result string into a map from key paths
 * to element text. parseResult parses the string with XmlParser, then walks the root's
 * sub-elements recursively. Each key is built by joining element names, plus sibling indexes, with
 * no separator.
 */
package com.iflytek.util.data;

import com.iflytek.util.data.pullxml.PullXmlUtils;
import com.iflytek.util.data.pullxml.XmlDoc;
import com.iflytek.util.data.pullxml.XmlElement;
import com.iflytek.util.data.pullxml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlUtils
 * 
 * <P>
 * 功能：Pull解析XML文档工具类；
 */
public final class XmlUtils {

    private static final String EMPTY_STRING = "";

    private XmlUtils() {

    }

    /**
     * 读取文档到List
     */
    public static ArrayList readListXml(InputStream in) {
        ArrayList list = null;
        // A null stream returns null without anything being closed.
        if (in != null) {
            try {
                list = PullXmlUtils.readListXml(in);
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } finally {
                // The stream is closed after success and after parse errors alike, so the caller
                // cannot reuse it.
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return list;
    }

    /**
     * 读取文档到Map
     */
    public static HashMap readMapXml(InputStream in) {
        HashMap map = null;
        if (in != null) {
            try {
                map = PullXmlUtils.readMapXml(in);
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return map;
    }

    /**
     * 将List内容写入XML文档
     */
    public static boolean writeListXml(List val, OutputStream out) {
        boolean isSuc = false;
        // A null or empty list, or a null stream, returns false and leaves the stream open.
        if (val != null && val.size() != 0 && out != null) {
            try {
                PullXmlUtils.writeListXml(val, out);
                // Only reached when the writer returns without throwing.
                isSuc = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return isSuc;
    }

    /**
     * 将Map内容写入XML文档
     */
    public static boolean writeMapXml(Map val, OutputStream out) {
        boolean isSuc = false;
        // Same guard as the list writer: nothing is written or closed when the map is null or
        // empty or the stream is null.
        if (val != null && val.size() != 0 && out != null) {
            try {
                PullXmlUtils.writeMapXml(val, out);
                isSuc = true;
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuc;
    }

    /**
     * Returns null for null or empty input, or when any exception occurs while parsing or walking;
     * a partly filled map is discarded.
     */
    public static HashMap<String, String> parseResult(String sResult) {
        if (sResult == null || sResult.length() == 0)
            return null;

        HashMap<String, String> mapValues = new HashMap<String, String>();
        try {
            XmlDoc doc = XmlParser.parse(sResult);
            XmlElement root = doc.getRoot();

            LinkedHashMap<String, List<XmlElement>> lstElements = root.getSubElements();

            // An empty prefix means the root's own name is not part of any key.
            parseResult(EMPTY_STRING, mapValues, lstElements);
        } catch (Exception e) {
            mapValues = null;
        }

        return mapValues;
    }

    /**
     * Adds an entry for every leaf element below lstElements, with its key prefixed by key; branch
     * elements recurse with a longer prefix.
     */
    public static void parseResult(String key, HashMap<String, String> mapValues,
            LinkedHashMap<String, List<XmlElement>> lstElements) {
        int valueSize = 0;
        Entry<String, List<XmlElement>> entry = null;
        List<XmlElement> value = null;
        for (Iterator<Entry<String, List<XmlElement>>> it = lstElements.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();

            value = entry.getValue();
            valueSize = value.size();

            for (int i = 0; i < valueSize; ++i) {
                LinkedHashMap<String, List<XmlElement>> lstSubElements = value.get(i)
                        .getSubElements();
                if (lstSubElements == null || lstSubElements.size() == 0) {
                    // A lone leaf gets its bare name, while repeated leaves get an index: two item
                    // leaves under prefix "" give "item0" and "item1".
                    if (1 == value.size()) {
                        mapValues.put(key + entry.getKey(), value.get(i).getValue());
                    } else {
                        mapValues.put(key + entry.getKey() + i, value.get(i).getValue());
                    }
                } else {
                    // Branch elements always get an index, even when alone: for
                    // <result><data><name>x</name></data></result>, data becomes prefix "data0",
                    // giving key "data0name" with value x.
                    String sKey = key + entry.getKey();
                    sKey += i;

                    parseResult(sKey, mapValues, lstSubElements);
                }
            }
        }
    }
}
