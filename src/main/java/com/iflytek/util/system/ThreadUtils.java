package com.iflytek.util.system;

import android.os.Looper;

/**
 * Thread helpers.
 */
public class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * <p> Test whether current thread is main thread. </p>
     *
     * @return if current thread is main thread, returns true, or false otherwise.
     */
    public static boolean isUiThread() {

        Looper mainLooper;

        mainLooper = Looper.getMainLooper();
        // Thread ids are compared rather than Looper instances, so this works on threads that have
        // no Looper.
        return (Thread.currentThread().getId() == mainLooper.getThread().getId());
    }
}
