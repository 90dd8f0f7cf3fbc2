/*
 * Stores string payloads on disk under one cache directory. Each key maps to a pair of files named
 * by the key's MD5 hex followed by its SHA-1 hex: a ".cfg" JSON record with the key, write time
 * and expiry span, and a ".dat" file with the payload. setCacheData writes both files.
 * getCacheData returns the payload only while both files exist and the write time plus the
 * caller's freshness window is still ahead of the clock. init creates the directory, or sweeps
 * expired entries if it already exists, and the clear methods remove entries by key, by age or all
 * at once.
 */
package ZallaTix;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class OurCacheManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private OurCacheManager()
    {

    }

    /**
     * Every cache file lives here, with a key's config and data files side by side, and
     * clearAllCache deletes whatever this directory lists.
     */
    private static final File sRootDirectory = new File(AppConst.URL_CACHE);
    private static final String FILENAME_EXTENSION_DATA = ".dat";
    private static final String FILENAME_EXTENSION_CONFIG = ".cfg";
    /**
     * JSON field names in each ".cfg" record; setCacheData writes all three, getCacheData reads
     * only the write time, and clearAllExpireCache reads the write time and expiry span.
     */
    private static final String KEY = "key";
    private static final String MODIFY_TIMESTAMP = "modify_timestamp";
    private static final String EXPIRED_TIMESTAMP = "expired_timestamp";

    /**
     * make cache directory if it does not exist, or list cached files and clear expired caches
     */
    public static void init() {
        // A freshly created directory has nothing to sweep, so only an existing one is passed to
        // clearAllExpireCache; a failed mkdirs is only logged.
        if (!sRootDirectory.exists()) {
            if (!sRootDirectory.mkdirs()) {
                Log.e("Our Cache Manager", "Unable to create cache dir " + sRootDirectory.getAbsolutePath());
            }
        } else {
            clearAllExpireCache();
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null for null input or
     * when hashing fails.
     */
    public static String getMD5(String encodeString) {
        String s = null;
        if (encodeString == null)
            return null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encodeString.getBytes("UTF-8"));
            byte tmp[] = md5.digest();
            s = byte2hex(tmp);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Same as getMD5 but with SHA-1, giving 40 hex characters, so the two together make
     * 72-character cache file names.
     */
    public static String getSHA1(String encodeString) {
        String s = null;
        if (encodeString == null)
            return null;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(encodeString.getBytes("UTF-8"));
            byte[] md = mdTemp.digest();
            s = byte2hex(md);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String byte2hex(byte[] bytes) {
        int j = bytes.length;
        char str[] = new char[j * 2];
        int k = 0;
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        for (byte byte0 : bytes) {
            // The byte is sign-extended to int before the shift, but the 0xf mask keeps only the
            // high nibble: for byte 0xAB (-85), 0xFFFFFFAB >>> 4 is 0x0FFFFFFA, masked to 0xA,
            // giving 'a', then 0xB gives 'b'.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }

        return new String(str);
    }

    /**
     * Reads the whole data file to answer, so it follows the same freshness rule as getCacheData
     * and can likewise delete an entry whose config is empty.
     */
    public static boolean isCached(String key, long timeMillis) {
        return getCacheData(key, timeMillis) != null;
    }

    /**
     * timeMillis is a freshness window measured from the stored write time; the expiry span saved
     * by setCacheData is not read here.
     */
    public static String getCacheData(String key, long timeMillis) {
        File configFile = getConfigFile(key);
        File dataFile = getDataFile(key);
        // Both files must exist; a config or data file on its own reads as a miss.
        if (configFile.exists() && dataFile.exists()) {
            try {
                String configString = readFileInSdCard(configFile);
                JSONObject jsonObject = JSON.parseObject(configString);
                if (jsonObject == null) {
                    throw new IOException("Empty cache config " + configFile.getName());
                }
                long nowTime = System.currentTimeMillis();
                long modifyTimestamp = jsonObject.getLongValue(MODIFY_TIMESTAMP);
                // Example: written at 1,000 ms with timeMillis 500, a read at 1,400 returns the
                // data (1,500 > 1,400), while a read at 1,500 or later returns null and leaves the
                // files in place.
                if (modifyTimestamp + timeMillis > nowTime) {
                    return readFileInSdCard(dataFile);
                }
            } catch (IOException e) {
                // A config that reads as empty discards the whole entry, so the next call finds
                // nothing to retry.
                configFile.delete();
                dataFile.delete();
            }
        }

        return null;
    }

    /**
     * expiredTime is a span in milliseconds that clearAllExpireCache adds to the write time, not
     * an absolute timestamp; returns false if either write throws.
     */
    public static boolean setCacheData(String key, String data, long expiredTime) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY, key);
        jsonObject.put(MODIFY_TIMESTAMP, System.currentTimeMillis());
        jsonObject.put(EXPIRED_TIMESTAMP, expiredTime);
        boolean result = false;
        try {
            // Existing files are overwritten; the config goes first, so a failed data write
            // returns false after the config has already been replaced.
            writeFileInSdCard(getConfigFile(key), jsonObject.toJSONString());
            writeFileInSdCard(getDataFile(key), data);
            result = true;
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Removes both files of one entry, skipping any that is missing.
     */
    public static void clearCache(String key) {
        File configFile = getConfigFile(key);
        if (configFile.exists()) {
            configFile.delete();
        }
        File dataFile = getDataFile(key);
        if (dataFile.exists()) {
            dataFile.delete();
        }
    }

    /**
     * Scans only ".cfg" files and collects those whose write time plus stored expiry span has
     * already passed, then deletes each collected config along with its matching data file.
     */
    public static void clearAllExpireCache() {
        File[] files = sRootDirectory.listFiles();
        if (files != null) {
            List<File> shouldDeleteFileList = new ArrayList<File>();
            for (File file : files) {
                if (file.getName().matches("^.*\\.cfg$")) {
                    try {
                        String configString = readFileInSdCard(file);
                        JSONObject jsonObject = JSON.parseObject(configString);
                        long nowTime = System.currentTimeMillis();
                        long modifyTimestamp = jsonObject.getLongValue(MODIFY_TIMESTAMP);
                        long expiredTimestamp = jsonObject.getLongValue(EXPIRED_TIMESTAMP);
                        // Example: write time 10,000 with span 5,000 is removed once the clock
                        // passes 15,000; an entry saved with span 0 goes on the first sweep after
                        // its write millisecond.
                        if (modifyTimestamp + expiredTimestamp < nowTime) {
                            shouldDeleteFileList.add(file);
                        }
                    } catch (Exception e) {
                        // Any failure while reading or parsing, including a config that parses to
                        // null, marks the entry for deletion.
                        shouldDeleteFileList.add(file);
                    }
                }
            }
            for (File file : shouldDeleteFileList) {
                // Data files with no config are never reached by this sweep.
                getDataFile(file).delete();
                file.delete();
            }
        }
    }

    /**
     * Deletes every entry listed under the root, configs and data alike, without reading them.
     */
    public static void clearAllCache() {
        File[] files = sRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getDataFile(String key) {
        // Both name builders hash the same key, so a key's config and data names differ only in
        // extension.
        String dataFileName = getMD5(key) + getSHA1(key) + FILENAME_EXTENSION_DATA;
        return new File(sRootDirectory, dataFileName);
    }

    private static File getConfigFile(String key) {
        String configFileName = getMD5(key) + getSHA1(key) + FILENAME_EXTENSION_CONFIG;
        return new File(sRootDirectory, configFileName);
    }

    private static File getDataFile(File configFile) {
        // Hex digits never contain ".cfg", so the replace only swaps the extension, turning
        // "<hex>.cfg" into "<hex>.dat".
        String dataFileName = configFile.getName().replace(FILENAME_EXTENSION_CONFIG, FILENAME_EXTENSION_DATA);
        return new File(sRootDirectory, dataFileName);
    }

    private static void writeFileInSdCard(File file, String data) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data.getBytes("UTF-8"));
        fos.flush();
        fos.close();
    }

    /**
     * readLine strips line breaks, so a multi-line file comes back with its lines joined directly;
     * the reader is closed even when reading throws, and the exception still propagates.
     */
    private static String readFileInSdCard(File file) throws IOException {
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();

        try {
            FileInputStream in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content.toString();
    }
}
