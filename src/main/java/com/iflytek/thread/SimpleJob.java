package com.iflytek.thread;

import com.iflytek.thread.internal.WrapperJob;

/**
 * 简单执行处理类
 * 外部调用需要实现Runner接口
 * 
 *
 * @param <T>
 */
class SimpleJob<T> {
	private Object obj;
	private Runner<T> runner;
	private JobType mType;
	public enum JobType {
		eAsyncJob,
		eAsyncJobNoSwitch,
	}
	
	/**
	 * 构造函数
	 * @param type
	 * @param runner T为run方法返回值，Result为
	 * onResult回调传入对象
	 * @param obj
	 */
	public SimpleJob(JobType type, Runner<T> runner, Object obj) {
		mType = type;
		this.runner = runner;
		this.obj = obj;
	}

	public <Params> void execute(Params... params) {
		// Any exception thrown while building or submitting the job is swallowed, so a caller is
		// never told about a submit failure.
		try {
			WrapperJob<Params, Void, T> job = null;
			switch (mType) {
				case eAsyncJob: {
					job = new SimpleAsyncJob<Params, Void, T>();
				}
				break;
				
				case eAsyncJobNoSwitch: {
					job = new SimpleSyncJob<Params, Void, T>();
				}
				break;
			}
			
			// Stays null only if the type is not one of the two handled cases, in which case
			// nothing runs.
			if ( job != null ) {
				job.execute(params);
			}
		} catch (final Exception e) {

		}
	}

	/**
	 * 任务线程 与分析线程
	 * 
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 */
	private final class SimpleAsyncJob<Params, Progress, Result> extends AsyncJob<Params, Progress, Result> {
		@Override
		protected Result doInBackground(Params... params) {
			// With no runner, the job still runs and returns null as its result.
			return (runner != null) ? (Result) runner.run(params) : null;
		}

		@Override
		protected void onPostExecute(Result data) {
			if ( runner != null ) {
				runner.onResult(obj, data);
			}
		}
	}

	/**
	 * 任务线程与分析线程相同
	 * 
	 * @param <Params>
	 * @param <Progress>
	 * @param <Result>
	 */
	private final class SimpleSyncJob<Params, Progress, Result> extends AsyncJobNoSwitch<Params, Progress, Result> {
		@Override
		protected Result doInBackground(Params... params) {
			return (runner != null) ? (Result) runner.run(params) : null;
		}

		@Override
		protected void onPostExecute(Result data) {
			if ( runner != null ) {
				runner.onResult(obj, data);
			}
		}
	}

	/**
	 * 外部执行方法实现接口
	 * 
	 *
	 * @param <T>
	 */
	public interface Runner<T> {
		/**
		 * 方法内的实现,外部必须根据业务实现
		 * 
		 * @param <Params>
		 * @param params
		 *            输入参数
		 * @return 输出参数
		 */
		public <Params> T run(Params... params);

		/**
		 * 回调函数结果
		 * 
		 * @param runner
		 *            返回的对象，相当于上下文
		 * @param result
		 */
		public <Result> void onResult(Object runner, Result result);
	}

}
