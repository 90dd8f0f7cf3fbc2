/*
 * Static Base64 conversion through android.util.Base64 with NO_WRAP, so encoded strings stay on
 * one line.
 */
package com.iflytek.util.security;

import android.util.Base64;

/**
 * Base64编码，不换行
 */
public final class Base64Utils {

	private Base64Utils() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.NO_WRAP);
	}
}
