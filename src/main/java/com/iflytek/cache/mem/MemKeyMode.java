package com.iflytek.cache.mem;

/**
 * 内存缓存时的key生成模式
 * 
 */
public class MemKeyMode {
}
