/*
 * Hashes a string's UTF-8 bytes with MessageDigest and renders the digest as hex text.
 */
package com.iflytek.util.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class Md5Utils {

	private Md5Utils() {
	}

	/**
	 * UTF-8字节的MD5，32位小写十六进制；失败时返回null
	 */
	public static String md5Encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x pads 10
				// to "0a", giving 32 characters for 16 bytes.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return null;
		}
	}
}
