/*
 * Integer error codes for an unknown failure and a server-reported error.
 */
package com.iflytek.cloud.storage.error;

public interface ErrorCode {
	
	//未知错误
	public static final int UNKNOWN_ERROR  = 1001;

	//服务器返回错误
	public static final int SERVICE_ERROR  = 1002;

}
