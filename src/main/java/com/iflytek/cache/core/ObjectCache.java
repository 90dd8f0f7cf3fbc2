package com.iflytek.cache.core;

import android.content.Context;

import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.db.SqliteDbCache;
import com.iflytek.cache.handle.CacheHandler;
import com.iflytek.cache.handle.SaveDiskTask;
import com.iflytek.cache.mem.LruMemCache;
import com.iflytek.cache.mem.MemoryCache;

/**
 * 对象缓存：按配置建立内存缓存(LruMemCache)和数据库缓存(SqliteDbCache)，
 * 并把它们交给配置中注册的每个DataCache。子类在构造函数中调用init。
 */
public class ObjectCache {
	private ObjectCacheConfiguration mConfig;

	protected void init(Context context, ObjectCacheConfiguration cfg) {
		this.mConfig = cfg;
		MemoryCache memCache = new LruMemCache(cfg);
		DiskCache diskCache = new SqliteDbCache(context, cfg);
		CacheHandler handler = new CacheHandler(cfg.getWirteDbMinInterval(), new SaveDiskTask(memCache, diskCache));
		for (DataCache<? extends CacheSupport> cache : cfg.getAllDataCache().values()) {
			cache.init(memCache, diskCache, handler);
		}
	}

	/**
	 * 获取注册的DataCache，未注册时返回null
	 */
	public <T extends DataCache<? extends CacheSupport>> T getDataCache(Class<T> className) {
		return mConfig.getDataCache(className);
	}
}
