/*
 * Adapter that gives the request listener empty response-start and request-end callbacks, so
 * subclasses implement only the remaining ones.
 */
package com.iflytek.cloud.storage.listener;

import com.iflytek.http.interfaces.HttpRequest;
import com.iflytek.http.listener.OnHttpRequestListener;

public abstract class HttpRequestListener implements OnHttpRequestListener {

	@Override
	public void onResponseStart(HttpRequest httpRequest) {
		
	}
	
	@Override
	public void onRequestEnd(HttpRequest httpRequest) {
		
	}
}
