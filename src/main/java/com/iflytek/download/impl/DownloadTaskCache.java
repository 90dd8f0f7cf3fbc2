/*
 * Builds a one-database configuration in the constructor, registering DownloadTaskHandler as its
 * data cache, and initializes the cache with it.
 */
package com.iflytek.download.impl;

import android.content.Context;

import com.iflytek.cache.core.ObjectCache;
import com.iflytek.cache.core.ObjectCacheConfiguration;

public class DownloadTaskCache extends ObjectCache {
	private static final String DB_NAME = "donwload_task.db";
	
	private static final int DB_VERSION = 1;

	public DownloadTaskCache(Context context) {
		ObjectCacheConfiguration cfg = new ObjectCacheConfiguration.Builder()
				.setDbName(DB_NAME)
				.setDbVersion(DB_VERSION)
				.registerCache(DownloadTaskHandler.class, 0, 0)
				.setDbCacheCount(1)
				.build();
		init(context, cfg);
	}
}
