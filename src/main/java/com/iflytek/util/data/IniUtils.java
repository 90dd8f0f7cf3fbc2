/*
 * Reads and writes INI-style text files. Each parseIni overload turns a path, File, asset or
 * InputStream into a UTF-8 BufferedReader and hands it to one parser that builds a map from
 * section to key and value. The parseKeyValueIni overloads do the same for flat key=value files
 * with no sections. Both parsers trim each line, drop a leading BOM on the first line, and ignore
 * lines starting with '#'. Read failures generally come back as null rather than exceptions. The
 * save methods write the same formats back through a writer obtained from FileUtils.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.util.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载INI文件 格式： []表示一个项的开始，数据用“=”分割
 * 
 *      <pre>
 * [webservice]
 * channel=06
 * </pre>
 * 
 *      推荐使用asserts文件的读取方法。默认后缀名为.ini
 */

public final class IniUtils {
    /**
     * Byte order mark U+FEFF, which can appear as the first character of UTF-8 text.
     */
    public static final String BOM = "\uFEFF";
    public static final String FORMAT_UTF8 = "utf-8";
    public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    // 注释标记
    private static final String COMMENT_TAG = "#";
    // 属性开始标记
    public static final String PROPERTY_START_TAG = "[";
    // 属性结束标记
    public static final String PROPERTY_END_TAG = "]";
    // 分隔符
    public static final String SEPARATE_TAG = "=";

    private IniUtils() {

    }

    /**
     * An empty path returns null before any file access.
     */
    public static HashMap<String, HashMap<String, String>> parseIni(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return null;

        File file = new File(filePath);

        return parseIni(file);
    }

    /**
     * A missing path or a directory gives null.
     */
    public static HashMap<String, HashMap<String, String>> parseIni(File file) {
        HashMap<String, HashMap<String, String>> properties = null;
        if (null != file && file.exists() && file.isFile()) {
            try {
                properties = parseIni(new FileInputStream(file));
            } catch (FileNotFoundException e) {
            }
        }

        return properties;
    }

    /**
     * If the asset cannot be opened, is stays null and parseIni(InputStream) returns null.
     */
    public static HashMap<String, HashMap<String, String>> parseAssertsIni(
            Context context, String path) {
        HashMap<String, HashMap<String, String>> properties = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e) {
        }

        properties = parseIni(is);

