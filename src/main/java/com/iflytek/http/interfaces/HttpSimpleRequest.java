package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpRequestListener;

import java.util.Map;

/**
 * The get variant takes a separate token URL so a token can be fetched before the main request;
 * results go to the listener set with setOnHttpRequestListener.
 */
public interface HttpSimpleRequest extends HttpRequest{

	/**
	 * get数据请求
	 * @param tokenUrl 获取token的url地址
	 * @param url 请求的url
	 * @param heads 头数据，键值对表示
	 */
	public abstract void get(String tokenUrl, final String url, final Map<String, String> heads);
	
	/**
	 *  post数据请求
	 * @param url 请求的url
	 * @param reader 传送数据
	 */
	public abstract void post(final String url, final DataReader reader);
	
	/**
	 *  post数据请求
	 * @param url 请求的url
	 * @param bytes 传送数据
	 */
	public abstract void post(final String url, final byte[] bytes);
	
	/**
	 * 设置接收http请求结果
	 * @param listener
	 */
	public abstract void setOnHttpRequestListener(OnHttpRequestListener listener);
}
