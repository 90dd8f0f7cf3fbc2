/*
 * Builds a fresh task for a task type. Only Save and Query produce a task; Delete and Update yield
 * null, so callers must check the result.
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

/**
 * @title ：CacheTask工厂
 * 
 * 
 */
final class CacheTaskFactory {
	/**
	 * 创建任务类型
	 */
	public enum CacheTaskType {
		Save, Delete, Update,
		Query
	}

	public static <T extends CacheSupport> CacheTask<?> create(CacheTaskType taskType,
			MemoryCache memCache, DiskCache diskCache) {
		CacheTask<?> task;
		switch (taskType) {
		case Save:
			task = new SaveTask(memCache, diskCache);
			break;
		case Query:
			task = new QueryTask<T>(memCache, diskCache);
			break;
		default:
			task = null;
			break;
		}

		return task;
	}
}
