/*
 * Task that runs the disk cache's final save and returns its result. It keeps no arguments, so
 * reset has nothing to clear.
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

public final class SaveDiskTask extends CacheTask<Boolean> {

    public SaveDiskTask(MemoryCache memCache, DiskCache diskCache) {
        super(memCache, diskCache);
    }

    @Override
    public Boolean call() throws Exception {
        return mDiskCache.finalSave();
    }

    @Override
    protected void reset() {

    }

}
