package com.iflytek.http.volley.toolbox;

import com.iflytek.http.interfaces.HttpConstants;
import com.iflytek.http.volley.NetworkResponse;
import com.iflytek.http.volley.Request;
import com.iflytek.http.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose response body is read as a UTF-8 string.
 */
public class StringRequest extends Request<String> {
	private final Response.Listener<String> mListener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/**
	 * Creates a GET request.
	 */
	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(0, url, listener, errorListener);
	}

	@Override
	protected void deliverResponse(String response) {
		if (mListener != null) {
			mListener.onResponse(this, response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpConstants.REQUEST_CHARSET);
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, null);
	}
}
