/*
 * XORs data in place with keyData over the shorter length and returns data; a second call restores
 * it.
 */
package com.iflytek.util.security;

public class XorUtils {
	public static final int KEY_LEN = 8;
	
	public static final byte[] encrypt(byte[] data, byte[] keyData){
		if(null == data || null == keyData){
			return null;
		}
		int length = data.length > keyData.length ? keyData.length : data.length;
		for(int x = 0; x < length; x++) {
			data[x] ^= keyData[x];
		}
		return data;
	}
}
