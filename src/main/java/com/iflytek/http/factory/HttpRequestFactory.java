package com.iflytek.http.factory;

import com.iflytek.http.impl.HttpDownloadImpl;
import com.iflytek.http.impl.HttpSimpleRequestImpl;
import com.iflytek.http.impl.SimpleHttpGetClients;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpSimpleRequest;

/**
 * Static factory, so callers hold the interfaces rather than the implementation classes.
 */
public class HttpRequestFactory {

	/**
	 * Create a HTTP request instance
	 * @return Instance of {@link HttpSimpleRequest}
	 */
	public static HttpSimpleRequest newSimpleRequestInstance(int requestType,HttpContext context) {
		HttpSimpleRequest simpleRequest = new HttpSimpleRequestImpl(requestType,context);
		return simpleRequest;
	}
	
	public static HttpSimpleRequest newSimpleRequestInstance(long id,int requestType,HttpContext context) {
		// This overload always passes true for isWeakLock.
		HttpSimpleRequest simpleRequest = new HttpSimpleRequestImpl(id,requestType,context,true);
		return simpleRequest;
	}
	
	public static HttpSimpleRequest newSimpleRequestInstance(long id,int requestType,HttpContext context, boolean isWeakLock) {
		HttpSimpleRequest simpleRequest = new HttpSimpleRequestImpl(id,requestType,context,isWeakLock);
		return simpleRequest;
	}
	/**
	 * Create a HTTP get clients instance
	 * @return Instance of {@link SimpleHttpGetClients}
	 */
	public static SimpleHttpGetClients newSimpleGetInstance(HttpContext context) {
		// The context argument is not handed to the new client.
		SimpleHttpGetClients getClients = new SimpleHttpGetClients();
		return getClients;
	}
	
	/**
	 * Create a download instance
	 * @return Instance of {@link HttpDownload}
	 */
	public static HttpDownload newDownloadRequestInstance(int requestType,HttpContext context){
		// The id here comes from HttpDownloadImpl, which uses the current time in milliseconds;
		// use the overload below to choose the id yourself.
		HttpDownload download = new HttpDownloadImpl(requestType,context);
		return download;
	}
	
	/**
	 * Create a download instance
	 * @return Instance of {@link HttpDownload}
	 */
	public static HttpDownload newDownloadRequestInstance(long id,int requestType,HttpContext context){
		HttpDownload download = new HttpDownloadImpl(id,requestType,context);
		return download;
	}
}
