/*
 * Offers two groups of DES helpers. encryptStr and decryptStr work on text: getKey normalizes the
 * key string, CBC mode with PKCS5 padding and a fixed IV is used, and the ciphertext is carried as
 * Base64. desEncrypt and desDecrypt take raw key bytes in ECB mode with PKCS7 padding.
 * desEncryptForTimeKey writes a time-derived KEY_LEN-byte key followed by the ciphertext, and the
 * dencryptFileToString overloads split that layout again and decrypt it.
 */
package com.iflytek.util.security;

import com.iflytek.util.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用DES的CBC模式和PKCS5Padding填充方式对字符进行加、解密
 * 填充：DES某些模式中，待加密的数据流的长度有要求，不满足时需要填充
 */
public final class DesUtils {
	/**
	 * 默认密钥
	 */
	private static final String DEFAULTKEY = "********";
	/**
	 * Used by both encryptByte and decryptByte; both must see the same bytes or the first
	 * decrypted CBC block will differ.
	 */
	private static byte[] iv = {1,2,3,4,5,6,7,8};
    public static final String KEY_ALGORITHM = "DES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM_PKCS7 = "DES/ECB/PKCS7Padding";//不需要初始向量
    /**
     * getKey, createDesKey and the key-plus-ciphertext layout all depend on this length.
     */
    private final static int KEY_LEN = 8;//Key必须为8位字节

    private DesUtils(){
    	
    }

	/**
	 * 对字符串进行加密
	 * @param strMing 需要加密的字符串
	 * @param key 密钥
	 * @return 返回加密后的字符串
	 */
	public static String encryptStr(String strMing, String key) {
		String strMi = null;
		try {
			// getKey runs first, so a null key falls back to DEFAULTKEY; the UTF-8 bytes of the
			// whole string are encrypted.
			byte [] byteMi = encryptByte(strMing.getBytes("UTF8"), getKey(key));
			// encryptByte swallows its own exceptions and reports failure as null, so null is
			// turned into an exception here.
			if(null == byteMi){
				throw new IllegalStateException("DES encryption failed");
			}
			strMi = Base64Utils.encode(byteMi);
		} catch (Exception e) {
			// Every failure, including a null strMing, is rethrown unchecked with the cause only
			// in the message text, not chained.
			throw new RuntimeException("DES encryption failed. Cause: " + e);
		}
		
		return strMi;
	}
	
	/**
	 * 对字符串进行解密
	 * @param strMi 需要解密的字符串
	 * @param key 密钥
	 * @return 返回解密后的字符串
	 */
	public static String decryptStr(String strMi, String key) {
		String strMing = null;
		try {
			byte[] byteMi = Base64Utils.decode(strMi);
			// If decryptByte fails it returns null, and the String constructor then throws
			// NullPointerException, which the catch below rethrows.
			byte[] byteMing = decryptByte(byteMi, getKey(key));
			strMing = new String(byteMing, "UTF8");
		} catch (Exception e) {
			throw new RuntimeException("Error initializing SqlMap class. Cause: " + e);
		}
		return strMing;
	}

	private static byte[] encryptByte(byte[] byteS, String strKey) {
		byte[] byteFina = null;
		SecretKeyFactory keyFactory;
		try {
			// getBytes uses the platform charset. DESKeySpec uses only the first 8 bytes and
			// throws if fewer are given; the empty catch turns that into a null result.
			DESKeySpec dks = new DESKeySpec(strKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);
			// A new Cipher is built on every call, so only the iv array is shared between calls.
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
			//使用指定的初始化向量字节数组构造一个IvParameterSpec对象
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
			byteFina = cipher.doFinal(byteS);
			
		} catch (Exception ex) {

		}
		return byteFina;
	}

	/**
	 * Mirrors encryptByte with the same key derivation and IV; any exception, such as from a
	 * mismatched key or corrupted input, gives null.
	 */
	private static byte[] decryptByte(byte[] byteD, String strKey) {
		Cipher cipher;

		byte[] byteFina = null;
		SecretKeyFactory keyFactory;

		try {
			DESKeySpec dks = new DESKeySpec(strKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			Key secretKey = keyFactory.generateSecret(dks);

			cipher = Cipher.getInstance(KEY_ALGORITHM);
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
			byteFina = cipher.doFinal(byteD);

		} catch (Exception e) {

		}
		return byteFina;

	}
	
	/**
	 * 获取密钥，密钥为8个字节
	 * @param key 源密钥
	 * @return 密钥
	 */
	private static String getKey(String key){
		// A null key becomes DEFAULTKEY unchanged. Otherwise DEFAULTKEY is appended and the result
		// is cut to KEY_LEN characters, so "abcdefghij" becomes "abcdefgh" and a shorter key is
		// filled out with leading characters of DEFAULTKEY. The length is counted in chars, not
		// bytes.
		if(null == key){
			key = DEFAULTKEY;
		}else {
			key = key + DEFAULTKEY;
			key = key.substring(0, KEY_LEN);
		}
		return key;
	}

	/**
	 * Des加密方法
	 * 使用javax.crypto.Cipher进行加密
	 * @param bySrc
	 * @param key
	 * @return byte[]
	 */
	public static byte[] desEncrypt(byte[] bySrc, byte[] key){
		byte[] result = null;
		// A null or empty key returns null at once; any checked crypto exception caught below also
		// leaves result null.
		if(null == key || key.length == 0)
			return null;
		
		// The bytes are used as given, with no DESKeySpec step, so callers supply the 8-byte key
		// directly.
		SecretKey deskey = new SecretKeySpec(key, KEY_ALGORITHM_PKCS7);
		try {
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM_PKCS7);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			result = cipher.doFinal(bySrc);
		} catch (NoSuchAlgorithmException e1) {
		} catch (NoSuchPaddingException e2) {
		}catch (InvalidKeyException e3) {
		}catch (IllegalBlockSizeException e4) {
		}catch (BadPaddingException e5) {
		}
		return result;
	}
	
	
	/**
	 * 基于时间key的Des加密，结果为key加上密文
	 * @param content
	 * @return byte[]
	 */
	public static byte[] desEncryptForTimeKey(byte[] content){
		byte[] result = null;
		// The key is derived from the current millisecond, so calls in different milliseconds get
		// different keys.
		long time = System.currentTimeMillis();
		byte[] key = createDesKey(time);
		byte[] encryptData = desEncrypt(content,key);
		// A null key from createDesKey makes desEncrypt return null, so result stays null too.
		if(null != encryptData){
			// The result is the KEY_LEN key followed by the ciphertext. For example, 10 content
			// bytes pad to 16, giving a 24-byte result that dencryptFileToString splits at
			// KEY_LEN.
			result = new byte[key.length + encryptData.length];
			System.arraycopy(key, 0,result,0, key.length);
			System.arraycopy(encryptData, 0,result,key.length,encryptData.length);
		}
		return result;
	}
	
