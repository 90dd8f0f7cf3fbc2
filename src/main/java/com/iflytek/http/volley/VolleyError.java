package com.iflytek.http.volley;

/**
 * Base error of a request; errorCode holds an HttpErrorCode value or the HTTP status of the
 * response.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	protected int errorCode;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
		errorCode = response.statusCode;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}

	public VolleyError(int errorCode, String message) {
		super(message);
		networkResponse = null;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
