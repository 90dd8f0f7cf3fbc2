/*
 * Key-value contract for cached responses, where each Entry holds the body, validators, headers
 * and two absolute expiry times in epoch milliseconds.
 */
package com.iflytek.http.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {
	public Entry get(String key);
	public void put(String key, Entry entry);
	public void initialize();
	void invalidate(String key, boolean fullExpire);
	public void remove(String key);
	public void clear();
	
	public static class Entry {
		public byte[] data;
		public String etag;
		public long serverDate;
		public long lastModified;
		public long ttl;
		public long softTtl;
		/**
		 * Defaults to an immutable empty map, so code that needs headers must assign a new map
		 * rather than put into this one.
		 */
		public Map<String, String> responseHeaders = Collections.emptyMap();
		
		/**
		 * ttl is a hard deadline compared against the wall clock; a fresh Entry has ttl 0 and is
		 * therefore already expired and due for refresh.
		 */
		public boolean isExpired() {
			return this.ttl < System.currentTimeMillis();
		}
		
		public boolean refreshNeeded() {
			return this.softTtl < System.currentTimeMillis();
		}
	}
}
