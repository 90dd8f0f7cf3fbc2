package com.iflytek.cache.mem;

import android.content.ContentValues;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.ClusterQuery;

import java.util.Collection;
import java.util.List;

/**
 * 内存缓存
 * 
 */
public interface MemoryCache {
	/**
	 * 存储一个对象
	 * 
	 * @param data
	 */
	public <T extends CacheSupport> boolean save(T data);

	/**
	 * 动态重新配置内存中的缓存值
	 * 
	 * @param classname
	 * @param values
	 * @param conditions
	 */
	public <T extends CacheSupport> boolean save(Class<T> classname,
			ContentValues values, String... conditions);

	/**
	 * 存储多个对象
	 * 
	 * @param datas
	 */
	public <T extends CacheSupport> boolean saveAll(Collection<T> datas);

	/**
	 * 删除一个查询结果对应的对象
	 * 
	 * @param classname
	 * @param conditons
	 */
	public <T extends CacheSupport> void remove(Class<T> classname,
			String... conditons);

	/**
	 * 删除一个对应的对象
	 * 
	 * @param data
	 */
	public <T extends CacheSupport> void remove(T data);

	/**
	 * 根据一个查询语句查找缓存，备注：多个字段的key的查询不能用or来链接，否则查询将无效
	 * 
	 * @param query
	 */
	public <T extends CacheSupport> List<T> find(Class<T> classname,
			ClusterQuery query);

}
