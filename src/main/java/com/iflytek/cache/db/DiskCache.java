package com.iflytek.cache.db;

import android.content.ContentValues;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.ClusterQuery;

import java.util.Collection;
import java.util.List;

/**
 *  disk cache interface
 */
public interface DiskCache {

	/**
	 * save the data
	 */
	public<T extends CacheSupport> boolean insert(T data);

	/**
	 * insert datalist
	 */
	public<T extends CacheSupport> boolean insertAll(Collection<T> datas);
	
	/**
	 * delete
	 * @param classname 
	 */
	public <T extends CacheSupport> int delete(Class<T> classname, String ... conditions);

	/**
	 * update content values
	 * @param classname
	 * @param values
	 */
	public <T extends CacheSupport> int update(Class<T> classname, ContentValues values, String ... conditions);

	/**
	 * update object
	 * @param data
	 */
	public <T extends CacheSupport> int update(T data, String ... conditions);

	/**
	 * find data
	 */
	public <T extends CacheSupport> List<T> find(Class<T> classname, ClusterQuery query);
	
	/**
	 * final save database
	 */
	public boolean finalSave();
	
}
