package com.iflytek.cache.core;

import com.iflytek.cache.annotation.Column;

/**
 * 可缓存数据的基类，mDbId为数据库自增id，未存入数据库时为0
 */
public abstract class CacheSupport {
	@Column(name = "id")
	protected long mDbId;

	public long getDbId() {
		return mDbId;
	}

	public void setDbId(long id) {
		this.mDbId = id;
	}
}
