/*
 * Callback for a finished storage request, carrying either parsed response fields or an error
 * code.
 */
package com.iflytek.cloud.storage.listener;

import com.iflytek.cloud.storage.parameters.ResponseParameters;

public interface HttpResponseListener {
	
	public void onSuccess(long requestId, ResponseParameters param);
	
	public void onFailed(long requestId, int errorCode);
	
}
