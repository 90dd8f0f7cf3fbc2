package com.iflytek.cache.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cache.db.TableModel;
import com.iflytek.cache.exception.DatabaseGenerateException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库操作工具：执行语句、读表结构、拼查询条件及字段与列的转换
 */
public final class DbUtils {

	private DbUtils() {
	}

	/**
	 * 执行一条SQL语句，失败返回false
	 */
	public static boolean execute(String sql, SQLiteDatabase db) {
		try {
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 数据库中的数据表名，不含android和sqlite自带的表
	 */
	public static List<String> findAllTableNames(SQLiteDatabase db) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select name from sqlite_master where type = ? and name != ? and name not like ?",
					new String[] { "table", "android_metadata", "sqlite_%" });
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} catch (Exception e) {
			throw new DatabaseGenerateException(e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		return names;
	}

	/**
	 * 读取表的列名和列类型
	 */
	public static TableModel findPragmaTableInfo(String tableName, SQLiteDatabase db) {
		TableModel model = new TableModel();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
			while (cursor.moveToNext()) {
				model.addColumn(cursor.getString(cursor.getColumnIndexOrThrow("name")),
						cursor.getString(cursor.getColumnIndexOrThrow("type")));
			}
		} catch (Exception e) {
			throw new DatabaseGenerateException(e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		if (model.getColumns().isEmpty()) {
			throw new DatabaseGenerateException(DatabaseGenerateException.TABLE_DOES_NOT_EXIST_WHEN_EXECUTING + tableName);
		}
		return model;
	}

	/**
	 * 条件的第一项为where子句，没有条件时为null
	 */
	public static String getWhereClause(String[] conditions) {
		return BaseUtils.isNullOrEmpty(conditions) ? null : conditions[0];
	}

	/**
	 * 条件第一项之后为where子句的参数，没有时为null
	 */
	public static String[] getWhereArgs(String[] conditions) {
		return (conditions == null || conditions.length < 2) ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	/**
	 * 按字段类型取Cursor的读取方法名；boolean按整数读，char按字符串读
	 */
	public static String genGetColumnMethod(Class<?> fieldType) {
		if (fieldType == int.class || fieldType == Integer.class || fieldType == boolean.class
				|| fieldType == Boolean.class) {
			return "getInt";
		} else if (fieldType == long.class || fieldType == Long.class) {
			return "getLong";
		} else if (fieldType == short.class || fieldType == Short.class) {
			return "getShort";
		} else if (fieldType == float.class || fieldType == Float.class) {
			return "getFloat";
		} else if (fieldType == double.class || fieldType == Double.class) {
			return "getDouble";
		} else if (fieldType == byte[].class) {
			return "getBlob";
		}
		return "getString";
	}

	/**
	 * 把对象字段的值放入values的column列，取不到字段或值时返回false
	 */
	public static boolean putContentValues(ContentValues values, Object data, String fieldName, String column) {
		Field field = BaseUtils.getField(data.getClass(), fieldName);
		if (field == null) {
			return false;
		}
		Object value;
		try {
			field.setAccessible(true);
			value = field.get(data);
		} catch (IllegalAccessException e) {
			return false;
		}
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer || value instanceof Short) {
			values.put(column, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, value.toString());
		}
		return true;
	}
}
