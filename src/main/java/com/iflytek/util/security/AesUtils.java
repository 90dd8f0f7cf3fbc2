/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS7 padding through the "BC"
 * security provider. Keys are passed as Base64 text that Base64Utils decodes to raw key bytes.
 * generateKeyOf256Bit builds such text from a string by fitting its UTF-8 bytes into 32 bytes.
 * Both cipher methods log caught exceptions when debug logging is on and return null instead of
 * throwing.
 */
package com.iflytek.util.security;

import android.text.TextUtils;

import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {
	private AesUtils() {

	}

	private static final String KEY_ALGORITHM = "AES";
	/**
	 * ECB takes no IV, so init needs only the key, and the same key alone reverses the transform.
	 */
	private static final String ALGORITHM_STR = "AES/ECB/PKCS7Padding";

	public static byte[] decrypt(byte[] ciphertextBytes, String rawKey) {
		byte[] bytepassword = null;
		try {
			// The decoded key must be 16, 24 or 32 bytes for AES; other lengths fail at init with
			// InvalidKeyException, and the method returns null.
			SecretKeySpec key = new SecretKeySpec(
					Base64Utils.decode(rawKey), "AES");
			// If the "BC" provider is not registered, NoSuchProviderException is caught below and
			// null is returned.
			Cipher decryptionCipher = Cipher.getInstance(ALGORITHM_STR, "BC");
			decryptionCipher.init(Cipher.DECRYPT_MODE, key);
			// A wrong key or corrupted input often surfaces as BadPaddingException, and input that
			// is not a multiple of 16 bytes as IllegalBlockSizeException; both lead to null.
			byte[] decryptedTextBytes = decryptionCipher
					.doFinal(ciphertextBytes);
			bytepassword = decryptedTextBytes;
		} catch (NoSuchAlgorithmException e1) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt NoSuchAlgorithmException", e1);
			}
		} catch (NoSuchProviderException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt NoSuchProviderException", e);
			}
		} catch (NoSuchPaddingException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt NoSuchPaddingException", e);
			}
		} catch (InvalidKeyException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt InvalidKeyException", e);
			}
		} catch (IllegalBlockSizeException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt IllegalBlockSizeException", e);
			}
		} catch (BadPaddingException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "decrypt BadPaddingException", e);
			}
		}
		return bytepassword;

	}

	public static byte[] encrypt(byte[] content, String rawKey) {
		byte[] bytepassword = null;
		try {
			SecretKeySpec key = new SecretKeySpec(
					Base64Utils.decode(rawKey), "AES");

			Cipher encryptionCipher = Cipher.getInstance(ALGORITHM_STR, "BC");
			encryptionCipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedTextBytes = encryptionCipher.doFinal(content);
			bytepassword = encryptedTextBytes;
		} catch (NoSuchAlgorithmException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt NoSuchAlgorithmException", e);
			}
		} catch (NoSuchProviderException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt NoSuchProviderException", e);
			}
		} catch (NoSuchPaddingException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt NoSuchPaddingException", e);
			}
		} catch (InvalidKeyException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt InvalidKeyException", e);
			}
		} catch (BadPaddingException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt BadPaddingException", e);
			}
		} catch (IllegalBlockSizeException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "encrypt IllegalBlockSizeException", e);
			}
		}
		return bytepassword;
	}

	public static String generateKeyOf256Bit(String key) {
		String retString = null;
		if (TextUtils.isEmpty(key)) {
			return retString;
		}
		try {
			int fill_count = 32;
			byte[] retKey = new byte[fill_count];
			byte[] keyByte = key.getBytes("UTF-8");
			// Keys shorter than 32 bytes leave the remaining bytes zero, and longer ones are cut
			// to their first 32 bytes, which can split a multi-byte character. Example: "abc"
			// gives 0x61 0x62 0x63 followed by 29 zero bytes, then Base64.
			if (keyByte.length < fill_count) {
				fill_count = keyByte.length;
			}
			for (int i = 0; i < fill_count; i++) {
				retKey[i] = keyByte[i];
			}
			retString = Base64Utils.encode(retKey);
		} catch (UnsupportedEncodingException e) {
			if (Logging.isDebugLogging()) {
				Logging.d("AESUtils", "generateKeyOf256Bit UnsupportedEncodingException", e);
			}
		}
		return retString;
	}
}
