package com.iflytek.cache.core;

import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.handle.CacheHandler;
import com.iflytek.cache.handle.CacheTask;
import com.iflytek.cache.handle.DeleteTask;
import com.iflytek.cache.handle.QueryTask;
import com.iflytek.cache.handle.SaveTask;
import com.iflytek.cache.handle.UpdateTask;
import com.iflytek.cache.mem.MemoryCache;
import com.iflytek.cache.util.BaseUtils;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * 一类数据的缓存操作。子类用syncXxx方法读写数据：任务在数据库线程上按顺序执行，
 * 调用线程等待结果，因此不能在数据库线程上调用。
 * 子类需要无参构造函数，由ObjectCache初始化。
 */
public abstract class DataCache<T extends CacheSupport> {
	private MemoryCache mMemCache;
	private DiskCache mDiskCache;
	private CacheHandler mHandler;

	void init(MemoryCache memCache, DiskCache diskCache, CacheHandler handler) {
		this.mMemCache = memCache;
		this.mDiskCache = diskCache;
		this.mHandler = handler;
	}

	protected boolean syncSave(T data) {
		SaveTask task = new SaveTask(mMemCache, mDiskCache);
		task.save(data);
		Boolean ret = sync(task);
		return ret != null && ret;
	}

	protected List<T> syncFind(Class<T> className, ClusterQuery query) {
		QueryTask<T> task = new QueryTask<T>(mMemCache, mDiskCache);
		task.find(className, query, null);
		return sync(task);
	}

	/**
	 * 没有数据时返回null
	 */
	protected T syncFindFirst(Class<T> className, ClusterQuery query) {
		QueryTask<T> task = new QueryTask<T>(mMemCache, mDiskCache);
		task.findFirst(className, query, null);
		List<T> datas = sync(task);
		return BaseUtils.isNullOrEmpty(datas) ? null : datas.get(0);
	}

	protected int syncUpdate(T data, String... conditions) {
		UpdateTask<T> task = new UpdateTask<T>(mMemCache, mDiskCache);
		task.update(data, conditions);
		Integer count = sync(task);
		return count != null ? count : -1;
	}

	protected int syncDelete(Class<T> className, String... conditions) {
		DeleteTask<T> task = new DeleteTask<T>(mMemCache, mDiskCache);
		task.detele(className, conditions);
		Integer count = sync(task);
		return count != null ? count : -1;
	}

	/**
	 * 在数据库线程上执行任务并等待结果，任务失败时返回null
	 */
	private <V> V sync(CacheTask<V> task) {
		FutureTask<V> future = new FutureTask<V>(task);
		mHandler.postCacheTask(future);
		try {
			return future.get();
		} catch (Exception e) {
			return null;
		}
	}
}
