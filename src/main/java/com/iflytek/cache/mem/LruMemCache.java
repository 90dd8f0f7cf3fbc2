/*
 * Keeps cached objects in two in-memory maps, one holding a single object per key and one holding
 * an ordered list per key, and bounds their total object count by evicting whole keys by priority.
 * Each public method builds its key through MemKeyGenerator from the class's CacheSupportOptions,
 * then picks the map from the options' MemCacheType. Saves, updates and removals report their
 * count change to modifyCacheCount, which moves the key to the tail of its priority's key list and
 * calls lruRemove once the count exceeds the configured maximum. All public methods are
 * synchronized, so the maps, key lists and count change under one lock.
 */
package com.iflytek.cache.mem;

import android.content.ContentValues;
import android.util.SparseArray;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.CacheSupportOptions;
import com.iflytek.cache.core.ClusterQuery;
import com.iflytek.cache.core.ColumnMode;
import com.iflytek.cache.core.ObjectCacheConfiguration;
import com.iflytek.cache.util.BaseUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于Lru优先级的缓存管理器
 * 
 * 
 */
public final class LruMemCache implements MemoryCache {

	// 内存key与缓存对象的map映射表，对于单个对象，一个key对应一个对象，对于列表对象，
	// 一个key会对应多个对象
	private HashMap<String, CacheSupport> mSingleObjCache;
	private HashMap<String, List<CacheSupport>> mListObjCache;
	// 优先级key表，在内存中的key会根据优先级存在这里，用来进行内存释放，key值对应上面两个hash中的key值
	private SparseArray<List<String>> mPriorityForKeys;
	private ObjectCacheConfiguration mConfig;
	/**
	 * Objects held in both maps, with a list counting as its size; priority -2 keys are never
	 * added, so this can be lower than what is really held.
	 */
	private int mObjectCount;
	private MemKeyGenerator mKeyGenerator;

	public LruMemCache(ObjectCacheConfiguration config) {
		mConfig = config;
		mKeyGenerator = new MemKeyGenerator();
		mSingleObjCache = new HashMap<String, CacheSupport>();
		mListObjCache = new HashMap<String, List<CacheSupport>>();
		mPriorityForKeys = new SparseArray<List<String>>();
	}

	@Override
	public synchronized <T extends CacheSupport> boolean save(T data) {
		// A null key means the options forbid memory caching, a key field is missing or
		// unreadable, or there are no key columns outside List mode.
		CacheSupportOptions options = mConfig.getSupportOptions(data.getClass()
				.getName());
		String key = mKeyGenerator.getMemKey(options, data);
		if (key == null) {
			// 说明不能用内存方式来缓存
			return false;
		}
		return save(data, options, key);
	}

