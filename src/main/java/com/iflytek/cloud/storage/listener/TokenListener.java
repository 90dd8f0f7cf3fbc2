package com.iflytek.cloud.storage.listener;

/**
 * Callbacks for a token request; exactly one is expected per request.
 */
public interface TokenListener {
	/**
	 * 获取Token成功回调函数
	 * @param token
	 */
	public void onSuceess(String token);
	
	/**
	 * 获取Token失败回调函数
	 * @param errorCode 错误码
	 */
	public void onFailure(int errorCode);
	
}
