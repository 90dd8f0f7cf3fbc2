/*
 * Thin static wrappers around android.util.Log that pass each caller's tag through unchanged. Only
 * isDebugLogging uses the fixed tag, checking whether "iFlytek" is loggable at DEBUG.
 */
package com.iflytek.util.log;

import android.util.Log;

/**
 * 日志输出，调试日志是否打开由系统日志级别决定（adb shell setprop log.tag.iFlytek DEBUG）
 */
public final class Logging {
	private static final String TAG = "iFlytek";

	private Logging() {
	}

	public static boolean isDebugLogging() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
