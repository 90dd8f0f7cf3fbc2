package com.iflytek.http.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests. The body of the response goes to the result listener
 * while it is read when one is set; the parsed response and errors go to the listeners.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T> {
	/** Method value for a POST request; any other value sends a GET. */
	public static final int METHOD_POST = 1;

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private Response.ResultListener mResultListener;
	private volatile boolean mCanceled;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Returns a list of extra HTTP headers to go along with this request.
	 */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.emptyMap();
	}

	public String getBodyContentType() {
		return "application/octet-stream";
	}

	/**
	 * Returns the raw POST body to be sent, or null for none.
	 */
	public byte[] getBody() throws AuthFailureError {
		return null;
	}

	/**
	 * Bytes already held from an earlier transfer; a partial (206) response adds them to the
	 * length reported to the result listener.
	 */
	public long getOffset() {
		return 0;
	}

	public void setResultListener(Response.ResultListener listener) {
		mResultListener = listener;
	}

	public Response.ResultListener getResultListener() {
		return mResultListener;
	}

	/**
	 * Stops reading the response; no listener is called afterwards.
	 */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
