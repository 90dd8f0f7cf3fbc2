/*
 * Stores and loads items of one type T in a private SQLite database, leaving the two conversions
 * to a subclass: obtainContentValues turns an item into a row for insert and update, and
 * obtainDBObject turns the current cursor row back into an item for the query methods. open must
 * succeed before other calls, because every method except createTable uses mDatabase directly; a
 * call made earlier meets a null handle inside its try block and returns its failure value. Every
 * data method is synchronized on the instance and catches exceptions. Failures come back as 0, -1,
 * false or null rather than as thrown errors.
 */
package com.iflytek.util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.util.log.Logging;

import java.util.ArrayList;

/**
 * 通用数据库访问类
 */
public abstract class CommonDatabase<T> {
    /**
     * Name handed to Context.openOrCreateDatabase, which resolves it inside the app's own database
     * directory.
     */
    protected String mDatabaseName;
    /**
     * Shared handle for every operation; stays null until open succeeds, and a closed handle is
     * replaced by the next open.
     */
    protected SQLiteDatabase mDatabase;

    /**
     * open works with the Context passed to it, not with this field.
     */
    protected Context mContext;

    public CommonDatabase(Context context, String databaseName) {
        mContext = context;
        mDatabaseName = databaseName;
    }

    /**
     * Returns true at once when the handle is already open, without reopening it; returns false
     * for a null context or when opening throws.
     */
    protected synchronized boolean open(Context context) {
        boolean result = true;

        if (mDatabase == null || !mDatabase.isOpen()) {
            if (null != context) {
                try {
                    mDatabase = context.openOrCreateDatabase(mDatabaseName,
                            Context.MODE_PRIVATE, null);
                } catch (Exception e) {
                    if (Logging.isDebugLogging())
                        Logging.d("CommonDatabase", "open SQLiteException", e);
                    result = false;
                }
            } else
                result = false;
        }

        return result;
    }

    /**
     * After close, isOpen is false, so a later open creates a fresh handle; exceptions raised
     * while closing are dropped.
     */
    public synchronized void close() {
        try {
            if (null != mDatabase && mDatabase.isOpen())
                mDatabase.close();
        } catch (Exception e) {

        }
    }

