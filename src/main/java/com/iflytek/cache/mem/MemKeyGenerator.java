/*
 * Builds the string keys under which LruMemCache stores objects, either from an object's
 * key-column fields or from a condition string with arguments, so a saved object and a later query
 * meet at one key. Both paths give the class name followed by '_' and each key column's value in
 * getMemColumns order; a List-mode class without key columns gets its class name alone. A null
 * return means memory caching cannot be used.
 */
package com.iflytek.cache.mem;

import com.iflytek.cache.core.CacheSupport;
import com.iflytek.cache.core.CacheSupportOptions;
import com.iflytek.cache.core.ClusterQuery;
import com.iflytek.cache.core.ColumnMode;
import com.iflytek.cache.util.BaseUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 格式化的表内存key生成器，对于有key列的对象，用类名和各key列的值拼接成key，
 * 对于没有key列的列表对象，直接使用类名作为key
 * 
 */
public class MemKeyGenerator {

	private static final String SQL_AND = "and";
	private static final char LINK_CHAR = '_';
	private static final char SQL_EQUAL = '=';

	public MemKeyGenerator() {
	}

	public <T extends CacheSupport> String getMemKey(
			CacheSupportOptions options, T data) {
		String key = null;
		if (options != null && options.isCanMemCache()) {
			String[] keys = options.getMemColumns();
			if (keys != null && keys.length != 0) {
				Class<?> cla = data.getClass();
				StringBuilder sb = new StringBuilder();
				// This uses the runtime class name while the condition path uses
				// options.getClassName(), so the keys match only when the two are equal.
				sb.append(cla.getName());
				for (String k : keys) {
					try {
						sb.append(LINK_CHAR);
						ColumnMode cm = options.getColumnMode(k);
						String fieldName = cm.getField();
						Field field = BaseUtils.getField(cla, fieldName);
						// One key column without a matching field makes the whole key null.
						if (field == null) {
							return null;
						}
						field.setAccessible(true);
						Object obj;
						obj = field.get(data);
						// Values go through StringBuilder.append, so 7 becomes "7" and null
						// becomes "null".
						sb.append(obj);
					} catch (IllegalAccessException | IllegalArgumentException e) {
						return null;
					}
				}
				key = sb.toString();
			} else if (options.getMemCacheType() == MemCacheSchema.List) {
				key = options.getClassName();
			}
		}
		return key;
	}

	public String getMemKey(CacheSupportOptions options, ClusterQuery query) {
		return query != null ? getMemKey(options, query.getConditions())
				: getMemKey(options, (String[]) null);
	}

	public String getMemKey(CacheSupportOptions options, String[] conds) {
		String key = null;
		if (options == null) {
			return null;
		}
		if (!options.isCanMemCache()) {
			return null;
		}
		String[] keys = options.getMemColumns();
		boolean nullKeys = BaseUtils.isNullOrEmpty(keys);
		boolean nullConds = BaseUtils.isNullOrEmpty(conds);
		if (nullKeys && nullConds) {
			// 都是空的了，这种才是列表的优化
			if (options.getMemCacheType() == MemCacheSchema.List) {
				key = options.getClassName();
			}
			return key;
		} else if (!nullKeys && !nullConds) {
			// key和查询条件都有的话，继续做下面的判定
		} else {
			// 其中一个为NULL了，而另一个不为NULL，这显然不能满足需求了
			return null;
		}
		// 那么解析出查询列
		HashMap<String, String> conditions = parseQuery(conds);
		// Size equality plus the containsKey check means the conditions name exactly the key
		// columns, in any order. Example: columns id and name with "name=? and id=7" and "bob"
		// give the class name followed by _7_bob.
		if (conditions != null && conditions.size() == keys.length) {
			StringBuilder sb = new StringBuilder();
			sb.append(options.getClassName());
			for (String k : keys) {
				if (!conditions.containsKey(k)) {
					return null;
				}
				sb.append(LINK_CHAR);
				sb.append(conditions.get(k));
			}
			key = sb.toString();
		}
		return key;
	}

	/**
	 * conds[0] holds the condition text and each later element fills the next "?" in order. Pairs
	 * are column=value, the value ending at the first space and the next pair introduced by "and"
	 * in any case; anything else returns null. Example: "a=? and b=2" with argument x yields a=x
	 * and b=2.
	 */
	private HashMap<String, String> parseQuery(String[] conds) {
		HashMap<String, String> conditions = new HashMap<String, String>();
		// 解析形如a=? and b = ? and c = 2…………的条件的key-value，?的值依次从后面的参数中取
		int condPos = 1;
		String cond = conds[0].trim();
		int index;
		// The loop stops at an "=" at position 0 or when none is left; if any text remains, the
		// query is rejected.
		while ((index = cond.indexOf(SQL_EQUAL)) > 0) {
			String key = cond.substring(0, index).trim();
			cond = cond.substring(index + 1);
			cond = cond.trim();
			if (cond.length() == 0) {
				// 如果等于号后面没有查询值了，说明查询不符合规则
				return null;
			}
			String value;
			// 只有一个或者还有and的情况，第一个找空格符的方式对于两种情况都适用
			int space = cond.indexOf(' ');
			if (space > 0) {
				// 这说明是第二种情况，有and的情况,如果没有and说明是一个，也适用
				value = cond.substring(0, space).trim();
				cond = cond.substring(space + 1);
				// 接下来要找and符
				cond = cond.trim();
				// 这里不需要分割SQL_AND了，只是使用"and"来截取就可以了，因为or不支持了
				if (cond.length() <= SQL_AND.length()) {
					return null;
				}
				String and = cond.substring(0, SQL_AND.length());
				if (!and.equalsIgnoreCase(SQL_AND)) {
					// and或者or不正确
					return null;
				}
				cond = cond.substring(SQL_AND.length() + 1);
				cond = cond.trim();
			} else {
				value = cond;
				// 这里直接把cond赋值为null
				cond = null;
			}
			if (value.equals("?")) {
				value = conds[condPos];
				condPos++;
			}
			conditions.put(key, value);
			if (cond == null) {
				// 经过上面的解析，cond还为空，说明查询语句结束了
				break;
			}
		}
		if (cond != null) {
			return null;
		}
		return conditions;
	}
}
