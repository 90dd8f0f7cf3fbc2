package com.iflytek.http.volley;

import com.iflytek.http.interfaces.HttpErrorCode;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
	public NetworkError() {
		super();
		errorCode = HttpErrorCode.NETWORK_EXCEPTION;
	}

	public NetworkError(Throwable cause) {
		super(cause);
		errorCode = HttpErrorCode.NETWORK_EXCEPTION;
	}
}
