/*
 * Static helpers that format byte counts, parse strings into numbers and booleans, and pack
 * integers to and from byte arrays. The parsers return 0 instead of throwing on null or malformed
 * text. The packing order differs between methods: shortToBytes, intToBytes, long2Bytes and
 * bytes2Long put the most significant byte first, while bytes2Int reads the least significant byte
 * first.
 */
package com.iflytek.util.data;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数据格式转换
 */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    /**
     * 将流量转换成合理的格式显示
     *
     * @param cnt 流量
     * @return 转换的文本
     */
    public static String getSize(long cnt) {
        String strCnt = null;
        if (cnt != 0) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            double doubleCnt = cnt;

            df.setMaximumFractionDigits(2);

            if (cnt < 1024) {
                strCnt = cnt + "Bytes";
            } else if (cnt < 1024 * 1024) {
                doubleCnt /= 1024;
                strCnt = df.format(doubleCnt) + "K";
            } else {
                doubleCnt /= 1024 * 1024;
                strCnt = df.format(doubleCnt) + "M";
            }
        } else
            strCnt = "0";

        return strCnt;
    }

    /**
     * 将short取高8位和低8位
     *
     * @param s 原始short
     * @return byte[0]高8位，byte[1]低8位
     */
    public static byte[] shortToBytes(short s) {
        // For 0x1234 this returns {0x12, 0x34}.
        byte[] bytesRet = new byte[2];
        bytesRet[0] = (byte) ((s >> 8) & 0xff);
        bytesRet[1] = (byte) (s & 0xff);
        return bytesRet;
    }

    /**
     * 取int的四个字节
     *
     * @param n 原始int
     * @return int 四个字节
     */
    public static byte[] intToBytes(int n) {
        byte[] byteNum = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 place the most significant byte at index 0.
            int offset = (4 - (i + 1)) * 8;
            byteNum[i] = (byte) ((n >> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * byte转化为long
     *
     * @param byteNum 8个字节，高位在前
     * @return
     */
    public static long bytes2Long(byte[] byteNum) {
        long num = 0;
        // Needs at least 8 bytes; masking with 0xff keeps negative bytes from sign-extending into
        // higher bits.
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }

    /**
     * long型转byte[]
     *
     * @param num
     * @return
     */
    public byte[] long2Bytes(long num) {
        byte[] byteNum = new byte[8];
        long2Bytes(byteNum, num);
        return byteNum;
    }

    private static void long2Bytes(byte[] byteNum, long num) {
        for (int ix = 0; ix < 8; ++ix) {
            // Shifts run from 56 down to 0, mirroring bytes2Long.
            int offset = 64 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
    }

    /**
     * 将字符串数组转为int型数组
     *
     * @param stringArray 字符串数组
     * @return int型数组
     */
    public int[] stringArrayToIntArray(String[] stringArray) {
        // One unparseable entry discards the whole result and returns null, the same as null or
        // empty input.
        if (stringArray == null || stringArray.length == 0) {
            return null;
        }

        int intLength = stringArray.length;
        int[] intArray = new int[intLength];
        for (int i = 0; i < intLength; i++) {
            try {
                intArray[i] = Integer.valueOf(stringArray[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return intArray;
    }

    /**
     * 将int型数组转换为字符串数组
     *
     * @param intArray int型数组
     * @return 字符串数组
     */
    public String[] intArrayToStringArray(int[] intArray) {
        if (intArray == null || intArray.length == 0) {
            return null;
        }
        int stringLength = intArray.length;
        String[] stringArray = new String[stringLength];
        for (int i = 0; i < stringLength; i++) {
            stringArray[i] = String.valueOf(intArray[i]);
        }
        return stringArray;
    }

    /**
     * 得到字符串表示的boolean值
     *
     * @param strBool 字符串表示的boolean值
     * @return 转换后的boolean值
     */
    public static boolean getBool(String strBool) {
        // Only "1" or any-case "true" count as true; any other text, including null, gives false.
        return null != strBool
                && (strBool.equals("1") || strBool.equalsIgnoreCase("true"));
    }

    /**
     * 将字符串转为16进制数字
     *
     * @param str 字符串
     * @return 16进制数字
     */
    public static int get16BandInt(String str) {
        try {
            // Parses digits in base 16 with no prefix, so "ff" gives 255; a null string or a
            // "0x"-prefixed string throws NumberFormatException and yields 0.
            return Integer.valueOf(str, 16).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 转成int
     *
     * @param str 字符串
     * @return 10进制数字或16进制数字
     */
    public static int getInt(String str) {
        try {
            // Integer.decode accepts prefixes: "0x1F" and "#1F" give 31 and "010" is octal 8.
            return null != str ? Integer.decode(str).intValue() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte getByte(String str) {
        try {
            // Values outside -128..127, such as "200", throw inside Byte.decode and yield 0.
            return null != str ? Byte.decode(str).byteValue() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float getFloat(String str) {
        try {
            return null != str ? Float.parseFloat(str) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 将字符串转成long形数值
     *
     * @param str 字符串
     * @return 转后的long数值
     */
    public static long getLong(String str) {
        try {
            return null != str ? Long.parseLong(str) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 4个byte数组转成int，低位在前
     *
     * @param b byte数组
     * @return int
     */
    public static int bytes2Int(byte[] b) {
        // Little-endian: {0x01, 0, 0, 0} gives 1, and b must hold at least 4 bytes.
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        for (int i = 0; i < 4; i++) {
            temp = b[i] & mask;
            res |= temp << (i * 8);
        }
        return res;
    }
}
