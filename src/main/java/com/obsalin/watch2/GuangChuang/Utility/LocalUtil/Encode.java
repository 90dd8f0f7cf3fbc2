package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密: phone numbers and passwords are sent to the server encrypted.
 */
public class Encode {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * DESede/ECB/PKCS5Padding, result in Base64 (no line breaks). The key the callers pass is a
     * placeholder: the setting "app.des3.key" (a Java system property) replaces it, so that the
     * app and its server share one key; without the setting the passed text itself is used. The key
     * text's UTF-8 bytes fill the 24-byte 3DES key, zero-padded or cut. Null when encryption fails.
     */
    public static String encryptUseDES3(String src, String key) {
        // When the setting is unset and key is null, keyText is null and the next line throws
        // NullPointerException.
        String keyText = System.getProperty("app.des3.key", key);
        byte[] keyBytes = new byte[24];
        byte[] temp = keyText.getBytes(UTF_8);
        // Key texts over 24 UTF-8 bytes lose their tail; a 16-byte text leaves bytes 17 to 24 as
        // zero.
        System.arraycopy(temp, 0, keyBytes, 0, Math.min(temp.length, keyBytes.length));
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
            // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(src.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