	@Override
	public synchronized <T extends CacheSupport> boolean save(
			Class<T> classname, ContentValues values, String... conditions) {
		// Only objects already cached under the condition key are updated; a miss inserts nothing
		// and returns false, and the count change of 0 just refreshes the key's place in its
		// priority list.
		boolean ret = false;
		CacheSupportOptions options = mConfig.getSupportOptions(classname
				.getName());
		String key = mKeyGenerator.getMemKey(options, conditions);
		if (key != null) {
			switch (options.getMemCacheType()) {
			case MemCacheSchema.Single: {
				CacheSupport data = mSingleObjCache.get(key);
				if (data != null) {
					updateData(data, values, options);
					modifyCacheCount(options.getPriority(), key, 0);
					ret = true;
				}
			}
				break;
			case MemCacheSchema.List: {
				List<CacheSupport> list = mListObjCache.get(key);
				if (list != null) {
					for (CacheSupport data : list) {
						updateData(data, values, options);
					}
					modifyCacheCount(options.getPriority(), key, 0);
					ret = true;
				}
			}
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Each ContentValues key is taken as a column name, mapped through its ColumnMode to a field
	 * name and written by reflection; unknown columns, missing fields and values the field cannot
	 * take leave the object as it was.
	 */
	private void updateData(CacheSupport data, ContentValues values,
			CacheSupportOptions options) {
		Set<Map.Entry<String, Object>> entrys = values.valueSet();
		for (Map.Entry<String, Object> entry : entrys) {
			String key = entry.getKey();
			ColumnMode cm = options.getColumnMode(key);
			if (cm != null) {
				Class<?> cls = data.getClass();
				Field field = BaseUtils.getField(cls, cm.getField());
				if (field != null) {
					Object value = entry.getValue();
					field.setAccessible(true);
					try {
						field.set(data, value);
					} catch (IllegalAccessException | IllegalArgumentException e) {
					}
				}
			}
		}
	}

	private <T extends CacheSupport> boolean save(T data,
			CacheSupportOptions options, String key) {
		boolean ret = true;
		switch (options.getMemCacheType()) {
		case MemCacheSchema.Single: {
			// put returns the previous object, so replacing a key adds 0 to the count and a new
			// key adds 1.
			if (mSingleObjCache.put(key, data) != null) {
				modifyCacheCount(options.getPriority(), key, 0);
			} else {
				modifyCacheCount(options.getPriority(), key, 1);
			}
		}
			break;
		case MemCacheSchema.List: {
			List<CacheSupport> list = mListObjCache.get(key);
			if (list == null) {
				list = new ArrayList<CacheSupport>();
				mListObjCache.put(key, list);
			}
			// 检测一下是否链表已经存在本对象，如果有的话更新一下位置
			boolean remove = list.remove(data);
			// remove uses equals, so an equal element is moved to the end and the count grows only
			// when none was there.
			list.add(data);
			if (remove) {
				modifyCacheCount(options.getPriority(), key, 0);
			} else {
				modifyCacheCount(options.getPriority(), key, 1);
			}
		}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	private void modifyCacheCount(int priority, String key, int sizeChange) {
		// 优先级为-2时不计入内存计数
		if (priority == -2) {
			return;
		}
		List<String> keys = mPriorityForKeys.get(priority);
		if (keys == null) {
			keys = new ArrayList<String>();
			mPriorityForKeys.put(priority, keys);
		}
		// Removing then re-adding moves the key to the tail, so each list runs from least to most
		// recently saved or updated; find never reorders it.
		keys.remove(key);
		keys.add(key);
		mObjectCount += sizeChange;
		// Example: maximum 3, two priority-1 single keys cached (count 2), then a new priority-0
		// list of 2 elements makes 4, and lruRemove drops both priority-1 keys, leaving 2.
		if (mObjectCount > mConfig.getMemMaxCount()) {
			lruRemove();
		}
	}

	/**
	 * Evicts in stages: every priority-1 key, then priority-0 keys from the head of their list
	 * until the count is within the maximum, and only if still over, every priority -1 key. Each
	 * key is tried in the single map, then the list map, and a list removes all it holds; other
	 * priorities are never evicted.
	 */
	private void lruRemove() {
		// 先从最低优先级的缓存对象开始进行LRU清理
		List<String> keys = mPriorityForKeys.get(1);
		int removeCount = 0;
		if (keys != null) {
			for (String key : keys) {
				CacheSupport oldObj = mSingleObjCache.remove(key);
				if (oldObj != null) {
					removeCount++;
					continue;
				} else {
					List<CacheSupport> oldList = mListObjCache.remove(key);
					if (oldList != null) {
						removeCount += oldList.size();
					}
				}
			}
		}
		// This stage does not stop early: all priority-1 keys go even when fewer would suffice.
		mObjectCount -= removeCount;
		if (mObjectCount > mConfig.getMemMaxCount()) {
			// 对高优先级的缓存区进行LRU清理
			keys = mPriorityForKeys.get(0);
			if (keys != null) {
				for (String key : keys) {
					CacheSupport oldObj = mSingleObjCache.remove(key);
					if (oldObj != null) {
						mObjectCount--;
						if (mObjectCount <= mConfig.getMemMaxCount()) {
							// 此时已经满足最大缓存数的要求了
							return;
						}
						continue;
					} else {
						List<CacheSupport> oldList = mListObjCache.remove(key);
						if (oldList != null) {
							mObjectCount -= oldList.size();
							if (mObjectCount <= mConfig.getMemMaxCount()) {
								// 此时已经满足最大缓存数的要求了
								return;
							}
						}
					}
				}
			}
			// 对不递减的缓存区进行LRU清理，这个是最后的手段了，此时已经超过最大缓存个数了
			keys = mPriorityForKeys.get(-1);
			removeCount = 0;
			if (keys != null) {
				for (String key : keys) {
					CacheSupport oldObj = mSingleObjCache.remove(key);
					if (oldObj != null) {
						removeCount++;
						continue;
					} else {
						List<CacheSupport> oldList = mListObjCache.remove(key);
						if (oldList != null) {
							removeCount += oldList.size();
						}
					}
				}
			}
			mObjectCount -= removeCount;
		}
	}

	@Override
	public synchronized <T extends CacheSupport> boolean saveAll(
			Collection<T> datas) {
		if (BaseUtils.isNullOrEmpty(datas)) {
			return false;
		}
		CacheSupportOptions options = null;
		String key = null;
		boolean ret = false;
		for (T data : datas) {
			// Options are taken from the first element only; every later element reuses them.
			if (key == null) {
				options = mConfig.getSupportOptions(data.getClass().getName());
				key = mKeyGenerator.getMemKey(options, data);
				if (key == null) {
					// 说明不能用内存方式来缓存
					return false;
				}
				if (options.getMemCacheType() == MemCacheSchema.List) {
					// 列表优化，可以直接切换为新列表提高效率
					List<CacheSupport> oldCache = mListObjCache.put(key,
							new ArrayList<CacheSupport>(datas));
					// The count moves by the size difference: replacing a 5-element list with 3
					// elements passes -2. All elements land under the first element's key,
					// whatever their own key fields hold.
					if (oldCache != null) {
						modifyCacheCount(options.getPriority(), key,
								datas.size() - oldCache.size());
					} else {
						modifyCacheCount(options.getPriority(), key,
								datas.size());
					}
					return true;
				}
			}
			// For Single mode every element is saved under its own key; elements without one are
			// skipped.
			String dataKey = options.getMemCacheType() == MemCacheSchema.Single ? mKeyGenerator
					.getMemKey(options, data) : key;
			if (dataKey != null) {
				// ret turns true once any element is stored; for modes other than Single, save
				// returns false for each.
				ret |= save(data, options, dataKey);
			}
		}
		return ret;
	}

	@Override
	public synchronized <T extends CacheSupport> void remove(
			Class<T> classname, String... conditons) {
		CacheSupportOptions options = mConfig.getSupportOptions(classname
				.getName());
		String key = mKeyGenerator.getMemKey(options, conditons);
		if (key != null) {
			// Single mode drops one object; List mode drops the whole list and subtracts its size.
			switch (options.getMemCacheType()) {
			case MemCacheSchema.Single: {
				if (mSingleObjCache.remove(key) != null) {
					modifyCacheCount(options.getPriority(), key, -1);
				}
			}
				break;
			case MemCacheSchema.List: {
				List<CacheSupport> oldCache = mListObjCache.remove(key);
				if (oldCache != null) {
					modifyCacheCount(options.getPriority(), key,
							-oldCache.size());
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public synchronized <T extends CacheSupport> void remove(T data) {
		CacheSupportOptions options = mConfig.getSupportOptions(data.getClass()
				.getName());
		String key = mKeyGenerator.getMemKey(options, data);
		if (key != null) {
			switch (options.getMemCacheType()) {
			case MemCacheSchema.Single: {
				if (mSingleObjCache.remove(key) != null) {
					modifyCacheCount(options.getPriority(), key, -1);
				}
			}
				break;
			case MemCacheSchema.List: {
				// Only the equal element leaves the list and the count drops by 1; the list stays
				// in the map even when it becomes empty.
				Collection<CacheSupport> list = mListObjCache.get(key);
				if (list != null) {
					if (list.remove(data)) {
						modifyCacheCount(options.getPriority(), key, -1);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public synchronized <T extends CacheSupport> List<T> find(
			Class<T> classname, ClusterQuery query) {
		CacheSupportOptions options = mConfig.getSupportOptions(classname
				.getName());
		String key = mKeyGenerator.getMemKey(options, query);
		// A null key, a missing entry or an empty list all return null rather than an empty list,
		// so null means a cache miss.
		if (key == null) {
			return null;
		}
		List<T> list = null;
		switch (options.getMemCacheType()) {
		case MemCacheSchema.Single: {
			CacheSupport data = mSingleObjCache.get(key);
			if (data != null) {
				list = new ArrayList<T>(1);
				@SuppressWarnings("unchecked")
				T rdata = (T) data;
				list.add(rdata);
			}
		}
			break;
		case MemCacheSchema.List: {
			List<CacheSupport> cacheList = mListObjCache.get(key);
			if (!BaseUtils.isNullOrEmpty(cacheList)) {
				// A new ArrayList is returned, so changing it leaves the cached list intact,
				// though its elements are the cached objects.
				list = new ArrayList<T>();
				for (CacheSupport data : cacheList) {
					@SuppressWarnings("unchecked")
					T t = (T) data;
					list.add(t);
				}
			}
		}
			break;
		default:
			break;
		}
		return list;
	}
}
