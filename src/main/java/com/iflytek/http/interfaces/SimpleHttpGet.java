/*
 * Fetches a URL asynchronously through a listener or synchronously through an executor given the
 * stream; shutdownClient ends use of the object.
 */
package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnSimpleHttpGetListener;

public interface SimpleHttpGet {
	/**
	 * 异步请求
	 * @param url 请求的url
	 * @param listener
	 */
	public abstract void getAsynchro(final String url, final OnSimpleHttpGetListener listener);
	
	public abstract void getSynchro(final String url, final SimpleGetObjectExecutor executor);
	
	/**
	 * 对象不再使用后方法调用
	 */
	public abstract void shutdownClient();
}
