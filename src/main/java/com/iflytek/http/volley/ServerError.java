/*
 * VolleyError for server-side failures, built from a response or, without one, tagged
 * HTTP_DATA_ERROR.
 */
package com.iflytek.http.volley;

import com.iflytek.http.interfaces.HttpErrorCode;

@SuppressWarnings("serial")
public class ServerError extends VolleyError {
	public ServerError(NetworkResponse response) {
		super(response);	
	}
	
	public ServerError(){		
		this.errorCode = HttpErrorCode.HTTP_DATA_ERROR;
	}
}
