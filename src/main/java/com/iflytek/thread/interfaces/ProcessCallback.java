package com.iflytek.thread.interfaces;

/**
 * Lifecycle hooks that Job calls around its FutureTask.
 */
public interface ProcessCallback {
	/**
	 * 真正执行方法之前
	 * 
	 */
	public void onStart();

	/**
	 * 返回结果
	 * 
	 * @param result
	 *            执行结果
	 * @return result
	 */
	public <T> T onResult(T result);

	/**
	 * 取消
	 */
	public void onCancel();
}
