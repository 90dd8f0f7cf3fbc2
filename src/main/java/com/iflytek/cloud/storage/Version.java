/*
 * Reports the storage library version as a fixed string.
 */
package com.iflytek.cloud.storage;

/**
 *  云存储版本号
 *
 */
public class Version {
    
    public static String getVersion() {
        return "1.0.1002";
    }
}
