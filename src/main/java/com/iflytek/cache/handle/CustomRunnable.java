package com.iflytek.cache.handle;

import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

/**
 * CustomRunnable is used to customize cache task
 * 
 */
public interface CustomRunnable<V> {
    /**
     * execute custom cache action.
     * 
     * @param memCache
     *            memoryCache
     * @param diskCache
     *            diskCache
     * @param args
     *            user defined param
     * @return V
     */
	public V execute(MemoryCache memCache, DiskCache diskCache, Object... args);

    /**
     * quick variant of execute
     * 
     * @param memCache
     * @param diskCache
     * @param args
     * @return
     */
	public V quickExecute(MemoryCache memCache, DiskCache diskCache, Object... args);
}
