package com.iflytek.cache.core;

import com.iflytek.cache.exception.CacheSupportException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;

/**
 * Configuration for the object cache. <br>
 */
public final class ObjectCacheConfiguration {

	/**
	 * max cache count in memory, default is 100
	 */
	private int mMemMaxCount;

	/**
	 * the database name
	 */
	private String mDbName;

	/**
	 * the max cache count in sqlite
	 */
	private int mDbCacheCount;

	/**
	 * min save interval, SQLite cache can agree to rough save
	 */
	private long mWirteDbMinInterval;

	/**
	 * set all bean class can be cache
	 */
	private HashMap<String, CacheSupportOptions> mSupportOptions;

	/**
	 * the caches to operate CacheSupport data
	 */
	private HashMap<String, DataCache<?>> mDataCaches;
	
	/**
	 * database version
	 */
	private int mDbVersion;

	private ObjectCacheConfiguration() {
		// private
	}
	
	/**
	 * get memory data max count of channel cache
	 */
	public int getMemMaxCount() {
		return this.mMemMaxCount;
	}

	public String getDbName() {
		return mDbName;
	}

	public int getDbCacheCount() {
		return mDbCacheCount;
	}

	/**
	 * get database write min interval
	 */
	public long getWirteDbMinInterval() {
		return mWirteDbMinInterval;
	}

	public CacheSupportOptions getSupportOptions(String className) {
		return mSupportOptions.get(className);
	}

	public Collection<CacheSupportOptions> getAllSupportOptions() {
		return this.mSupportOptions.values();
	}
	
	@SuppressWarnings("unchecked")
	<T extends DataCache<? extends CacheSupport>> T getDataCache(Class<T> className) {
		// Returns null when no cache of this class was registered, or when its no-arg
		// instantiation failed in registerCache.
		return (T) mDataCaches.get(className.getName());
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	HashMap<String, DataCache<? extends CacheSupport>> getAllDataCache() {
		// Only the generic type changes; the same map object is returned, so changes made through
		// it reach this configuration.
		return (HashMap<String, DataCache<? extends CacheSupport>>) (HashMap) mDataCaches;
	}
	
	public int getDbVersion(){
		return mDbVersion;
	}

	/**
	 * builder for the ObjectCacheConfiguration
	 */
	public static class Builder {

		// defaule value for builder
		private static final int DEFAULT_MEM_MAX_COUNT = 100;
		/**
		 * One minute in milliseconds.
		 */
		private static final long DEFAULT_DB_SAVE_INTEVAL = 60 * 1000L;
		private static final int DEFAULT_DB_CACHE_COUNT = 5;
		private String mDbName;
		private int mDbVersion;

		// builder parameters
		private int mMemMaxCount = DEFAULT_MEM_MAX_COUNT;
		private long mWirteDbMinInterval = DEFAULT_DB_SAVE_INTEVAL;
		private int mDbCacheCount = DEFAULT_DB_CACHE_COUNT;
		private HashMap<String, CacheSupportOptions> mSupportOptions;
		private HashMap<String, DataCache<? extends CacheSupport>> mDataCaches;

		public Builder() {
			mSupportOptions = new HashMap<String, CacheSupportOptions>();
			mDataCaches = new HashMap<String, DataCache<? extends CacheSupport>>();
		}

		/**
		 * set channel memory max count
		 */
		public Builder setMemMaxCount(int count) {
			mMemMaxCount = count;
			return this;
		}

		/**
		 * set sqlite can have max cache record count
		 */
		public Builder setDbCacheCount(int count) {
			mDbCacheCount = count;
			return this;
		}

		/**
		 * set min write db interval
		 */
		public Builder setSaveMinInterval(long interval) {
			mWirteDbMinInterval = interval;
			return this;
		}
		
		/**
		 * set database version
		 */
		public Builder setDbVersion(int version){
			this.mDbVersion = version;
			return this;
		}
		
		/**
		 * set database name
		 */
		public Builder setDbName(String name){
			this.mDbName = name;
			return this;
		}
		
		/**
		 * Same as registerCache(cache, 0, 0): priority 0 and memory cache type 0.
		 */
		public Builder registerCache(Class<? extends DataCache<?>> cache){
			return registerCache(cache,0,0);
		}
		
		/**
		 * The cache class must directly extend a parameterized superclass such as DataCache<Foo>;
		 * a raw or indirect subclass makes the ParameterizedType cast throw ClassCastException.
		 * Type argument 0 is the bean class whose options are stored.
		 */
		public Builder registerCache(Class<? extends DataCache<?>> cache,int priority, int schema){
			Type genType = cache.getGenericSuperclass();
			@SuppressWarnings("rawtypes")
			Class dataCls = (Class) ((ParameterizedType)genType).getActualTypeArguments()[0];
			
			CacheSupportOptions options = (new CacheSupportOptions.Builder(dataCls))
					.setPriority(priority)
					.setMemCacheType(schema)
					.setHandleClassName(cache).build();
			// Options are keyed by the bean class name and the instance by the cache class name.
			// Registering a second cache for the same bean replaces its options, but both cache
			// instances stay.
			mSupportOptions.put(options.getClassName(), options);
			try {
				// Needs an accessible no-arg constructor. If instantiation fails, the options are
				// still registered, but getDataCache for this class returns null.
				DataCache<? extends CacheSupport> cacheInstance = cache.newInstance();
				mDataCaches.put(cache.getName(), cacheInstance);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			return this;
		}
	
		/**
		 * return the ObjectCacheConfiguration by giving parameters
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public ObjectCacheConfiguration build() {
			// At least one registerCache call must come before build, or a CacheSupportException
			// is thrown.
			if (mSupportOptions.isEmpty()) {
				throw new CacheSupportException("not set cache_support data");
			}
			ObjectCacheConfiguration cfg = new ObjectCacheConfiguration();

			cfg.mDbName = this.mDbName;
			cfg.mMemMaxCount = this.mMemMaxCount;
			cfg.mWirteDbMinInterval = this.mWirteDbMinInterval;
			// The builder's maps are handed over rather than copied, so registering through the
			// same builder after build also changes the built configuration.
			cfg.mSupportOptions = this.mSupportOptions;
			cfg.mDataCaches = (HashMap<String, DataCache<?>>) (HashMap) this.mDataCaches;
			cfg.mDbVersion = this.mDbVersion;
			cfg.mDbCacheCount = this.mDbCacheCount;
			return cfg;
		}

	}

}
