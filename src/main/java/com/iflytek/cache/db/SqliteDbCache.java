/*
 * Implements the disk cache on SQLite. Inserts, updates and deletes are passed to a
 * SqliteWriteHandler, and the write methods return fixed values (true or 0) rather than row
 * counts. Reads query the database directly and rebuild each row into a new object by reflection.
 * Both find and finalSave call save() on the handler first, so buffered writes reach the database.
 */
package com.iflytek.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.CacheSupportOptions;
import com.iflytek.cache.core.ClusterQuery;
import com.iflytek.cache.core.ColumnMode;
import com.iflytek.cache.core.ObjectCacheConfiguration;
import com.iflytek.cache.util.BaseUtils;
import com.iflytek.cache.util.DbUtils;
import com.iflytek.util.log.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SqliteDbCache
 */
public class SqliteDbCache implements DiskCache {
	
	private static final String TAG = "SqliteDbCache";
	
	private DbOpenHelper mDbHelper;

	private SqliteWriteHandler mWriteHandler;

	private ObjectCacheConfiguration mConfig;

	/**
	 * The write handler and the reads share one DbOpenHelper, and so one database.
	 */
	public SqliteDbCache(Context context, ObjectCacheConfiguration cfg) {
		this.mDbHelper = new DbOpenHelper(context, cfg);
		this.mWriteHandler = new SqliteWriteHandler(cfg, mDbHelper);
		this.mConfig = cfg;
	}

	/**
	 * insert
	 */
	@Override
	public <T extends CacheSupport> boolean insert(T data) {
		mWriteHandler.insert(data);
		return true;
	}

	@Override
	public <T extends CacheSupport> boolean insertAll(Collection<T> datas) {
		mWriteHandler.insertAll(datas);
		
		return true;
	}

	@Override
	public <T extends CacheSupport> int delete(Class<T> classname, String ... conditions) {
		mWriteHandler.delete(classname, conditions);
		return 0;
	}

	@Override
	public <T extends CacheSupport> int update(Class<T> classname, ContentValues values, String ... conditions) {
		mWriteHandler.update(classname, values, conditions);
		return 0;
	}

	@Override
	public <T extends CacheSupport> int update(T data, String ... conditions) {
		mWriteHandler.update(data, conditions);
		return 0;
	}

	@Override
	public <T extends CacheSupport> List<T> find(Class<T> classname, ClusterQuery query) {
		String clasName = classname.getName();
		CacheSupportOptions opts = this.mConfig.getSupportOptions(clasName);
		Cursor cursor = null;
		List<T> list = null;
		// Null, not an empty list, comes back when the class is unregistered or not set for
		// database caching.
		if (opts == null || !opts.isCanDbCache()) {
			return list;
		}
		
		// Flush buffered writes first so this query can see them.
		mWriteHandler.save();
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			if (query == null) {
				// With no query, every row and column of the table is read.
				cursor = db.query(opts.getTableName(), null, null, null, null, null, null);
			} else {
				String qoffset = query.getOffset();
				String qlimit = query.getLimit();
				String limit = null;
				if (qoffset != null) {
					// An offset without a limit becomes "offset,<max long>", which returns all
					// remaining rows. For example, offset "20" with limit "10" gives "20,10".
					if(qlimit == null){
						qlimit = String.valueOf(Long.MAX_VALUE);
					}
					limit = new StringBuilder(qoffset).append(",").append(qlimit).toString();
				} else {
					limit = qlimit;
				}

				// The HAVING argument is always null, so grouped queries cannot filter groups.
				cursor = db.query(opts.getTableName(), 
						query.getColumns(), 
						DbUtils.getWhereClause(query.getConditions()), 
						DbUtils.getWhereArgs(query.getConditions()), 
						query.getGroupBy(), 
						null, 
						query.getOrderBy(), 
						limit);
			}

			// With no rows the list stays null, the same result that a failure gives.
			if (cursor.moveToFirst()) {
				list = new ArrayList<T>();
				do {
					// The class needs an accessible no-argument constructor; if that fails, the
					// catch below returns null.
					T data = classname.newInstance();
					
					// Every configured column must be in the cursor, or getColumnIndexOrThrow
					// throws. A query that selects only some columns through getColumns therefore
					// yields null.
					for (String colnam : opts.getDbColumns()) {
						int columnIndex = cursor.getColumnIndexOrThrow(colnam);
						ColumnMode cm = opts.getColumnMode(colnam);
						Field objectField = BaseUtils.getField(classname, cm.getField()); 
						if(null == objectField){
							// The whole result is dropped here, but the finally block still closes
							// the cursor.
							return null;
						}
						Class<?> fieldType = objectField.getType();
						String getMethodName = DbUtils.genGetColumnMethod(fieldType);
						Class<?> cursorClass = cursor.getClass();
						// The Cursor getter is picked by the field's type through
						// DbUtils.genGetColumnMethod and invoked with the column index.
						Method method = cursorClass.getMethod(getMethodName, int.class);
						Object columnValue = method.invoke(cursor, columnIndex);
						objectField.setAccessible(true);
						// cursor没有get char和boolean的方法
						if (fieldType == boolean.class || fieldType == Boolean.class) {
							// Booleans are stored as 0 or 1; any other value is set unchanged.
							if ("0".equals(String.valueOf(columnValue))) {
								columnValue = false;
							} else if ("1".equals(String.valueOf(columnValue))) {
								columnValue = true;
							}
						} else if (fieldType == char.class || fieldType == Character.class) {
							// A char is read back as a string and its first character is kept; an
							// empty string throws and the result becomes null.
							columnValue = ((String)columnValue).charAt(0);
						}
						objectField.set(data, columnValue);
					}
					list.add(data);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logging.i(TAG, "Exception e: "+e.getLocalizedMessage());
			// Any failure drops rows already built, so the caller never gets a partial list.
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public boolean finalSave() {
		this.mWriteHandler.save();
		return true;
	}

}
