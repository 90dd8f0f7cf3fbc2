package com.iflytek.cache.handle;

import android.os.Handler;
import android.os.Message;

import com.iflytek.thread.AsyncHandler;
import com.iflytek.thread.interfaces.ThreadInfo;

import java.util.concurrent.FutureTask;

/**
 * CacheHandler creates a Handler on the database IO thread and posts cache
 * tasks to it, so cache actions run one after another on that thread.
 * 
 */
public final class CacheHandler {
	private Handler mHandler;

	private Runnable mSaveDiskTask;
	/**
	 * cache data save to disk interval
	 */
	private long mDbSavaInterval;

	public CacheHandler(long savaInterval, final SaveDiskTask task) {
		// Tasks and the disk save run on the database IO thread, one after another.
		this.mHandler = new ExecuteHandler();
		this.mDbSavaInterval = savaInterval;
		// A FutureTask runs only once; the disk save has to run again after every later change.
		this.mSaveDiskTask = new Runnable() {
			@Override
			public void run() {
				new FutureTask<Boolean>(task).run();
			}
		};
	}

	public void postCacheTask(FutureTask<?> task) {
		mHandler.post(task);
		saveDb(false);
	}

	public void clearMemery() {

	}

	public void saveToDisk() {
		saveDb(true);
	}

	private void saveDb(boolean immediately) {
		// With a non-positive interval no disk save is ever scheduled from here.
		if (mDbSavaInterval > 0) {
			// Removing first keeps at most one pending disk save, so a burst of tasks delays the
			// save until the interval passes after the last one.
			mHandler.removeCallbacks(mSaveDiskTask);
			if (immediately) {
				mHandler.post(mSaveDiskTask);
			} else {
				mHandler.postDelayed(mSaveDiskTask, mDbSavaInterval);
			}
		}
	}

	/**
	 * A Handler inherit from AsyncHandler,which is used to internal execute
	 * CacheHandler.
	 * 
	 */
	private static class ExecuteHandler extends AsyncHandler {

		public ExecuteHandler() {
			super(ThreadInfo.DATABASE_IO_THREAD);
		}

		@Override
		protected void execute(Message msg) {

		}
	}

}
