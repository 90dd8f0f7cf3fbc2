/*
 * Callback that receives a loaded list together with a reload flag.
 */
package com.iflytek.cache.handle;

import java.util.List;

/**
 * 用于数据加载的回调
 */
public interface OnCacheDataLoadListener<T> {
    public void onDataLoaded(List<T> datas, boolean reload);
}
