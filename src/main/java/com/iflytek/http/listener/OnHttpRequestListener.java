package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpRequest;

/**
 * Receives the lifecycle of one request; every callback passes back the request so one listener
 * can serve several requests.
 */
public interface OnHttpRequestListener {
	/**
	 * 请求开始
	 * @param httpRequest
	 */
	public abstract void onResponseStart(HttpRequest httpRequest);
	
	/**
	 * 请求结束
	 * @param httpRequest
	 */
	public abstract void onRequestEnd(HttpRequest httpRequest);
	
	/**
	 * 请求返回结果byte数据
	 * @param bytes
	 * @param httpRequest
	 */
	public abstract void onResult(byte[] bytes, HttpRequest httpRequest);
	
	/**
	 * 请求错误
	 * @param errorCode
	 * @param errorMsg
	 * @param httpRequest
	 */
	public abstract void onError(int errorCode, String errorMsg, HttpRequest httpRequest);
}
