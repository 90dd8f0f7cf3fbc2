/*
 * Delivers progress and the final result on whichever thread reports them, without switching
 * threads; a cancelled job gets onCancelled instead of onPostExecute.
 */
package com.iflytek.thread;

import com.iflytek.thread.internal.WrapperJob;

/**
 * 保留线程不切换线程
 * 
 * 此类用户请慎重使用
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
abstract class AsyncJobNoSwitch<Params, Progress, Result> extends WrapperJob<Params, Progress, Result> {
	@Override
	protected void onProgress(Progress... progress) {
		onProgressUpdate(progress);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected <T> void onFinish(T result) {
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute((Result) result);
		}
	}

}