    /**
     * For id 42 the clause becomes "id = 42"; the id is a long, so only digits and a sign are
     * inserted into the SQL.
     */
    protected synchronized int delete(long id, String tableName) {
        int result = 0;

        try {
            result = delete((COLUMN_ID + " = " + id), null, tableName);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * A null whereClause deletes every row; the result is the number of rows removed, or 0 on
     * failure.
     */
    protected synchronized int delete(String whereClause, String[] whereArgs,
                                      String tableName) {
        int result = 0;
        try {
            result = mDatabase.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {

        }

        return result;
    }

    protected synchronized int deleteAll(String tableName) {
        int result = 0;

        try {
            result = mDatabase.delete(tableName, null, null);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * The argument is a whole SQL statement run through execSQL, not just a table name. It can be
     * assembled from the constants at the end of this class, for example SQL_CREATE + "t" +
     * SQL_LEFT_KUO + COLUMN_ID + SQL_INTEGERID + SQL_RIGHT_KUO.
     */
    protected synchronized boolean createTable(String tableName) {
        boolean result = false;

        if (null != mDatabase && mDatabase.isOpen()) {
            try {
                mDatabase.execSQL(tableName);
                result = true;
            } catch (Exception e) {
                if (Logging.isDebugLogging())
                    Logging.d("CommonDatabase", "createTable SQLiteException",
                            e);
            }
        }

        return result;
    }

    /**
     * Returns -1 when the subclass gives null values or the insert fails; otherwise it returns the
     * new row id from SQLite.
     */
    protected synchronized long insert(T item, String tableName) {
        long result = -1;

        ContentValues cv = obtainContentValues(item);
        if (null != cv) {
            try {
                result = mDatabase.insert(tableName, null, cv);
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Builds "id=7" for id 7 and passes on the inner result unchanged, so the caller may receive
     * -1 as well as 0.
     */
    protected synchronized int update(T item, long id, String tableName) {
        int result = 0;

        try {
            result = update(item, (COLUMN_ID + "=" + id), null, tableName);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * -1 means no update was attempted or it threw, while 0 means the update ran but matched no
     * rows.
     */
    protected synchronized int update(T item, String whereClause,
                                      String[] whereArgs, String tableName) {
        int result = -1;

        ContentValues cv = obtainContentValues(item);
        if (null != cv) {
            try {
                result = mDatabase.update(tableName, cv, whereClause, whereArgs);
            } catch (Exception e) {

            }
        }

        return result;
    }

    protected synchronized ArrayList<T> queryAll(String tableName) {
        return query(tableName, null, null, null, null, null, null);
    }

    /**
     * Returns true only when the query yields at least one row; the cursor is closed before
     * answering.
     */
    protected synchronized boolean isExisted(String table, String[] columns,
                                             String selection, String[] selectionArgs, String groupBy, String having,
                                             String orderBy) {
        try {
            Cursor c = mDatabase.query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            if (null != c) {
                int size = c.getCount();
                c.close();
                if (size > 0)
                    return true;
            }

        } catch (Exception e) {

        }

        return false;
    }

    protected synchronized ArrayList<T> query(String whereClause,
                                              String[] whereArgs, String tableName) {
        return query(tableName, null, whereClause, whereArgs, null, null, null);
    }

    /**
     * Returns null, not an empty list, when there are no rows or an error occurs. Rows for which
     * obtainDBObject gives null are skipped, so a list made up entirely of such rows comes back
     * empty.
     */
    protected synchronized ArrayList<T> query(String tableName,
                                              String[] columns, String whereClause, String[] whereArgs,
                                              String groupBy, String having, String orderBy) {
        try {
            Cursor c = mDatabase.query(tableName, columns, whereClause,
                    whereArgs, groupBy, having, orderBy);
            if (null != c && c.moveToFirst()) {
                T item = null;
                ArrayList<T> items = new ArrayList<T>();
                do {
                    item = obtainDBObject(c);
                    if (null != item)
                        items.add(item);
                } while (c.moveToNext());

                c.close();
                return items;
            }

            if (null != c) {
                c.close();
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Only the first matching row is converted, and the converter's null is returned as is.
     */
    protected synchronized T queryById(long id, String tableName) {
        try {
            Cursor c = mDatabase.query(tableName, null, (COLUMN_ID + "=" + id),
                    null, null, null, null);
            if (null != c && c.moveToFirst()) {
                T item = obtainDBObject(c);

                c.close();
                return item;
            }

            if (null != c) {
                c.close();
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Uses SQLite's "offset, count" LIMIT form: offset 20 and count 10 give "20, 10", which
     * returns at most the rows at positions 21 to 30. Offset 0 gives just "10".
     */
    protected synchronized ArrayList<T> queryByCnt(String tableName,
                                                   String[] columns, String whereClause, String[] whereArgs, int count,
                                                   int offset, String orderBy) {

        String limit = "";
        if (0 != offset)
            limit = offset + ", " + count;
        else
            limit = String.valueOf(count);

        try {
            Cursor c = mDatabase.query(tableName, columns, whereClause,
                    whereArgs, null, null, orderBy, limit);
            if (null != c && c.moveToFirst()) {
                T item = null;
                ArrayList<T> items = new ArrayList<T>();
                do {
                    item = obtainDBObject(c);
                    if (null != item)
                        items.add(item);
                } while (c.moveToNext());

                c.close();
                return items;
            } else {
                if (null != c) {
                    c.close();
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * 返回指定表中符合条件的所有记录
     *
     * @param tableName
     * @param whereClause
     * @param orderBy
     * @return
     */
    protected synchronized ArrayList<T> queryAll(String tableName,
                                                 String whereClause, String orderBy) {
        return query(tableName, null, whereClause, null, null, null, orderBy);
    }

    /**
     * 返回指定表的所有记录，按照列名排序
     *
     * @param tableName
     * @param orderBy
     * @return
     */
    protected synchronized ArrayList<T> queryAll(String tableName,
                                                 String orderBy) {
        return query(tableName, null, null, null, null, null, orderBy);
    }

    /**
     * 返回最新的start到end之间的信息
     *
     * @param tableName 表名
     * @param start     起始索引
     * @param end       结束索引
     * @param orderBy   升序或者降序
     * @return 查询结果
     */
    protected synchronized ArrayList<T> queryLatestByIndex(String tableName,
                                                           int start, int end, String orderBy) {
        // Indexes count backwards from the last row in orderBy order. With 10 rows, start 2 and
        // end 5, the cursor moves to position 7 and walks back through 7, 6 and 5, so 3 items are
        // returned. An end above the row count is clamped to the count. If end is not greater than
        // start, the first non-null item still triggers the break, so one item is returned.
        try {
            // 查找所有的数据信息
            Cursor c = mDatabase.query(tableName, null, null, null, null, null,
                    orderBy);
            if (null == c) {
                return null;
            }
            // 表中的记录总数
            int count = c.getCount();
            // 如果起始索引（从末尾计算）大于表中的记录数，返回空
            if (start >= count) {
                c.close();
                return null;
            }
            // 移动到指定的位置
            if (!c.moveToPosition(count - start - 1)) {
                c.close();
                return null;
            }
            // 更新结束索引
            if (end > count) {
                end = count;
            }

            ArrayList<T> list = new ArrayList<T>();
            // 循环遍历，读出数据
            int o = 0;
            do {
                T item = obtainDBObject(c);
                if (item != null) {
                    list.add(item);
                    ++o;
                    if (o >= (end - start))
                        break;
                }
            } while (c.moveToPrevious());

            c.close();
            return list;

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * The table name is concatenated into the SQL, and the method returns 0 when the count query
     * fails or yields no column.
     */
    protected synchronized int getTableSize(String tableName) {
        int size = 0;
        try {
            Cursor c = mDatabase.rawQuery("select count(*) from " + tableName,
                    null);
            if (null != c) {
                c.moveToFirst();
                if (c.getCount() > 0 && c.getColumnCount() > 0) {
                    size = c.getInt(0);
                }

                c.close();
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * A null result makes insert and update skip the database call.
     */
    protected abstract ContentValues obtainContentValues(T item);

    /**
     * A null result drops that row from list results and becomes the result of queryById.
     */
    protected abstract T obtainDBObject(Cursor c);

    // SQL语句的标志
    public static final String COLUMN_ID = "id";

    /**
     * Each fragment is padded with spaces so plain concatenation forms valid SQL without extra
     * separators.
     */
    public static final String SQL_CREATE = " CREATE TABLE IF NOT EXISTS ";
    public static final String SQL_LEFT_KUO = " ( ";
    public static final String SQL_RIGHT_KUO = " ) ";
    public static final String SQL_SEP = " , ";
    public static final String SQL_INTEGERID = " INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT ";
    public static final String SQL_INTEGER = " INTEGER ";
    public static final String SQL_TEXT = " TEXT ";
    public static final String SQL_BOLB = " BOLB ";
}
