package com.iflytek.http.volley;

/**
 * Implementations must return a non-null response or throw VolleyError; they never signal failure
 * by returning null.
 */
public interface Network {
	/**
	 * Performs the specified request.
	 * @param request Request to process
	 * @return A {@link NetworkResponse} with data and caching metadata; will never be null
	 * @throws VolleyError on errors
	 */
	NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
