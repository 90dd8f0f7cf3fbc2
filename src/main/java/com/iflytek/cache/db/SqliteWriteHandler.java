package com.iflytek.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.CacheSupportOptions;
import com.iflytek.cache.core.ColumnMode;
import com.iflytek.cache.core.ObjectCacheConfiguration;
import com.iflytek.cache.util.BaseUtils;
import com.iflytek.cache.util.DbUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库写权限操作管理 ，用于后台写数据库用
 * 
 */
public class SqliteWriteHandler {
	/**
	 * 保存数据库对象
	 */
	private DbOpenHelper mDbHelper;
	/**
	 * 持久化数据缓存
	 */
	private List<ActionObj> mSqlActions;

	private ObjectCacheConfiguration mConfig;
 
	/**
	 * Zero until the first successful save, so the first queued action always passes the interval
	 * check and flushes at once.
	 */
	private long mLastSaveTime;
	
	public SqliteWriteHandler(ObjectCacheConfiguration cfg, DbOpenHelper dbHelper) {
		this.mDbHelper = dbHelper;
		this.mConfig = cfg;
		// Actions stay in arrival order and are replayed in that order inside one transaction, so
		// a delete queued after an insert runs after it.
		this.mSqlActions = new LinkedList<ActionObj>();
	}

	/**
	 * 插入数据库操作
	 *
	 * @param data
	 */
	public void insert(CacheSupport data) {
		if (data != null) {
			InsertObj obj = new InsertObj();
			obj.action = SqliteWriteAction.INSERT;
			obj.obj = data;
			mSqlActions.add(obj);
			
			checkAndSave();
		}
	}

	/**
	 * 批量插入数据操作
	 * 
	 * @param datas
	 */
	public void insertAll(Collection<? extends CacheSupport> datas) {
		if (!BaseUtils.isNullOrEmpty(datas)) {
			InsertObj obj = new InsertObj();
			obj.action = SqliteWriteAction.INSERT_ALL;
			obj.obj = datas;
			mSqlActions.add(obj);

			checkAndSave();
		}
	}

	/**
	 * 删除数据库对象
	 * 
	 * @param classname
	 * @param conditions
	 */
	public void delete(Class<?> classname, String... conditions) {
		// Unlike the other entry points, a delete is queued even with a null class; save() then
		// skips that action when it throws.
		DeleteObj obj = new DeleteObj();
		obj.action = SqliteWriteAction.DELETE;
		obj.clasName = classname;
		obj.conditions = conditions;
		mSqlActions.add(obj);

		checkAndSave();
	}

	/**
	 * 更新自定义字段的缓存对象
	 * 
	 * @param classname
	 * @param values
	 * @param conditions
	 */
	public void update(Class<?> classname, ContentValues values, String... conditions) {
		if (values != null && values.size() != 0) {
			UpdateObj obj = new UpdateObj();
			obj.action = SqliteWriteAction.UPDATE;
			obj.clasName = classname;
			obj.values = values;
			obj.conditions = conditions;
			mSqlActions.add(obj);

			checkAndSave();
		}
	}

	/**
	 * 根据数据对象更新数据库的映射字段
	 * 
	 * @param data
	 * @param conditions
	 */
	public void update(CacheSupport data, String... conditions) {
		if (data == null) return;

		Class<? extends CacheSupport> cls = data.getClass();
		String clasName = cls.getName();
		CacheSupportOptions options = mConfig.getSupportOptions(clasName);
		if (options == null || !options.isCanDbCache()) return;

		ContentValues values = new ContentValues();
		for (String col : options.getDbColumns()) {
			if (Generator.isIdColumn(col)) continue;

			ColumnMode cm = options.getColumnMode(col);
			String fname = cm.getField();
			// If any mapped field cannot be put into the values, the whole update is dropped and
			// nothing is queued.
			if (!DbUtils.putContentValues(values, data, fname, col)) return;
		}

		UpdateObj obj = new UpdateObj();
		obj.action = SqliteWriteAction.UPDATE;
		obj.clasName = cls;
		obj.values = values;
		obj.conditions = conditions;
		mSqlActions.add(obj);

		checkAndSave();
	}

