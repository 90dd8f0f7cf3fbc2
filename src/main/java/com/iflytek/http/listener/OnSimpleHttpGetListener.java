package com.iflytek.http.listener;

import java.io.InputStream;

/**
 * 异步get请求回调
 */
public interface OnSimpleHttpGetListener {

	/**
	 * 获取到应答数据
	 * @param is
	 */
	public abstract void onData(InputStream is);

	/**
	 * 发生错误
	 * @param errorCode
	 * @param detail
	 */
	public abstract void onError(int errorCode, String detail);
}
