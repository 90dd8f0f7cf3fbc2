/*
 * Small blocking HTTP GET helpers built on java.net.URLConnection. simpleReadHttpString appends
 * URL-encoded query parameters via compileUrlAndParms, opens the stream with fixed timeouts
 * through simpleReadHttpInputStream, and reads the body as text. Caught URL and I/O errors yield
 * null rather than an exception.
 */
package com.iflytek.util.io;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public final class HttpUtils {
	private HttpUtils() {

	}

	/**
	 * Timeouts are in milliseconds, as URLConnection takes them: 2 s to connect and 20 s between
	 * reads.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 2000;
	private static final int DEFAULT_READ_TIMEOUT = 20000;
	private static final String PARM_START = "?";
	private static final String AND = "&";
	private static final String EQUAL = "=";

	/**
	 * simpleReadHttpInputStream
	 * 
	 * @param  urlString String
	 * @param  connectTimeout int
	 * @param  receiveTimeout int
	 * @return InputStream
	 */
	public static InputStream simpleReadHttpInputStream(String urlString,
			int connectTimeout, int receiveTimeout) {
		// Returns null for an empty URL, a malformed URL or any I/O error while connecting; on
		// success the caller owns the stream and must close it.
		InputStream inputSt = null;
		if (TextUtils.isEmpty(urlString)) {
			return inputSt;
		}
		try {
			URL url = new URL(urlString);
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(connectTimeout);
			urlCon.setReadTimeout(receiveTimeout);
			inputSt = urlCon.getInputStream();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return inputSt;
	}

	/**
	 * compileUrlAndParms
	 * 
	 * @param  url String
	 * @param  pamrs  Map<String, String>
	 * @return String
	 */
	private static String compileUrlAndParms(String url, Map<String, String> pamrs) {
		if (TextUtils.isEmpty(url) || null == pamrs || 0 == pamrs.size()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (!url.endsWith(PARM_START)) {
			sb.append(PARM_START);
		}
		for (Map.Entry<String, String> entry : pamrs.entrySet()) {
			sb.append(Uri.encode(entry.getKey())).append(EQUAL).append(Uri.encode(entry.getValue()))
					.append(AND);
		}
		sb.deleteCharAt(sb.length() - 1);
		url = sb.toString();
		return url;
	}

	/**
	 * simpleReadHttpString
	 * 
	 * @param  url  String
	 * @param  pamrs  Map<String, String>
	 * @return String
	 */
	public static String simpleReadHttpString(String url,
			Map<String, String> pamrs) {
		return simpleReadHttpString(compileUrlAndParms(url, pamrs));
	}

	/**
	 * simpleReadHttpString
	 * 
	 * @param  urlString String
	 * @return String
	 */
	public static String simpleReadHttpString(String urlString) {
		String contentString = null;
		if (TextUtils.isEmpty(urlString)) {
			return contentString;
		}
		InputStream iputStream = simpleReadHttpInputStream(urlString,
				DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
		if (null == iputStream) {
			return contentString;
		}
		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();

			reader = new BufferedReader(new InputStreamReader(iputStream));

			String line = null;

			// Lines are rejoined with '\n', so every line including the last gets one and CRLF
			// endings become LF. An I/O error mid-read leaves the result null, not partial.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}

			contentString = sb.toString();
		} catch (IOException e) {

		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return contentString;
	}

	/**
	 * post
	 * 
	 * @param  url String
	 * @param  postData byte[]
	 * @return String
	 */
	public String post(String url, byte[] postData) {
		return "";
	}
}