	/**
	 * Des解密方法
	 * 使用javax.crypto.Cipher进行解密
	 * @param bySrc
	 * @param key
	 * @return byte[]
	 */
	public static byte[] desDecrypt(byte[] bySrc, byte[] key){
		byte[] result = null;
		if(null == key || key.length == 0)
			return null;
		
		SecretKey deskey = new SecretKeySpec(key, KEY_ALGORITHM_PKCS7);
		try {
			Cipher cipher = Cipher.getInstance(KEY_ALGORITHM_PKCS7);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			result = cipher.doFinal(bySrc);
		} catch (NoSuchAlgorithmException e1) {
		} catch (NoSuchPaddingException e2) {
		}catch (InvalidKeyException e3) {
		}catch (IllegalBlockSizeException e4) {
		}catch (BadPaddingException e5) {
		}
		return result;
	}
	
	/**
	 * 获取文件内容，此文件的二进制前 KEY_LEN 个字节字节key,剩余为密文内容
	 * @param fileName
	 * @return String
	 */
	public static String dencryptFileToString(String fileName){
		String s = null;
		if(fileName == null)
			return s;
		byte[] byteKeyContent = FileUtils.readByteArrayFromFile(fileName);
		if(byteKeyContent != null){
			int len = byteKeyContent.length;
			byte[] desKey = new byte[KEY_LEN]; 
			System.arraycopy(byteKeyContent, 0,desKey,0,KEY_LEN);
			
			byte[] byteContent = new byte[len - KEY_LEN];
			System.arraycopy(byteKeyContent, KEY_LEN,byteContent,0,len - KEY_LEN);
			byte[] dataBytes = desDecrypt(byteContent, desKey);
			if(dataBytes != null){
				try {
					s = new String(dataBytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * 获取文件内容，此文件的二进制前 KEY_LEN 个字节字节key,剩余为密文内容
	 * @param is
	 * @return String
	 */
	public static String dencryptFileToString(InputStream is){
		String s = null;
		if(is == null)
			return s;
		// The stream is closed here right after reading, whatever the read returned, and close
		// errors are ignored; the split then matches the file overload.
		byte[] byteKeyContent =FileUtils.readByteArrayFromStream(is ,true);
		try {
			is.close();
		} catch (IOException e) {
		}
		if(byteKeyContent != null){
			int len = byteKeyContent.length;
			byte[] desKey = new byte[KEY_LEN]; 
			System.arraycopy(byteKeyContent, 0,desKey,0,KEY_LEN);
			
			byte[] byteContent = new byte[len - KEY_LEN];
			System.arraycopy(byteKeyContent, KEY_LEN,byteContent,0,len - KEY_LEN);
			byte[] dataBytes = desDecrypt(byteContent, desKey);
			if(dataBytes != null){
				try {
					s = new String(dataBytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * 通过时间Long型创建8 字节长度的KEY
	 * @param time
	 * @return byte[]
	 */
	public static byte[] createDesKey(long time){
		// The decimal time string is passed to Md5Utils.md5Encode, and the first KEY_LEN UTF-8
		// bytes of its result become the key; for example, time 1000 hashes the string "1000".
		String key = Md5Utils.md5Encode(String.valueOf(time));
		if(null != key){
			byte[] keyBytes = null;
			try {
				keyBytes = key.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
			}
			if(null != keyBytes){
				byte[] bs = new byte[KEY_LEN];
				// Copies min(keyBytes.length, KEY_LEN) bytes, so a longer digest string is cut to
				// 8 bytes.
				System.arraycopy(keyBytes, 0, bs, 0, keyBytes.length > KEY_LEN ? KEY_LEN : keyBytes.length);
				return bs;
			}else
				return null;
		}else 
			return null;
	}
}
