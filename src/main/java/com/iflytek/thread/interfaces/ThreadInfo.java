package com.iflytek.thread.interfaces;

/**
 * 带Looper的线程信息，相同id的Handler共用一个线程
 */
public enum ThreadInfo {
	/**
	 * 未指定专用线程的Handler共用的线程
	 */
	INVALID_THREAD_ID(-1, "DefaultLoopThread"),
	/**
	 * 数据库读写线程
	 */
	DATABASE_IO_THREAD(1, "DatabaseIoThread");

	/**
	 * Handlers that ask for the same id share one looper thread, so each constant needs its own
	 * id.
	 */
	private final int mThreadId;
	private final String mThreadName;

	ThreadInfo(int threadId, String threadName) {
		mThreadId = threadId;
		mThreadName = threadName;
	}

	public int getThreadId() {
		return mThreadId;
	}

	public String getThreadName() {
		return mThreadName;
	}
}
