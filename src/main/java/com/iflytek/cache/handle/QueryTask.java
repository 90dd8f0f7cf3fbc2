/*
 * Query action. One of find, findFirst or findLast records the class, query, listener and a mode,
 * and call() runs the lookup. The lookup tries the memory cache first and falls back to disk,
 * copying disk hits into memory. The listener then gets the whole list, a one-element view, or
 * null when nothing matched.
 */
package com.iflytek.cache.handle;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.ClusterQuery;
import com.iflytek.cache.db.DiskCache;
import com.iflytek.cache.mem.MemoryCache;
import com.iflytek.cache.util.BaseUtils;

import java.util.List;

/**
 * 通知查询数据库数据
 * 
 */
public final class QueryTask<T extends CacheSupport> extends CacheTask<List<T>> {
    /**
     * Mode codes set by the three setup methods. reset puts the mode back to 0, which matches no
     * case in call().
     */
    private static final int FIND_ALL = 1;
    private static final int FIND_FIRST = 2;
    private static final int FIND_LAST = 3;

    private Class<T> mQueryClass;
    private ClusterQuery mQuerySql;
    private OnCacheDataLoadListener<T> mListener;
    private int mFindType;

    public QueryTask(MemoryCache memCache, DiskCache diskCache) {
        super(memCache, diskCache);
    }

    public void find(Class<T> className, ClusterQuery query, OnCacheDataLoadListener<T> listener) {
        this.mFindType = FIND_ALL;
        this.mListener = listener;
        this.mQuerySql = query;
        this.mQueryClass = className;
    }

    public void findFirst(Class<T> className, ClusterQuery query,
            OnCacheDataLoadListener<T> listener) {
        this.mFindType = FIND_FIRST;
        this.mListener = listener;
        this.mQuerySql = query;
        this.mQueryClass = className;

    }

    public void findLast(Class<T> className, ClusterQuery query, OnCacheDataLoadListener<T> listener) {
        this.mFindType = FIND_LAST;
        this.mListener = listener;
        this.mQuerySql = query;
        this.mQueryClass = className;
    }

    @Override
    protected void reset() {
        mFindType = 0;
        mListener = null;
        mQuerySql = null;
        mQueryClass = null;
    }

    private List<T> find(Class<T> queryClass, ClusterQuery querySql) {
        List<T> datas = mMemCache.find(queryClass, querySql);
        // Only a null or empty memory result reaches the disk. Any rows found there are stored
        // into memory, so later identical queries are answered from memory.
        if (BaseUtils.isNullOrEmpty(datas)) {
            datas = mDiskCache.find(queryClass, querySql);

            if (!BaseUtils.isNullOrEmpty(datas)) {
                mMemCache.saveAll(datas);
            }
        }

        return datas;
    }

    @Override
    public List<T> call() throws Exception {
        List<T> datas = null;
        // With mode 0, as after reset or before any setup call, no case runs, the listener is not
        // called and null is returned.
        switch (mFindType) {
            case FIND_ALL:
                datas = find(mQueryClass, mQuerySql);
                if (mListener != null) mListener.onDataLoaded(datas, false);
                break;

            case FIND_FIRST:
                datas = find(mQueryClass, mQuerySql);
                if (mListener != null) {
                    if (!BaseUtils.isNullOrEmpty(datas)) {
                        // subList(0, 1) is a view onto the full list that holds only its first
                        // element.
                        mListener.onDataLoaded(datas.subList(0, 1), false);
                    } else {
                        mListener.onDataLoaded(null, false);
                    }
                }

                break;
            case FIND_LAST:
                datas = find(mQueryClass, mQuerySql);
                if (mListener != null) {
                    if (!BaseUtils.isNullOrEmpty(datas)) {
                        int size = datas.size();
                        // For a list of size 3, subList(2, 3) holds just the element at index 2,
                        // the last one.
                        mListener.onDataLoaded(datas.subList(size - 1, size), false);
                    } else {
                        mListener.onDataLoaded(null, false);
                    }
                }
                break;
        }

        return datas;
    }
}
