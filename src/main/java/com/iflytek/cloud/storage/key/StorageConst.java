/*
 * Names of request parameters, response fields and headers used by the storage client; the "fid"
 * key gets special path handling when a request URL is built.
 */
package com.iflytek.cloud.storage.key;

public interface StorageConst {

	public static final String KEY_ID = "id";
	public static final String KEY_TTL = "ttl";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_REPLICATION = "replication";
	public static final String KEY_ACTION = "action";
	public static final String KEY_FID = "fid";
	public static final String KEY_CHUNKARRAY = "chunkArray";
	public static final String KEY_FILENAME = "fileName";
	public static final String KEY_EXPIRATION = "X-Expiration";
	public static final String KEY_COLLECTION = "collection";
}
