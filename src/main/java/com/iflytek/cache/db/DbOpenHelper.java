/*
 * Opens the cache's SQLite database under the configured name and version, and hands table
 * creation and upgrades to Generator with that same configuration, so the schema always follows
 * the registered bean classes.
 */
package com.iflytek.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.cache.core.ObjectCacheConfiguration;

/**
 * DbOpenHelper
 */
class DbOpenHelper extends SQLiteOpenHelper {

	private ObjectCacheConfiguration mCacheConfiguration;

	DbOpenHelper(Context context, ObjectCacheConfiguration cfg) {
		super(context, cfg.getDbName(), null, cfg.getDbVersion());
		this.mCacheConfiguration = cfg;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Generator.create(db, this.mCacheConfiguration);
	}

	/**
	 * 告诉数据库版本有改动
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old and new version numbers are not passed on; the whole schema is reconciled against
		// the configuration.
		Generator.upgrade(db, this.mCacheConfiguration);
	}
}
