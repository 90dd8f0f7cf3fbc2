package com.iflytek.thread;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.thread.internal.WrapperJob;

/**
 * 切换线程的异步任务：doInBackground在线程池中执行，进度和结果切换到主线程通知
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncJob<Params, Progress, Result> extends WrapperJob<Params, Progress, Result> {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onProgress(final Progress... progress) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(progress);
			}
		});
	}

	@Override
	protected <T> void onFinish(final T result) {
		mMainHandler.post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute((Result) result);
				}
			}
		});
	}
}
