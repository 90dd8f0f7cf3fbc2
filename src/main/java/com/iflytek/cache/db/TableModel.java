package com.iflytek.cache.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库中已有表的结构：列名与列类型
 */
public class TableModel {
	private Map<String, String> mColumns = new HashMap<String, String>();

	public void addColumn(String name, String type) {
		mColumns.put(name, type);
	}

	public Map<String, String> getColumns() {
		return mColumns;
	}
}
