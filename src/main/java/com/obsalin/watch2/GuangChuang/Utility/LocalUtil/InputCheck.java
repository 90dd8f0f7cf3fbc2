/*
 * Checks that a string is non-null, non-empty and made only of one allowed character set: digits,
 * digits with an optional leading plus, Chinese ideographs, or mixes of these with ASCII letters.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

public class InputCheck {
    public static boolean isNumber(String string) {
        if (string != null && string.matches("^[0-9]+$")) {
            return true;
        }
        return false;
    }

    public static boolean isPhoneNumber(String string) {
        // Only one leading plus is allowed, so "+86123" passes and "86+123" fails.
        if (string != null && string.matches("^(\\+)?[0-9]+$")) {
            return true;
        }
        return false;
    }

    public static boolean isChinese(String string) {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs, so Chinese punctuation and
        // spaces fail.
        if (string != null && string.matches("^[\u4e00-\u9fa5]+$")) {
            return true;
        }
        return false;
    }

    public static boolean isChineseEnglishOrNumber(String string) {
        if (string != null && string.matches("^[a-z0-9A-Z\u4e00-\u9fa5]+$")) {
            return true;
        }
        return false;
    }

    public static boolean isEnglishOrNumber(String string) {
        if (string != null && string.matches("^[a-z0-9A-Z]+$")) {
            return true;
        }
        return false;
    }

    public static boolean isChineseOrEnglish(String string) {
        if (string != null && string.matches("^[a-zA-Z\u4e00-\u9fa5]+$")) {
            return true;
        }
        return false;
    }
}
