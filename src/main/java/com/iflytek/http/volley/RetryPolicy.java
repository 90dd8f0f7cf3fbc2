package com.iflytek.http.volley;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {
	/**
	 * Returns the current timeout (used for logging).
	 */
	int getCurrentTimeout();
	
	/**
	 * Returns the current retry count (used for logging).
	 */
	int getCurrentRetryCount();
	
	/**
	 * Prepares for the next retry by applying a backoff to the timeout.
	 * @param error The error code of the last attempt.
	 */
	void retry(VolleyError error) throws VolleyError;
}
