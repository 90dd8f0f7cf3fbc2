/*
 * Base for cache actions run as Callables against a shared memory cache and disk cache. Subclasses
 * keep their call arguments in fields. recycle() marks the task reusable and clears those fields
 * through reset().
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

import java.util.concurrent.Callable;

/**
 * 缓存指令
 * 
 */
public abstract class CacheTask<V> implements Callable<V> {
    protected MemoryCache mMemCache;
    protected DiskCache mDiskCache;

    private volatile boolean mRecycle;

    public CacheTask(MemoryCache memCache, DiskCache diskCache) {
        this.mMemCache = memCache;
        this.mDiskCache = diskCache;
    }

    void reuse() {
        mRecycle = false;
    }

    boolean canResue() {
        return mRecycle;
    }

    public void recycle() {
        // A second recycle returns early, so reset runs only once until reuse clears the flag.
        if (mRecycle) return;
        mRecycle = true;

        reset();
    }

    public V tryQuickCall() {
        return null;
    }

    protected abstract void reset();
}
