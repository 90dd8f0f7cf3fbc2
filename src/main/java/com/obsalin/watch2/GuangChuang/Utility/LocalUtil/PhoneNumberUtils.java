/*
 * Compares two phone numbers, treating numbers of different lengths as equal when their trailing
 * digits agree.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import android.text.TextUtils;

/**
 * @description 电话号码工具类
 */
public class PhoneNumberUtils {

    /**
     * 判断电话号码是否相等
     */
    public static boolean isPhoneNumbersEqual(String num1, String num2) {
        if (TextUtils.isEmpty(num1) || TextUtils.isEmpty(num2)) {
            return false;
        }
        String longerNumber = null;
        String shorterNumber = null;
        boolean result = false;
        // Equal lengths need an exact match. Otherwise the shorter number without its first
        // character is compared with the same number of trailing characters of the longer one, so
        // "13800138000" and "+8613800138000" both reduce to "3800138000" and match.
        if (num1.length() == num2.length()) {
            result = num1.equals(num2);
        } else {
            //大的电话号码
            longerNumber = (num1.length() > num2.length()) ? num1 : num2;
            //小的电话号码
            shorterNumber = (num1.length() < num2.length()) ? num1 : num2;
            // longerNumber去掉开头
            longerNumber = longerNumber.substring(longerNumber.length() - shorterNumber.length() + 1, longerNumber.length());
            // shorterNumber去掉开头
            shorterNumber = shorterNumber.substring(1, shorterNumber.length());
            result = shorterNumber.equals(longerNumber);
        }
        return result;
    }

}
