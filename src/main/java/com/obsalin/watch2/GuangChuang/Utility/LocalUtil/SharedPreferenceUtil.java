/*
 * Wraps a single private SharedPreferences file, named by SP_NAME, in static getters and commit
 * methods for strings, longs, booleans and string sets. Every method reads the static sp field, so
 * init must run before any of them. Each commit method opens a fresh editor and writes with
 * commit(), which saves synchronously, so the value is stored once the call returns.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 本地配置: one SharedPreferences file for the app, set up by AppManager.initWithContext.
 */
public class SharedPreferenceUtil {

    private static final String SP_NAME = "APP_SP";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static void commitLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * Android requires that the returned set is not modified; copy it before changing and
     * committing it.
     */
    public static Set<String> getStringSet(String key, Set<String> defValues) {
        return sp.getStringSet(key, defValues);
    }

    public static void commitStringSet(String key, Set<String> values) {
        sp.edit().putStringSet(key, values).commit();
    }
}
