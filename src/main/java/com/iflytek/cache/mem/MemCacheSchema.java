package com.iflytek.cache.mem;

/**
 * 使用内存缓存的方式
 * 
 */
public class MemCacheSchema {
	/**
	 * 不使用内存缓存
	 */
	public final static int None = 0;
	/**
	 * 这个对象是单个查询命中的
	 */
	public final static int Single = 1;
	/**
	 * 这个对象是多个查询命中的并且是List排序的
	 */
	public final static int List = 2;
}
