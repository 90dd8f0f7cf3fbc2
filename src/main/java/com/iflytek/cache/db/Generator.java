package com.iflytek.cache.db;

import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cache.core.CacheSupportOptions;
import com.iflytek.cache.core.ObjectCacheConfiguration;
import com.iflytek.cache.exception.DatabaseGenerateException;
import com.iflytek.cache.util.BaseUtils;
import com.iflytek.cache.util.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * the Generator which is use for generate database table according to the bean classname
 */
public final class Generator {

	/**
	 * private constructor
	 */
	private Generator() {
		// private
	}

	/**
	 * create table if can not find the table in database<br>
	 * configuration is the cache configuration
	 */
	public static boolean create(SQLiteDatabase db, ObjectCacheConfiguration cfg) {
		boolean isSuccess = true;
		for (CacheSupportOptions options : cfg.getAllSupportOptions()) {
			if (options.isCanDbCache()) {
				// Stops at the first failed statement, so later tables are not created and false
				// is returned.
				if (!DbUtils.execute(generateCreateTableSQL(options, true), db)) {
					isSuccess = false;
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * update database according to the configuration
	 */
	public static boolean upgrade(SQLiteDatabase db, ObjectCacheConfiguration cfg) {
		// Every early return hands back this false value. Tables already altered or created before
		// that point stay changed.
		boolean isSuccess = false;
		List<String> tablesInDb;
		try {
			tablesInDb = DbUtils.findAllTableNames(db);
		} catch (DatabaseGenerateException e) {
			// failed to get table names
			return isSuccess;
		}

		TABLE: for (CacheSupportOptions options : cfg.getAllSupportOptions()) {
			if (!options.isCanDbCache()) {
				continue;
			}

			// new table to create
			String newTableName = options.getTableName();
			if (tablesInDb.contains(newTableName)) {
				TableModel tableMode;
				try {
					tableMode = DbUtils.findPragmaTableInfo(newTableName, db);
				} catch (DatabaseGenerateException e) {
					return isSuccess;
				}
				if (upgradeTable(db, tableMode, options)) {
					// Tables that match a configured bean are removed from the list, so only
					// tables with no bean are left for the drop loop.
					tablesInDb.remove(newTableName);
					continue TABLE;
				} else {
					return isSuccess;
				}
			} else {
				if (!DbUtils.execute(generateCreateTableSQL(options, true), db)) {
					return isSuccess;
				}
			}

		}

		// tablesInDb exist is the extra table which cannot found in bean class list
		for (String table : tablesInDb) {
			// Drop results are ignored; a failed drop still ends in true.
			DbUtils.execute(generateDropTableSQL(table), db);
		}
		isSuccess = true;

		return isSuccess;
	}

	/**
	 * upgrade or create table
	 */
	private static boolean upgradeTable(SQLiteDatabase db, TableModel tableModel, CacheSupportOptions options) {
		boolean isSuccess = false;
		Map<String, String> dbColumnsMap = tableModel.getColumns();
		Set<String> dbColumnNames = dbColumnsMap.keySet();

		// new table definition according to the bean class configuration
		List<String> clasColumnNames = new ArrayList<String>(Arrays.asList(options.getDbColumns()));
		// the columns which need remove to database
		List<String> removeColumns = new ArrayList<String>();
		// the columns whose type in db table differs from the bean class
		List<String> changeTypeColumns = new ArrayList<String>();
		List<String> sameColumns = new ArrayList<String>();
		// handle new columns and old columns
		for (String dbColumnName : dbColumnNames) {
			// The name match ignores case, but the remove call below and getColumnMode use the
			// database spelling, so a column spelled with different case stays in the add list.
			if (BaseUtils.containsIgnoreCases(clasColumnNames, dbColumnName)) {
				// column exist in bean class, remove the column from list
				clasColumnNames.remove(dbColumnName);

				String dbColumnType = dbColumnsMap.get(dbColumnName);
				String clsColumnType = options.getColumnMode(dbColumnName).getRelation();

				if (!dbColumnType.equalsIgnoreCase(clsColumnType)) {
					// type is not the same
					changeTypeColumns.add(dbColumnName);
				} else {
					// db column type equals to the type in bean class
					sameColumns.add(dbColumnName);
				}
			} else {
				// The id column is never listed for removal, because the create statement always
				// adds it.
				if (!isIdColumn(dbColumnName)) {
					// remove the column, do not need to remove the mapping id 
					removeColumns.add(dbColumnName);
				}
			}
		}

		// find complete
		if (removeColumns.isEmpty() && changeTypeColumns.isEmpty() && clasColumnNames.isEmpty()) {
			isSuccess = true;
		} else {
			// 1. there are only columns added
			// 2. removed and change type
			// 3. when the remove a column in a table maybe there are add a column at the same time
			
			if (removeColumns.isEmpty() && changeTypeColumns.isEmpty()) {
				// Only added columns: each new column is appended with ALTER TABLE ADD COLUMN and
				// existing rows are kept.
				String[] sqls = getAddColumnSQLs(clasColumnNames, options);
				for (String sql : sqls) {
					if (!DbUtils.execute(sql, db)) {
						return false;
					}
				}
				isSuccess = true;
			} else {
				// A removed column or changed type needs the table rebuilt. Only columns with an
				// unchanged type are copied over, so data in columns whose type changed is lost.
				String[] sqls = getRemoveOrChangeColumnSQLs(sameColumns, options);
				for (String sql : sqls) {
					if (!DbUtils.execute(sql, db)) {
						return false;
					}
				}
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * get new columns add sql
	 */
	private static String[] getAddColumnSQLs(Collection<String> newColumnss, CacheSupportOptions options) {
		List<String> sqls = new ArrayList<String>();
		String tableName = options.getTableName();
		for (String columnName : newColumnss) {
			sqls.add(generateAddColumnSQL(tableName, columnName, options.getColumnMode(columnName).getRelation()));
		}

		return sqls.toArray(new String[0]);
	}

	/**
	 * get sql according to three common conditions <br>
	 * 1. change column type<br>
	 * 2. remove column<br>
	 * 3. change column type an remove column<br>
	 */
	private static String[] getRemoveOrChangeColumnSQLs(Collection<String> remainColumnNames, CacheSupportOptions options) {

		String tableName = options.getTableName();
		String alterToTempTableSQL = generateAlterToTempTableSQL(tableName);
		String createNewTableSQL = generateCreateNewTableSQL(options);
		String dataMigrationSQL = generateDataMigrationSQL(remainColumnNames, tableName);
		String dropTempTableSQL = generateDropTempTableSQL(tableName);

		// The order matters: rename the old table, create the new one, copy rows, then drop the
		// copy. Creating before renaming would clash on the table name.
		String[] sqls = new String[] { alterToTempTableSQL, createNewTableSQL, dataMigrationSQL, dropTempTableSQL };
		return sqls;
	}

	/**
	 * alter table to temp table
	 */
	private static String generateAlterToTempTableSQL(String tableName) {
		StringBuilder sql = new StringBuilder();
		sql.append("alter table ").append(tableName).append(" rename to ").append(getTempTableName(tableName));
		return sql.toString();
	}

	private static String getTempTableName(String tableName) {
		return new StringBuilder(String.valueOf(tableName)).append("_temp").toString();
	}

	private static String generateCreateNewTableSQL(CacheSupportOptions options) {
		return generateCreateTableSQL(options, true);
	}

	/**
	 * migration data from temp table to target table
	 */
	private static String generateDataMigrationSQL(Collection<String> columnNames, String tableName) {
		// With no shared columns this returns null, so the copy step in the rebuild gets a null
		// statement.
		if (!columnNames.isEmpty()) {
			StringBuilder sql = new StringBuilder();
			sql.append("insert into ").append(tableName).append("(");

			boolean needComma = false;
			for (String columnName : columnNames) {
				if (needComma) {
					sql.append(", ");
				}
				needComma = true;
				sql.append(columnName);
			}
			sql.append(") ");
			sql.append("select ");

			needComma = false;
			// Source and target column lists are identical, so each value goes to the column with
			// the same name.
			for (String columnName : columnNames) {
				if (needComma) {
					sql.append(", ");
				}

				needComma = true;
				sql.append(columnName);
			}

			sql.append(" from ").append(getTempTableName(tableName));
			return sql.toString();
		}
		return null;
	}

	/**
	 * drop temp table
	 */
	private static String generateDropTempTableSQL(String tableName) {
		return generateDropTableSQL(getTempTableName(tableName));
	}

	/**
	 * generate create table sql according to the bean class definition
	 */
	private static String generateCreateTableSQL(CacheSupportOptions options, boolean autoIncrementId) {
		String tableName = options.getTableName();
		String[] columnNames = options.getDbColumns();

		StringBuilder createTableSQL = new StringBuilder("create table ");
		createTableSQL.append(tableName).append(" (");
		// An "id" or "_id" bean column is skipped below, so the autoincrement id is the only key.
		// If autoIncrementId were false, the column list would start with a comma.
		if (autoIncrementId) {
			// set the id auto-increment
			createTableSQL.append("id integer primary key autoincrement");
 		}

		for (String columnName : columnNames) {
			if (!isIdColumn(columnName)) {
				createTableSQL.append(", ");
				createTableSQL.append(columnName).append(" ").append(options.getColumnMode(columnName).getRelation());
			}
		}

		createTableSQL.append(")");
		return createTableSQL.toString();
	}

	public static boolean isIdColumn(String columnName) {
		// Both "id" and "_id" count as the id, ignoring case.
		return "_id".equalsIgnoreCase(columnName) || "id".equalsIgnoreCase(columnName);
	}

	private static String generateDropTableSQL(String tableName) {
		return "drop table if exists " + tableName;
	}

	private static String generateAddColumnSQL(String tableName, String columnName, String columnType) {
		StringBuilder addColumnSQL = new StringBuilder();
		addColumnSQL.append("alter table ").append(tableName).append(" add column ").append(columnName).append(" ").append(columnType);
		return addColumnSQL.toString();
	}

}
