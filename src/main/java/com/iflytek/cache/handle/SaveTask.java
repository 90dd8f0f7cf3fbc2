/*
 * Save action. save and saveAll collect objects into one list, and call() writes them all to
 * memory and then to disk, returning the disk result. reset empties the list.
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 通知保存数据库数据
 * 
 */
public final class SaveTask extends CacheTask<Boolean> {
    private Collection<CacheSupport> mDatas;

    public SaveTask(MemoryCache memCache, DiskCache diskCache) {
        super(memCache, diskCache);

        this.mDatas = new LinkedList<CacheSupport>();
    }

    public <T extends CacheSupport> void save(T data) {
        mDatas.add(data);
    }

    public <T extends CacheSupport> void saveAll(Collection<T> datas) {
        // Adds to any earlier entries rather than replacing them, so several calls before call()
        // are batched into one write.
        mDatas.addAll(datas);
    }

    @Override
    protected void reset() {
        mDatas.clear();
    }

    @Override
    public Boolean call() throws Exception {
        mMemCache.saveAll(mDatas);
        return mDiskCache.insertAll(mDatas);
    }
}
