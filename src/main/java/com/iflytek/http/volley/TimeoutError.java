/*
 * VolleyError for timeouts; its constructor adds nothing beyond the superclass no-argument
 * constructor.
 */
package com.iflytek.http.volley;

@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {

	public TimeoutError() {
		
	}
}
