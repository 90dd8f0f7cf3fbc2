/*
 * Update action in two forms: by class with explicit column values, or by a data object whose
 * mapped fields supply the values. call() saves the change into the memory cache first, then
 * updates the disk cache and returns its count.
 */
package com.iflytek.cache.handle;

import android.content.ContentValues;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

/**
 * 通知数据库更新数据库数据
 * 
 */
public final class UpdateTask<T extends CacheSupport> extends CacheTask<Integer> {
	private Class<T> mUpdateClass;
	private T mData;
	private ContentValues mContentValues;
	private String[] mUpdateConds;

	public UpdateTask(MemoryCache memCache, DiskCache diskCache) {
		super(memCache, diskCache);
	}

	public void update(Class<T> clasName, ContentValues values, String... conditions) {
		this.mUpdateClass = clasName;
		this.mContentValues = values;
		this.mUpdateConds = conditions;
	}

	public void update(T data, String... conditions) {
		this.mData = data;
		this.mUpdateConds = conditions;
	}

	@Override
	protected void reset() {
		mUpdateClass = null;
		mData = null;
		mContentValues = null;
		mUpdateConds = null;
	}

	@Override
	public Integer call() throws Exception {
		Integer count;
		// The class form wins when both forms were set. With neither set, -1 is returned and no
		// cache is touched.
		if (mUpdateClass != null) {
			mMemCache.save(mUpdateClass, mContentValues, mUpdateConds);
			count = mDiskCache.update(mUpdateClass, mContentValues, mUpdateConds);
		} else if (mData != null) {
			mMemCache.save(mData);
			count = mDiskCache.update(mData, mUpdateConds);
		} else {
			count = -1;
		}

		return count;
	}
}
