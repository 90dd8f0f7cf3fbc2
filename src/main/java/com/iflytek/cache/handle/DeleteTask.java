/*
 * Delete action. detele() records the target class and condition strings. call() removes matching
 * entries from the memory cache, then deletes from the disk cache and returns the disk result.
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

/**
 * 通知删除数据库数据
 * 
 */
public final class DeleteTask<T extends CacheSupport> extends CacheTask<Integer> {
	private Class<T> mDelClass;
	private String[] mDelConditions;

	public DeleteTask(MemoryCache memCache, DiskCache diskCache) {
		super(memCache, diskCache);
	}

	public void detele(Class<T> clasName, String... conditons) {
		this.mDelClass = clasName;
		this.mDelConditions = conditons;
	}

	@Override
	protected void reset() {
		mDelClass = null;
		mDelConditions = null;
	}

	@Override
	public Integer call() throws Exception {
		Integer count;
		// With no class set, as after reset, neither cache is touched and -1 is returned.
		if (mDelClass != null) {
			mMemCache.remove(mDelClass, mDelConditions);
			count = mDiskCache.delete(mDelClass, mDelConditions);
		} else {
			count = -1;
		}

		return count;
	}

}
