/*
 * Routes runnables to the shared pools from ThreadPool: plain jobs go to the bounded default pool,
 * jobs flagged forever go to the cached pool, and tagged jobs go through a SerialHandler thread
 * started on first use. That thread takes TaskInfo entries from a priority queue in submission
 * order. It hands each entry to a per-tag SerialExecutor, which keeps at most one task of that tag
 * running on the default pool at a time. Tasks sharing a tag therefore run one after another,
 * while tasks with different tags can overlap.
 */
package com.iflytek.thread;

import android.os.HandlerThread;

import com.iflytek.thread.interfaces.SerialTaskTag;
import com.iflytek.thread.internal.ThreadPool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 统一线程执行器
 */
public class AsyncExecutor {
	private static final String TAG = "AsyncExecutor";
	private static SerialHandler mSerialHandler;
	
	
	/**
	 * 按线程id获取或创建带Looper的线程
	 * @param tid
	 * @param name
	 * @param nPriority
	 * @return
	 */
	public static HandlerThread createLoopThread(int tid, String name, int nPriority) {
		return ThreadPool.getHandlerThread(tid, name, nPriority);
	}
	
	
	/**
	 * 一般任务执行
	 * @param runnable
	 */
	public static void execute(Runnable runnable) {
		executeJob(runnable, false);
	}
	
	
	/**
	 * 非批量耗费时间任务
	 * @param runnable
	 */
	public static void execute(Runnable runnable, boolean forever) {
		executeJob(runnable, forever);
	}
	
	
	/**
	 * 固定线程数，按序执行，不带优先级
	 * @param runnable
	 * @param tag
	 */
	public static synchronized void executeSerial(Runnable runnable, SerialTaskTag tag) {
		// The handler thread is created and started on the first serial call; the synchronized
		// method keeps two callers from starting two of them.
		if ( mSerialHandler == null ) {
			mSerialHandler = new SerialHandler(ThreadPool.getDefaultThreadPool());
			mSerialHandler.start();
		}
		mSerialHandler.addTask(tag, runnable);
	}
	
	@Deprecated
	public static void exit() {
		mSerialHandler.quit();
		mSerialHandler = null;
	}
	
	
	private static void executeJob(Runnable job, boolean forever) {
		Executor executor = getExcutor(forever);
		executor.execute(job);
	}
	
	
	/**
	 * the cached thread executor for time-consuming tasks, otherwise the fixed thread executor
	 * @param forever
	 * @return
	 */
	public static Executor getExcutor(boolean forever) {
		return (forever) ? ThreadPool.getCachedThreadPool() : ThreadPool.getDefaultThreadPool();
	}
	
	
	/**
	 * 串行化执行
	 */
	static class SerialExecutor implements Executor {  
		private final Queue<Runnable> mTasks = new LinkedList<Runnable>();  
		private Runnable mActive;
		private Executor mExecutor;
		
		public SerialExecutor(Executor executor) {
			mExecutor = executor;
		}

		@Override  
		public synchronized void execute(final Runnable runnable) {
			mTasks.offer(new Runnable() {  
				@Override  
				public void run() 
				{  
					try {
						runnable.run();  
					} finally {  
						// Calling scheduleNext in finally starts the next queued task of this tag
						// even when the current one throws.
						scheduleNext();  
					}  
				}  
			});  
			// Work starts here only when nothing of this tag is active; otherwise the new task
			// waits until the running one finishes and schedules it.
			if (mActive == null) {  
				scheduleNext();  
			}  
		}  
  
		protected synchronized void scheduleNext() {  
			if ((mActive = mTasks.poll()) != null) {  
				mExecutor.execute(mActive);  
			}  
		}
		
		
		
	}
	
	/**
	 * 串行线程，根据不同标签，实现串行化执行
	 */
	private static final class SerialHandler extends Thread {
		private Executor mExecutor;
		private final BlockingQueue<TaskInfo> mQueue;
		private volatile boolean mQuit = false;
		private Map<SerialTaskTag, SerialExecutor> mExecutors = new HashMap<SerialTaskTag, SerialExecutor>();
		private int ids = 0;
		
		public SerialHandler(Executor executor) {
			mExecutor = executor;
			mQueue = new PriorityBlockingQueue<TaskInfo>();
		}
		
		public synchronized void addTask(SerialTaskTag tag, Runnable runnable) {
			// ids grows by one on each call under the lock, so ordering TaskInfo by id makes the
			// priority queue hand tasks out first in, first out.
			mQueue.add(new TaskInfo(tag, runnable, ids++));
		}
		
		public void quit() {
			mQuit = true;
			interrupt();
		}
		
		@Override
		public void run() {
			while (true) {
				TaskInfo taskInfo = null;
				try {
					taskInfo = mQueue.take();
				} catch (InterruptedException e) {
					// An interrupt ends the loop only after quit has set mQuit; any other
					// interrupt is ignored and the loop waits again.
					if ( mQuit ) {
						return;
					}
					continue;
				}
				
				if ( taskInfo.runnable != null ) {
					SerialExecutor executor = getExecutor(taskInfo.tag);
					executor.execute(taskInfo.runnable);
				}
			}
		}
		
		private SerialExecutor getExecutor(SerialTaskTag tag) {
			// mExecutors is only used from this thread's run loop, so the plain HashMap is not
			// shared across threads.
			if ( !mExecutors.containsKey(tag) ) {
				mExecutors.put(tag, new SerialExecutor(mExecutor));
			}
			return mExecutors.get(tag);
		}
	}
	private static final class TaskInfo implements Comparable<TaskInfo> {
		public SerialTaskTag tag;
		public Runnable runnable;
		public int id;
		
		public TaskInfo(SerialTaskTag tag, Runnable runnable, int id) {
			this.tag = tag;
			this.runnable = runnable;
			this.id = id;
		}
		
		@Override
		public int compareTo(TaskInfo another) {
			// The lower id sorts first; for ids 3 and 7 this returns -4, so id 3 is taken before
			// id 7.
			return id - another.id;
		}
	}
}
