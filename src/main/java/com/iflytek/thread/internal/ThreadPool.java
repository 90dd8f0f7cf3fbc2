/*
 * Holds process-wide executors that are created on first use, plus a table of HandlerThreads keyed
 * by integer id. The default pool is bounded and passes overflow to a single-thread fallback
 * executor, while the cached pool grows without limit. All pool threads come from one factory, so
 * their numbered names run in one sequence across pools. HandlerThreads are reused per id while
 * alive and replaced when dead.
 */
package com.iflytek.thread.internal;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.iflytek.util.log.Logging;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 * 
 */
public final class ThreadPool {
	private static final String TAG = "ThreadPool";

	private static Executor mTmpThreadExecutor;
	private static Executor mFixedThreadExecutor;
	private static Executor mCachedThreadExecutor;
	
	private static final int MAX_FIXED_CORE_POOL_SIZE = 4;
	private static final int MAX_FIXED_POOL_SIZE = 8;
	
	private static final long CACHED_EXECUTOR_KEEPALIVE_TIME = 10 * 1000;
	private static final long FIXED_EXECUTOR_KEEPALIVE_TIME = 5 * 1000;

	private static final int MAX_QUEUE_TASK_COUNT = 16;

	private static SparseArray<HandlerThread> mThreads;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "iFlyIME #" + mCount.getAndIncrement());
		}
	};

	private static final RejectedExecutionHandler sRejectedHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (Logging.isDebugLogging()) {
				Logging.w(TAG, "rejectedExecution, execute in cached executor");
			}

			// Rejected tasks queue on one fallback thread, so overflow runs one task at a time
			// instead of failing.
			Executor cachedExecutor = getTmpThreadPool();
			cachedExecutor.execute(r);
		}
	};

	public synchronized static Executor getDefaultThreadPool() {
		if (mFixedThreadExecutor == null) {
			int nCpuCount = Runtime.getRuntime().availableProcessors();
			// For example, 8 processors give 4 core threads and 2 processors give 2.
			int poolSize = Math.min(nCpuCount, MAX_FIXED_CORE_POOL_SIZE);
			
			// Beyond the core threads, new threads start only once the 16-slot queue is full, up
			// to 8 threads in all. With 8 threads busy and 16 tasks queued, the next task goes to
			// sRejectedHandler. Threads above the core count end after 5 s idle.
			mFixedThreadExecutor = new ThreadPoolExecutor(
					poolSize,
					MAX_FIXED_POOL_SIZE,
					FIXED_EXECUTOR_KEEPALIVE_TIME, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<Runnable>(MAX_QUEUE_TASK_COUNT),
					sThreadFactory, 
					sRejectedHandler);
		}

		return mFixedThreadExecutor;
	}

	private static synchronized Executor getTmpThreadPool() {
		if (mTmpThreadExecutor == null) {
			mTmpThreadExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
		}
		return mTmpThreadExecutor;
	}

	/**
	 * 可以直接往线程池提交任务。空闲线程，若空闲时间超过了指定时间，则会被停止。
	 * 如果有需要处理一些耗费时间的任务，可以使用此方法
	 * @return
	 */
	public synchronized static Executor getCachedThreadPool() {
		if (mCachedThreadExecutor == null) {
			// With zero core threads and a SynchronousQueue, each task that finds no idle thread
			// starts a new one, and threads idle for 10 s end.
			mCachedThreadExecutor = new ThreadPoolExecutor(
					0,
					Integer.MAX_VALUE,
					CACHED_EXECUTOR_KEEPALIVE_TIME, TimeUnit.MILLISECONDS,
					new SynchronousQueue<Runnable>(),
					sThreadFactory);
		}

		return mCachedThreadExecutor;
	}
	

	/**
	 * 创建线程
	 * @param tid
	 * @param name
	 * @return
	 */
	public static HandlerThread getHandlerThread(int tid, String name, int nPriority) {
		return getThread(tid, name, nPriority);
	}

	@Deprecated
	public synchronized static void release() {
		if (mThreads != null) {
			int size = mThreads.size();
			for (int i = 0; i < size; i++) {
				// Quitting each looper ends its HandlerThread; the table is then dropped, so later
				// calls create new threads.
				Looper looper = mThreads.valueAt(i).getLooper();
				if (looper != null) {
					looper.quit();
				}
			}

			mThreads.clear();
			mThreads = null;
		}
	}

	/**
	 * 根据线程的id，返回线程
	 * @param tid
	 * @param name
	 * @param nPriority
	 * @return
	 */
	private synchronized static HandlerThread getThread(int tid, String name, int nPriority) {
		if (mThreads == null) {
			mThreads = new SparseArray<HandlerThread>();
		}

		HandlerThread thread = mThreads.get(tid);
		// A thread that has exited is replaced under the same id with the new name and priority; a
		// live one is returned as is, and its name and priority are left unchanged.
		if (thread == null || !thread.isAlive()) {
			thread = new HandlerThread(name, nPriority);
			thread.start();
			mThreads.put(tid, thread);
		}

		return thread;
	}
}
