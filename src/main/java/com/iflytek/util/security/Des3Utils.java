/*
 * Encrypts and decrypts bytes with DESede, using a key picked by index from a fixed table of ten
 * 24-byte keys. One Cipher is created in the static initializer and shared by both methods. Both
 * methods are synchronized because each call re-initializes that cipher for its own mode and key
 * before doFinal. Checked crypto exceptions are logged only when debug logging is on.
 */
package com.iflytek.util.security;

import com.iflytek.util.log.Logging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class Des3Utils {

    private static final String Algorithm = "DESede/ECB /PKCS5Padding";
    /**
     * Shared by encrypt and decrypt, so it must only be touched inside the synchronized methods;
     * it stays null if the lookup below throws.
     */
    private static Cipher cipher = null;
    /**
     * Indexed by the keyIndex argument, so valid indices are 0 to 9.
     */
    private static byte[][] KEY = new byte[10][];
    static {
        // 初始化KEY
        KEY[0] = new byte[24];
        KEY[1] = new byte[24];
        KEY[2] = new byte[24];
        KEY[3] = new byte[24];
        KEY[4] = new byte[24];
        KEY[5] = new byte[24];
        KEY[6] = new byte[24];
        KEY[7] = new byte[24];
        KEY[8] = new byte[24];
        KEY[9] = new byte[24];
        // A failed lookup is only logged, so class loading still succeeds.
        try {
            cipher = Cipher.getInstance(Algorithm);
        } catch (NoSuchAlgorithmException e1) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "static NoSuchAlgorithmException", e1);
            }
        } catch (NoSuchPaddingException e2) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "static NoSuchPaddingException", e2);
            }
        }
    }
    
    private Des3Utils()
    {
        
    }

    /**
     * Encrypts all of bySrc in one doFinal call with KEY[keyIndex]. An index outside 0..9 throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static synchronized byte[] encrypt(byte[] bySrc, int keyIndex) {
        SecretKey deskey = new SecretKeySpec(KEY[keyIndex], Algorithm);

        try {
            // This resets the shared cipher to encrypt mode, whatever mode the previous call left
            // it in.
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
        } catch (InvalidKeyException e) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "encrypt InvalidKeyException", e);
            }
        }

        try {
            return cipher.doFinal(bySrc);
        } catch (IllegalBlockSizeException e) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "encrypt IllegalBlockSizeException", e);
            }
        } catch (BadPaddingException e) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "encrypt BadPaddingException", e);
            }
        }
       // Reached only after doFinal threw and the exception was caught above.
       return null;
    }

    /**
     * Unlike encrypt, one catch-all covers key building, init and doFinal. Any exception there,
     * including a bad keyIndex or a padding error, yields null.
     */
    public static synchronized byte[] decrypt(byte[] bySrc, int keyIndex) {
        byte[] result = null;
        try {
            SecretKey deskey = new SecretKeySpec(KEY[keyIndex], Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            result = cipher.doFinal(bySrc);
        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                Logging.d("DES3Encrypter", "decrypt Exception", e);
            }
        }

        return result;
    }
}
