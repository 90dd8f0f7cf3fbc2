package com.iflytek.thread.internal;

import com.iflytek.thread.AsyncExecutor;
import com.iflytek.thread.interfaces.ProcessCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基类
 * 
 * 线程异步处理类，包含任务操作，分析线程
 * 外部调用需要继承此类实现其接口
 *
 * @param <Params> doInBackground参数
 * @param <Progress> onProgressUpdate信息
 * @param <Result> doInBackground返回结果（分析线程）
 */
public abstract class WrapperJob<Params, Progress, Result>  implements Callable<Result>, ProcessCallback{
	/** Cancel标识 */
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	/** 执行Job */
	private Job<Result> mJob;
	/** 参数 */
	private Params[] mParams;
	
	
	public boolean cancel(boolean mayInterruptIfRunning) {
		return (mJob != null) ? mJob.cancel(mayInterruptIfRunning) : false;
	}

	/**
	 * 开始执行
	 * 
	 * @param param
	 *            参数
	 */
	public void execute(Params... param) {
		// onPreExecute runs on the caller's thread before the job is submitted.
		onPreExecute();
		// 此处为线程操作
		mParams = param;
		// The job serves as both the callable and the lifecycle callback of its own FutureTask.
		mJob = new Job<Result>(this, this);
		// It always goes to the default fixed pool; overflow falls back to the single temporary
		// thread.
		AsyncExecutor.execute(mJob);
	}
	
	public Result call() {
		return doInBackground(mParams);
	}

	/**
	 * 执行之前，处理一些准备工作
	 */
	protected void onPreExecute() {
	}
	
	/**
	 * 执行相关逻辑操作
	 * 
	 * @param params
	 *            执行参数
	 * @return 执行结果
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 执行中，通知进度, 可根据业务需求实现这个功能
	 * 
	 * @param values
	 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 任务取消
	 */
	protected void onCancelled() {
	}

	/**
	 * 执行后处理业务
	 * 
	 * @param result
	 *            doInBackground的执行结果
	 */
	protected void onPostExecute(Result result) {
	}

	@Override
	public void onStart() {
		
	}

	protected abstract <T> void onFinish(T result);

	@Override
	@SuppressWarnings("unchecked")
	public <T> T onResult(T result) {
		// Called from Job.done with the result of doInBackground; a subclass decides which thread
		// delivers it.
		onFinish(result);
		return result;
	}

	@Override
	public void onCancel() {
		// The flag is set before onCancelled, so isCancelled already reports true inside it.
		mCancelled.set(true);
		onCancelled();
	}

	/**
	 * is cancel by another thread
	 * @return
	 */
	protected boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * 推送业务消息
	 * @param values
	 */
	protected final void publishProgress(Progress... values) {
		//若取消了，就不需要再通知进度了
		if (!isCancelled()) {
			onProgress(values);
		}
	}

	protected abstract void onProgress(Progress... values);
	
}
