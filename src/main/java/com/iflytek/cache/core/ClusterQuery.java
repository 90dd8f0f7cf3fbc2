package com.iflytek.cache.core;

/**
 * 查询条件，conditions第一项为where子句，其后为子句中?的参数
 */
public class ClusterQuery {
	private String[] mColumns;
	private String[] mConditions;
	private String mGroupBy;
	private String mOrderBy;
	private String mLimit;
	private String mOffset;

	private ClusterQuery() {
	}

	public String[] getColumns() {
		return mColumns;
	}

	public String[] getConditions() {
		return mConditions;
	}

	public String getGroupBy() {
		return mGroupBy;
	}

	public String getOrderBy() {
		return mOrderBy;
	}

	public String getLimit() {
		return mLimit;
	}

	public String getOffset() {
		return mOffset;
	}

	public static class Builder {
		private String[] mConditions;

		/**
		 * 例：where("url = ?", url)
		 */
		public Builder where(String clause, String... args) {
			mConditions = new String[args.length + 1];
			mConditions[0] = clause;
			System.arraycopy(args, 0, mConditions, 1, args.length);
			return this;
		}

		public ClusterQuery build() {
			ClusterQuery query = new ClusterQuery();
			query.mConditions = mConditions;
			return query;
		}
	}
}
