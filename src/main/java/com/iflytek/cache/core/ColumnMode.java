package com.iflytek.cache.core;

/**
 * 数据库列与对象字段的映射：字段名及列的SQLite类型
 */
public class ColumnMode {
	private final String mField;
	private final String mRelation;

	public ColumnMode(String field, String relation) {
		this.mField = field;
		this.mRelation = relation;
	}

	public String getField() {
		return mField;
	}

	/**
	 * 列类型：integer、real、text或blob
	 */
	public String getRelation() {
		return mRelation;
	}
}
