/*
 * Builds and reads org.json objects without letting JSONException escape. The put methods add a
 * single value, a list wrapped as a JSONArray, or every entry of a string map to the given object,
 * create one when null is passed, and return it. The read methods parse a string, or text loaded
 * through FileUtils from an asset or a file path, and return null when loading or parsing fails.
 * Every JSONException is swallowed, so callers only ever see a null or partly filled result.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.util.io.FileUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonUtils
 * 
 * <P>
 * 功能：Json工具类
 */
public final class JsonUtils {

    private JsonUtils() {}

    public static JSONObject putValueToJson(String name, Object value) {
        return putValueToJson(null, name, value);
    }

    /**
     * 存放数据到Json
     */
    public static JSONObject putValueToJson(JSONObject json, String name, Object value) {
        // An empty name or null value returns json as passed, which is null when called through
        // the two-argument overload, so callers must check the result.
        if (TextUtils.isEmpty(name) || null == value) {
            return json;
        }

        if (null == json) {
            json = new JSONObject();
        }

        try {
            // JSONObject.put rejects non-finite numbers; that error is dropped and json comes back
            // without the key.
            json.put(name, value);
        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONObject putArrayValueToJson(String name, List<Object> value) {
        return putArrayValueToJson(null, name, value);
    }

    /**
     * 存放数组到Json
     */
    public static JSONObject putArrayValueToJson(JSONObject json, String name, List<Object> value) {
        if (TextUtils.isEmpty(name) || null == value) {
            return json;
        }

        if (null == json) {
            json = new JSONObject();
        }

        // Wrapping the list makes it serialize as a JSON array instead of being stored as a plain
        // List object.
        JSONArray valueJson = new JSONArray(value);

        try {
            json.put(name, valueJson);
        } catch (JSONException e) {
        }

        return json;
    }

    public static JSONObject putMapValueToJson(Map<String, String> map) {
        return putMapValueToJson(null, map);
    }

    /**
     * 存放map到json
     */
    public static JSONObject putMapValueToJson(JSONObject json, Map<String, String> map) {
        // A null or empty map returns json untouched, possibly null.
        if (null == map || map.isEmpty()) {
            return json;
        }

        if (null == json) {
            json = new JSONObject();
        }

        Entry<String, String> entry = null;
        for (Iterator<Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
            entry = it.next();

            try {
                // In org.json a null entry value removes any existing key of that name instead of
                // storing null.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }

        return json;
    }

    public static JSONObject getJsonObjectFromString(String json) {
        JSONObject jsonObject = null;

        try {
            // Malformed text leaves jsonObject null.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public static JSONObject getJsonObjectFromAssetsFile(String fileName, Context context) {
        return getJsonObjectFromFile(fileName, true, context);
    }

    public static JSONObject getJsonObjectFromFile(String fileName) {
        return getJsonObjectFromFile(fileName, false, null);
    }

    /**
     * isAssets picks the reader; context is only used for the asset path and may be null
     * otherwise.
     */
    public static JSONObject getJsonObjectFromFile(String fileName, boolean isAssets,
            Context context) {
        JSONObject jsonObject = null;
        String content = null;

        if (isAssets) {
            content = FileUtils.readStringFromAssetsFile(context, fileName);
        } else {
            content = FileUtils.readStringFromFile(fileName);
        }

        // Parsing is skipped when no content was read, so the method returns null.
        if (null != content) {
            jsonObject = getJsonObjectFromString(content);
        }

        return jsonObject;
    }
}
