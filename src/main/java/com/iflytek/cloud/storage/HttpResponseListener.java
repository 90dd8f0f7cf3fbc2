package com.iflytek.cloud.storage;

import com.iflytek.cloud.storage.parameters.ResponseParameters;

/**
 * 网络请求自定义的回调接口
 *
 */
public interface HttpResponseListener {
	/**
	 * 网络请求成功
	 * @param id 
	 * @param respons 服务器返回的网络数据的封装类
	 */
	void onSuccess(long id,ResponseParameters respons);
	
	/**
	 * 网络请求失败
	 * @param id
	 * @param errorCode  网络请求失败时的错误码
	 */
	void onFailed(long id,int errorCode);
}