	/**
	 * 是否达到存储条件
	 */
	private void checkAndSave() {
		long curTime = System.currentTimeMillis();
		// A flush happens when the interval since the last successful save has passed, or when the
		// queue reaches the configured count, whichever comes first.
		if(curTime - mLastSaveTime >= mConfig.getWirteDbMinInterval()) {
			this.save();
		}else if(mSqlActions.size() >= mConfig.getDbCacheCount()) {
			this.save();
		}
	}
	
	/**
	 * 存储到数据库
	 */
	public void save() {
		if(mSqlActions.isEmpty()) return;
		SQLiteDatabase db = null;
		try {
			// If the database cannot be opened, the queue is kept and retried on the next save.
			db = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			return;
		}
		// The queue is cleared only after the transaction commits; on failure every action stays
		// queued and is replayed next time.
		if (save(db)) {
			mSqlActions.clear();
			mLastSaveTime = System.currentTimeMillis();
		}
	}

	/**
	 * 保存到数据库
	 * 
	 * @param db
	 */
	private boolean save(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// One ContentValues is shared by every insert in the batch; insertData clears it
			// before each row.
			ContentValues values = new ContentValues();
			for (ActionObj obj : mSqlActions) {
				int action = obj.action;
				try {
				switch (action) {
				case SqliteWriteAction.INSERT: {
					CacheSupport data = (CacheSupport) ((InsertObj) obj).obj;
					insertData(data, values, db, mConfig);
				}
					break;
				case SqliteWriteAction.INSERT_ALL: {
					@SuppressWarnings("unchecked")
					Collection<Object> datas = (Collection<Object>) ((InsertObj) obj).obj;
					for (Object data : datas) {
						insertData((CacheSupport) data, values, db, mConfig);
					}
				}
					break;
				case SqliteWriteAction.DELETE: {
					DeleteObj delObj = (DeleteObj) obj;
					deleteData(delObj.clasName, delObj.conditions, db, mConfig);
				}
					break;
				case SqliteWriteAction.UPDATE: {
					UpdateObj uptObj = (UpdateObj) obj;
					updateData(uptObj.clasName, uptObj.values, uptObj.conditions, db, mConfig);
				}
					break;
				default:
					break;
				}
				} catch (Exception e) {
				}
			}
			// Per-row failures from insertData, updateData or deleteData return a value and do not
			// throw, so they still commit; an action that throws is skipped so the rest still commit.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {}
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param cls
	 * @param values
	 * @param conditions
	 * @param db
	 * @param config
	 * @return
	 */
	private static int updateData(Class<?> cls, ContentValues values, String[] conditions,
			SQLiteDatabase db, ObjectCacheConfiguration config) {
		int count = -1;

		String clasName = cls.getName();
		CacheSupportOptions options = config.getSupportOptions(clasName);
		if (options == null || !options.isCanDbCache()) return count;

		try {
			count = db
					.update(options.getTableName(), values, DbUtils.getWhereClause(conditions), DbUtils.getWhereArgs(conditions));
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * 删除数据库数据
	 * 
	 * @param cls
	 * @param conditions
	 * @param db
	 * @param config
	 * @return
	 */
	private static int deleteData(Class<?> cls, String[] conditions, SQLiteDatabase db,
			ObjectCacheConfiguration config) {
		int count = -1;

		String clasName = cls.getName();
		CacheSupportOptions options = config.getSupportOptions(clasName);
		if (options == null || !options.isCanDbCache()) return count;

		try {
			count = db.delete(options.getTableName(), DbUtils.getWhereClause(conditions),
					DbUtils.getWhereArgs(conditions));
		} catch (Exception e) {
		}

		return count;
	}
 
	/**
	 * 执行插入数据
	 * @param data 插入数据
	 * @param values 可复用的
	 * @param db
	 * @param config
	 */
	private static boolean insertData(CacheSupport data, ContentValues values, SQLiteDatabase db, 
			ObjectCacheConfiguration config) {
		Class<? extends CacheSupport> cls = data.getClass();
		String clasName = cls.getName();
		CacheSupportOptions options = config.getSupportOptions(clasName);
		if (options == null || !options.isCanDbCache()) return false;

		values.clear();

		// data loaded from the database already has an id, so it is updated instead of inserted
		long id = data.getDbId();
		// A positive id means the row already exists, so the same field values are written as an
		// update keyed by id instead of a new row.
		boolean update = id > 0;

		for (String col : options.getDbColumns()) {
			if (Generator.isIdColumn(col)) continue;
			ColumnMode cm = options.getColumnMode(col);
			 
			String fname = cm.getField();
			if (!DbUtils.putContentValues(values, data, fname, col)) return false;
		}
		
		if (update) {
			// update
			String[] conditon = new String[] { "id" + " = " + id };
			int count = updateData(cls, values, conditon, db, config);
			return count > 0;
		} else {
			// insert
			String tableName = options.getTableName();
			long stu = db.insert(tableName, null, values);
			boolean success = stu >= 0;

			if (success) {
				int maxCount = options.getMaxDbCount();

				int count = count(db, tableName, null);

				// Trimming runs after each successful insert, e.g. with max 100 and delete count
				// 20, the 101st row removes the 20 lowest ids.
				if (count > maxCount) {
					deleteOldData(db, tableName, options.getBeyondDbDelCount());
				}
			}

			return success;
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param db
	 * @param tableName
	 * @param count
	 * @return
	 */
	private static int deleteOldData(SQLiteDatabase db, String tableName, int count) {
		// A non-positive delete count disables trimming.
		if (count <= 0) return -1;

		StringBuilder sb = new StringBuilder();
		String querySql = sb.append("select id from ").append(tableName).append(" order by id asc")
				.append(" limit 0,").append(count).toString();
		sb.delete(0, sb.length());
		sb.append("delete from ").append(tableName).append(" where id in ").append("(");

		Cursor cursor = null;
		long id;
		count = 0;
		try {
			cursor = db.rawQuery(querySql, null);
			// An empty table yields 0 before building the statement, so no "in ()" is run.
			if (!cursor.moveToFirst()) return 0;
			int idIndex = cursor.getColumnIndexOrThrow("id");
			do {
				id = cursor.getLong(idIndex);
				sb.append(id);
				sb.append(",");
				count++;
			} while (cursor.moveToNext());

			// delete the last character of ","
			sb.delete(sb.length() - 1, sb.length());
			sb.append(")");

		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) cursor.close();
		}

		String deleteSql = sb.toString();
		try {
			db.execSQL(deleteSql);
		} catch (Exception e) {
			return -1;
		}

		return count;
	}

	/**
	 * get data count from database
	 * 
	 * @param db
	 * @param tableName
	 * @param conditions
	 * @return
	 */
	private static int count(SQLiteDatabase db, String tableName, String[] conditions) {
		Integer count = mathQuery(db, tableName, new String[] { "count(1)" }, conditions,
				int.class);

		// Unboxing throws if mathQuery returned null after a failed query, which aborts the
		// enclosing action in save.
		return count;
	}

	/**
	 * run an aggregate query and return the first column of the first row
	 * 
	 * @param db
	 * @param tableName
	 * @param columns
	 * @param conditions
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static <T> T mathQuery(SQLiteDatabase db, String tableName, String[] columns,
			String[] conditions, Class<T> type) {
		Cursor cursor = null;

		T data = null;
		try {
			cursor = db.query(tableName, columns, DbUtils.getWhereClause(conditions),
					DbUtils.getWhereArgs(conditions), null, null, null);
			if (cursor.moveToFirst()) {
				Class<?> cursorCls = cursor.getClass();
				String method = DbUtils.genGetColumnMethod(type);
				Method getCol = cursorCls.getMethod(method, int.class);
				// The getter is looked up by name from the requested type, so type must map to a
				// Cursor column getter taking an int.
				data = (T) getCol.invoke(cursor, 0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return data;
	}

	private class SqliteWriteAction {
		public final static int INSERT = 1;
		public final static int INSERT_ALL = 2;
		public final static int UPDATE = 3;
		public final static int DELETE = 4;
	}


	private class ActionObj {
		public int action;
	}

	private class InsertObj extends ActionObj {
		public Object obj;
	}

	private class UpdateObj extends ActionObj {
		public Class<?> clasName;
		public ContentValues values;
		public String[] conditions;
	}

	private class DeleteObj extends ActionObj {
		public Class<?> clasName;
		public String[] conditions;
	}
}
