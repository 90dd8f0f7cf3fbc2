package com.iflytek.http.interfaces;

/**
 * 一次http请求的公共接口
 */
public interface HttpRequest {

	/**
	 * 获取请求id
	 * @return
	 */
	public abstract long getId();

	/**
	 * 获取请求类型
	 * @return
	 */
	public abstract int getType();

	/**
	 * 取消请求，取消后不再回调
	 */
	public abstract void cancel();
}
