/*
 * Caches Typeface objects in two class-wide maps, one keyed by asset path and one by file path,
 * each created lazily on first use. Map access is guarded by the class lock, but font creation
 * runs outside it, so two threads may both build the same font and the later put wins.
 * clearFileFont empties only the file cache.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * font utils
 * 
 */
public final class FontUtils {
    private static HashMap<String, Typeface> mAssetsTypefaces = null;
    private static HashMap<String, Typeface> mFileTypefaces = null;

    private FontUtils() {
    }

    public static Typeface createFontFromAssets(Context context, String path) {
        Typeface tf = null;
        synchronized (FontUtils.class) {
            if (mAssetsTypefaces == null) {
                mAssetsTypefaces = new HashMap<String, Typeface>();
            } else {
                // A freshly created map cannot hold the path, so the lookup is only done when the
                // map already existed.
                tf = mAssetsTypefaces.get(path);
            }
        }

        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), path);

            synchronized (FontUtils.class) {
                mAssetsTypefaces.put(path, tf);
            }
        }

        return tf;
    }

    public static void clearFileFont() {
        synchronized (FontUtils.class) {
            if (mFileTypefaces != null) {
                mFileTypefaces.clear();
            }
        }
    }

    public static Typeface createFontFromFile(String path) {
        Typeface tf = null;

        // A null, empty or nonexistent path returns null without touching the cache.
        if (TextUtils.isEmpty(path) || !(new File(path)).exists()) {
            // 字体文件不存在
            return tf;
        }

        synchronized (FontUtils.class) {
            if (mFileTypefaces == null) {
                mFileTypefaces = new HashMap<String, Typeface>();
            } else {
                if (mFileTypefaces.containsKey(path)) {
                    tf = mFileTypefaces.get(path);
                    return tf;
                }
            }
        }

        // If creation throws, nothing is cached and null is returned, so a later call with the
        // same path tries again.
        try {
            tf = Typeface.createFromFile(path);
            synchronized (FontUtils.class) {
                mFileTypefaces.put(path, tf);
            }
        } catch (Exception e)
        {

        }

        return tf;
    }
}
