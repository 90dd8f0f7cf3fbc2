/*
 * FutureTask that reports its lifecycle to an optional ProcessCallback: onStart before the task
 * runs, onResult with the value on normal completion, and onCancel after a cancel request.
 */
package com.iflytek.thread.internal;

import com.iflytek.thread.interfaces.ProcessCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class Job<T> extends FutureTask<T> {
	private ProcessCallback callback;

	public Job(ProcessCallback callback, Callable<T> callable) {
		super(callable);
		this.callback = callback;
	}

	public Job(ProcessCallback callback, Runnable runnable, T result) {
		super(runnable, result);
		this.callback = callback;
	}

	@Override
	public void run() {
		if (null != callback) {
			callback.onStart();
		}

		super.run();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// onCancel runs whatever super.cancel returned; when the cancel succeeds, done has already
		// run on this thread before this line.
		boolean ret = super.cancel(mayInterruptIfRunning);
		if (null != callback) {
			callback.onCancel();
		}
		return ret;
	}

	@Override
	protected void done() {
		try {
			if (null != callback) {
				// done runs only after the task has finished, so get does not block here. If the
				// task threw or was cancelled, onResult is skipped.
				T result = get();
				callback.onResult(result);
			}
		} catch (InterruptedException e) {
			// 直接退出
		} catch (ExecutionException e) {
			// 直接退出
		} catch (CancellationException e) {
			// 已取消，由cancel回调处理
		}
	}

}
