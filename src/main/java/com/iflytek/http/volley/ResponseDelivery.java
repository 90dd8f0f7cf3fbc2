package com.iflytek.http.volley;

/**
 * Interface responsible for delivering parsed responses back to the main thread.
 */
public interface ResponseDelivery {
	/**
	 * The Runnable overload lets the caller run follow-up work after the response is delivered.
	 */
	void postResponse(Request<?> request, Response<?> response);

	void postResponse(Request<?> request, Response<?> response, Runnable runnable);

	void postError(Request<?> request, VolleyError error);
}
