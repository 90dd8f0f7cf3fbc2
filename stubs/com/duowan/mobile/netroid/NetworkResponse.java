// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which no served package provides.
package com.duowan.mobile.netroid;

import java.util.Map;

/** A server answer: status, body bytes, the charset named by Content-Type and the headers. */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final String charset;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, String charset, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.charset = charset;
        this.headers = headers;
    }
}
