package com.iflytek.http.interfaces;

/**
 * 提供post请求要发送的数据
 */
public interface DataReader {

	/**
	 * 读取要发送的数据
	 * @return
	 */
	public abstract byte[] read();
}
