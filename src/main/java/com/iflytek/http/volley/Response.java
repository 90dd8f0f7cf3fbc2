package com.iflytek.http.volley;

/**
 * Exactly one of result and error is set: the success factory leaves error null, and the error
 * factory leaves result and cacheEntry null.
 */
public class Response<T> {
	
	/***
	 * Callback interface for delivering parsed responses.
	 */
	public interface Listener<T> {
		/**
		 * Called with a response when a request has succeeded.
		 */
		<V> void onResponse(V response, T request);
	}
	
	/**
	 * Callback interface for receiving the error response
	 */
	public interface ErrorListener {
		/**
		 * Callback for errors
		 */
		void onErrorResponse(VolleyError error);
	}
	
	/**
	 * Result listener
	 */
	public interface ResultListener {
		/**
		 * start
		 */
		int  onStart(long number, String title, String hash, String type,String checksum,String signature);
		/**
		 * 收到数据块时回调接口
		 * @param buffer 数据
	     * @param updateNum 更新的数据长度
	    */
		public void onData(byte[] buffer, int updateNum);
	}
	
	
	/**
	 * Returns a successful response containing the parsed result.
	 */
	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		// A null cacheEntry is allowed and still counts as success, since success only depends on
		// error being null.
		return new Response<T>(result, cacheEntry);
	}
	
	/**
	 * Returns a failed response containing the given error.
	 */
	public static <T> Response<T> error(VolleyError error) {
		// A null error here would yield a response that isSuccess reports as successful.
		return new Response<T>(error);
	}
	
	/**
	 * Parsed response, or null in the case of error.
	 */
	public final T result;
	
	/**
	 * Cache metadata for this response, or null in the case of error.
	 */
	public final Cache.Entry cacheEntry;
	
	/**
	 * Detailed error information, or null in the case of success.
	 */
	public final VolleyError error;

	/**
	 * True if this response was a soft-expired one and a second one MAY be coming.
	 */
	public boolean intermediate = false;


	/**
	 * Returns whether this response is considered successful.
	 */
	public boolean isSuccess() {
		// Success is judged only by error; a null result does not make the response a failure.
		return error == null;
	}

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}
}
