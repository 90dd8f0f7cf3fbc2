/*
 * Keeps one static RequestQueue, created with THREAD_POOL_SIZE (4), and an ImageLoader built on
 * that same queue, so image loads share the queue that getSingleRequestQueue returns. Both fields
 * are null until init runs, so init must come first. displayImage pairs a URL with a listener from
 * ImageLoader.getImageListener that targets the given ImageView.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import android.content.Context;
import android.widget.ImageView;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

/**
 * 网络库: holds the app's single request queue and the image loader that shares it.
 */
public class Netroid {

    private static final int THREAD_POOL_SIZE = 4;

    private static RequestQueue mRequestQueue;

    private static ImageLoader mImageLoader;

    public static void init(Context context) {
        // Calling init again replaces both fields together, so the loader always uses the current
        // queue.
        mRequestQueue = new RequestQueue(THREAD_POOL_SIZE);
        mImageLoader = new ImageLoader(mRequestQueue);
    }

    public static RequestQueue getSingleRequestQueue() {
        return mRequestQueue;
    }

    public static ImageLoader.ImageContainer displayImage(String url, ImageView imageView) {
        return displayImage(url, imageView, 0, 0);
    }

    public static ImageLoader.ImageContainer displayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
        return mImageLoader.get(url, listener);
    }
}
