package com.iflytek.http.interfaces;

import java.io.InputStream;

/**
 * Callback for a synchronous GET: either execute receives the body stream, or occurError receives
 * an error code.
 */
public interface SimpleGetObjectExecutor {
	
	/**
	 * 获取到文件InputStream
	 * @param is
	 * @param totalSize
	 */
	public abstract void execute(InputStream is, long totalSize);
	
	/**
	 * 发生错误
	 * @param errorCode
	 * @param detail
	 */
	public abstract void occurError(int errorCode, String detail);
}