        return properties;
    }

    /**
     * 解析ini文件内容。
     * 
     * @param is
     *            文件内容
     * @return 结果。如果无内容或出错，返回null
     */
    public static HashMap<String, HashMap<String, String>> parseIni(
            InputStream is) {
        // Closes the stream it is given, so the caller must not reuse it. An unsupported charset
        // would surface as an IOException here and leave the result null.
        if (null != is) {
            HashMap<String, HashMap<String, String>> properties = null;
            InputStreamReader isr = null;
            BufferedReader br = null;

            try {
                isr = new InputStreamReader(is, FORMAT_UTF8);
                br = new BufferedReader(isr, DEFAULT_BUFFER_SIZE);

                properties = parseIni(br);
            } catch (IOException e) {
            } finally {
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }

                if (null != isr) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                    }
                }

                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            return properties;
        }

        return null;
    }

    /**
     * A key=value line seen before any section header is dropped, because parameters is still
     * null. A repeated header replaces the earlier section with a new empty map. An empty header
     * "[]" is ignored, so the lines after it go into the previous section. Any IOException
     * discards the partial result and returns null.
     */
    public static HashMap<String, HashMap<String, String>> parseIni(
            BufferedReader br) {
        if (null == br)
            return null;

        HashMap<String, HashMap<String, String>> properties = new HashMap<String, HashMap<String, String>>();
        try {
            String line = null;
            String item = null;
            HashMap<String, String> parameters = null;
            int i = 0;
            boolean isFirstLine = true;
            while (null != (line = br.readLine())) {
                line = line.trim();
                // The BOM test runs after trim, and trim does not remove U+FEFF because it is
                // above the space character, so the prefix is still there to strip.
                if (isFirstLine) {
                    // 去掉bom头
                    if (line.startsWith(BOM)) {
                        line = line.substring(1);
                    }
                    isFirstLine = false;
                }

                if (!line.startsWith(COMMENT_TAG)) {
                    if (line.startsWith(PROPERTY_START_TAG)
                            && line.endsWith(PROPERTY_END_TAG)) {
                        item = line.substring(1, line.length() - 1);
                        if (item.length() > 0) {
                            parameters = new HashMap<String, String>();
                            properties.put(item, parameters);
                        }
                    } else if (line.contains(SEPARATE_TAG)) {
                        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c".
                        i = line.indexOf(SEPARATE_TAG);
                        String key = line.substring(0, i).trim();
                        String value = line.substring(i + 1).trim();

                        if (key.length() > 0 && null != parameters)
                            parameters.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            properties = null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }

        return properties;
    }

    /**
     * 解析一行一个k-v值的ini文件
     *
     * @param br
     * @return
     */
    public static HashMap<String, String> parseKeyValueIni(BufferedReader br) {
        // A line without '=' is ignored, including section headers, and a repeated key keeps the
        // value of its last occurrence.
        if (null == br)
            return null;

        HashMap<String, String> properties = new HashMap<String, String>();
        try {
            String line = null;
            int i = 0;
            boolean isFirstLine = true;
            while (null != (line = br.readLine())) {
                line = line.trim();
                if (isFirstLine) {
                    // 去掉bom头
                    if (line.startsWith(BOM)) {
                        line = line.substring(1);
                    }
                    isFirstLine = false;
                }

                if (!line.startsWith(COMMENT_TAG)) {
                    if (line.contains(SEPARATE_TAG)) {
                        i = line.indexOf(SEPARATE_TAG);
                        String key = line.substring(0, i).trim();
                        String value = line.substring(i + 1).trim();

                        if (key.length() > 0 && null != properties)
                            properties.put(key, value);
                    }
                }
            }

        } catch (IOException e) {
            properties = null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }

        return properties;
    }

    /**
     * 解析(一行一个k-v值)ini文件内容。
     * 
     * @param is
     *            文件内容
     * @return 结果。如果无内容或出错，返回null
     */
    public static HashMap<String, String> parseKeyValueIni(
            InputStream is) {
        if (null != is) {
            HashMap<String, String> properties = null;
            InputStreamReader isr = null;
            BufferedReader br = null;

            try {
                isr = new InputStreamReader(is, FORMAT_UTF8);
                br = new BufferedReader(isr, DEFAULT_BUFFER_SIZE);

                properties = parseKeyValueIni(br);
            } catch (IOException e) {
            } finally {
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }

                if (null != isr) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                    }
                }

                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            return properties;
        }

        return null;
    }

    /**
     * 解析(一行一个k-v值)ini文件内容。
     *
     * @param filePath
     *            文件路径
     * @return 结果。如果无内容或出错，返回null
     */
    public static HashMap<String, String> parseKeyValueIni(
            String filePath) {
        HashMap<String, String> properties = null;
        if (null != filePath && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            properties = parseKeyValueIni(file);
        }

        return properties;
    }

    public static HashMap<String, String> parseKeyValueIni(File file) {
        HashMap<String, String> properties = null;
        if (null != file && file.exists() && file.isFile()) {
            try {
                properties = parseKeyValueIni(new FileInputStream(file));
            } catch (FileNotFoundException e) {
            }
        }

        return properties;
    }

    /**
     * An empty map or path returns false before any file is opened; isCover is passed unchanged to
     * FileUtils.getOutWriterFromPath.
     */
    public static boolean saveKeyValueIni(Map<String, String> map,
            String filePath, boolean isCover) {
        if (null == map || map.size() == 0 || TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return saveKeyValueIni(map, file, isCover);
    }

    public static boolean saveKeyValueIni(Map<String, String> map, File file,
            boolean isCover) {
        if (null == map || map.size() == 0 || null == file)
            return false;

        PrintWriter writer = FileUtils.getOutWriterFromPath(file, isCover);
        if (null != writer) {
            StringBuilder str = new StringBuilder();
            String key = null;
            String value = null;
            // Lines follow the map's iteration order, and a null value is written as the text
            // "null" by StringBuilder.append.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                str.delete(0, str.length());
                key = entry.getKey();
                value = entry.getValue();
                str.append(key).append(SEPARATE_TAG).append(value);

                writer.println(str.toString());
            }

            // PrintWriter does not throw on write errors, so true only means a writer was obtained
            // and the entries were written to it.
            writer.flush();
            writer.close();
            return true;
        }

        return false;
    }

    public static boolean saveHashMapIni(
            HashMap<String, HashMap<String, String>> properties,
            String filePath, boolean isCover) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return saveHashMapIni(properties, file, isCover);
    }

    /**
     * Writes each "[section]" line followed by its key=value lines. A HashMap has no fixed order,
     * so sections and keys may come out in any order, and an empty section still produces its
     * header line.
     */
    public static boolean saveHashMapIni(
            HashMap<String, HashMap<String, String>> properties, File file,
            boolean isCover) {
        if (null == properties || properties.size() == 0 || null == file)
            return false;

        PrintWriter writer = FileUtils.getOutWriterFromPath(file, isCover);
        if (null != writer) {
            StringBuilder str = new StringBuilder();
            String item = null;
            for (Map.Entry<String, HashMap<String, String>> entry : properties
                    .entrySet()) {
                str.delete(0, str.length());
                item = entry.getKey();
                str.append(PROPERTY_START_TAG).append(item)
                        .append(PROPERTY_END_TAG);

                writer.println(str.toString());

                HashMap<String, String> items = entry.getValue();
                String key = null;
                String value = null;
                for (Map.Entry<String, String> item_entry : items.entrySet()) {
                    str.delete(0, str.length());

                    key = item_entry.getKey();
                    value = item_entry.getValue();
                    str.append(key).append(SEPARATE_TAG).append(value);

                    writer.println(str.toString());
                }
            }

            writer.flush();
            writer.close();
            return true;
        }

        return false;
    }
}
