/*
 * Runs typed queries, updates, inserts and deletes on DownloadInfo rows; the url column is the key
 * that identifies a task.
 */
package com.iflytek.download.impl;

import com.iflytek.cache.core.ClusterQuery;
import com.iflytek.cache.core.DataCache;

import java.util.List;

public class DownloadTaskHandler extends DataCache<DownloadInfo>{
	
	/**
	 * 根据URL查询DownloadInfo
	 */
	
	public DownloadInfo queryByUrl(String url){
		// Returns only the first row whose url matches; if several rows share a URL, the others
		// are not seen here.
		return syncFindFirst(DownloadInfo.class, new ClusterQuery.Builder().where("url = ?", url).build());
	}
	
	/**
	 * 根据类型查询DownloadInfo
	 */
	
	public List<DownloadInfo> queryByType(int type){
		return syncFind(DownloadInfo.class, new ClusterQuery.Builder().where("type = ?", String.valueOf(type)).build());
	}
	
	/**
	 * 查询所有DownloadInfo
	 */
	
	public List<DownloadInfo> queryAll(){
		return syncFind(DownloadInfo.class, new ClusterQuery.Builder().build());
	}

	/**
	 * 更新DownloadInfo
	 */
	public int update(DownloadInfo info){
		// Matches by URL, not by row id. String.valueOf turns a null URL into the text "null".
		return syncUpdate(info, "url = ?", String.valueOf(info.getUrl()));
	}
	
	/**
	 * 根据URL删除DownloadInfo
	 */
	public int delete(String url){
		return syncDelete(DownloadInfo.class, "url = ?", url);
	}
	
	/**
	 * 删除所有DownloadInfo
	 */
	public int deleteAll(){
		return syncDelete(DownloadInfo.class, null);
	}
	
	/**
	 * 插入DownloadInfo
	 */
	public boolean insert(DownloadInfo info){
		return syncSave(info);
	}
}
