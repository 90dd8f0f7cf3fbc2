/*
 * Abstract Handler whose messages are processed by execute on a background HandlerThread chosen by
 * the ThreadInfo id, with results forwarded to the main thread. Subclasses call onBack, which
 * passes the message to an InternalHandler on the main looper. That handler holds the registered
 * callback only weakly, so a callback that has been collected is skipped.
 */
package com.iflytek.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.iflytek.thread.interfaces.ICallbackMessage;
import com.iflytek.thread.interfaces.ThreadInfo;

import java.lang.ref.WeakReference;

/**
 * 异步Handler
 * 
 * 支持异步耗费时间的任务放在非UI线程中操作，若是需要将其结果反馈到UI线程，需要统一到主线程中处理的
 * 此为基类handler,若是具体业务需要子类完成实现其任务操作
 *
 */
public abstract class AsyncHandler extends Handler {
	private Handler mHandler;
	private ICallbackMessage mCallback;

	public AsyncHandler(ThreadInfo threadInfo) {
		// Handlers built with the same thread id share one looper thread; getLooper waits until
		// the started HandlerThread has prepared its looper.
		super(AsyncExecutor.createLoopThread(
				threadInfo.getThreadId(), 
				threadInfo.getThreadName(), 
				Process.THREAD_PRIORITY_BACKGROUND)
		.getLooper());
	}

	public AsyncHandler(ThreadInfo threadInfo, int nPriority) {
		super(AsyncExecutor.createLoopThread(
				threadInfo.getThreadId(), 
				threadInfo.getThreadName(), 
				nPriority)
		.getLooper());
	}

	/**
	 * 注册回调接口
	 * 
	 * @param callback
	 *            回调接口
	 */
	public void registCallback(ICallbackMessage callback) {
		// The main-thread handler is created again whenever a different callback is registered,
		// so it always keeps the weak reference to the current one.
		if (mHandler == null || mCallback != callback) {
			mHandler = new InternalHandler(callback);
		}
		mCallback = callback;
	}

	public void release() {
		
	}

	/**
	 * 执行回调
	 * 
	 * @param msg
	 */
	protected void onBack(Message msg) {
		// With no callback registered, the message is dropped.
		if (mHandler != null && mCallback != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		execute(msg);
	}

	/**
	 * 执行具体的操作任务
	 * 
	 * @param msg
	 *            消息
	 */
	protected abstract void execute(Message msg);

	/**
	 * 内部处理，将回调转化到ui线程
	 * 
	 */
	private static final class InternalHandler extends Handler {
		private WeakReference<ICallbackMessage> mCallbackReference;

		public InternalHandler(ICallbackMessage callback) {
			super(Looper.getMainLooper());
			mCallbackReference = new WeakReference<ICallbackMessage>(callback);
		}

		@Override
		public void handleMessage(Message msg) {
			// This is null once the callback has been garbage collected, and the message is then
			// ignored.
			ICallbackMessage callback = mCallbackReference.get();
			if (callback != null) {
				callback.onMessage(msg);
			}
		}
	}

}
