/*
 * Reports memory figures: free RAM and this process's RAM through ActivityManager, and total RAM
 * plus a formatted summary parsed from /proc/meminfo. Every method is static and stateless, so
 * each call takes a fresh reading. The /proc readers swallow I/O and parse errors, so a failure
 * shows up as a 0 result or an empty list rather than an exception.
 */
package com.iflytek.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.iflytek.util.log.Logging;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 功能描述：应用于内存配置方面的
 */
public final class MemoryUtils {
    private static final String TAG = MemoryUtils.class.getSimpleName();
    /**
     * Divisor that converts bytes to megabytes, 1024 × 1024 = 1048576.
     */
    private static int BYTES_OF_MB = (1024 * 1024);

    private MemoryUtils() {

    }

    /**
     * 返回RAM剩余空间（单位M）
     */
    public static int getLeftRam(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        // Integer division truncates; for example 1,610,612,736 available bytes gives 1536.
        int availableMegs = (int) (mi.availMem / BYTES_OF_MB);

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "getLeftRam = " + availableMegs);
        }
        return availableMegs;
    }

    /**
     * 返回当前程序所占内存值（单位M）
     * 
     * @param context
     * @return int
     */
    public static int getProcessRam(Context context) {
        ActivityManager localActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        int[] myMempid = new int[] {
            myPid
        };
        // Only this process is queried, so the result array holds one entry, read at index 0.
        Debug.MemoryInfo[] arrayOfMemoryInfo = localActivityManager.getProcessMemoryInfo(myMempid);
        int memSize = 0;
        // Sums the private dirty pages of the Dalvik heap, the native heap and other memory, then
        // truncates to MB. For example 20480 + 10240 + 5120 KB = 35840 KB gives 35. A null entry
        // leaves 0.
        if (arrayOfMemoryInfo[0] != null) {
            // 各项以KB为单位
            memSize =
                    (arrayOfMemoryInfo[0].dalvikPrivateDirty + arrayOfMemoryInfo[0].nativePrivateDirty
                            + arrayOfMemoryInfo[0].otherPrivateDirty)
                            / 1024;
            if (Logging.isDebugLogging()) {
                Logging.d("CPU", "getProcessRam = " + memSize);
            }
        }
        return memSize;
    }

    /**
     * 返回RAM总大小（单位M）
     */
    public static long getTotalRam() {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(path);
            br = new BufferedReader(fileReader, 8);
            String tempFile = br.readLine();
            if (tempFile != null) {
                firstLine = tempFile;
            }
        } catch (FileNotFoundException fnfe) {
            // nothing
        } catch (IOException e) {
            // nothing
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }

        // Any failure to open or read the file leaves firstLine null, so 0 is returned.
        if (firstLine != null) {
            try {
                // 首行形如 "MemTotal:  123456 kB"
                int beginIndex = firstLine.indexOf(':');
                // The number sits between the colon and the first 'k' of kB, so the sample line
                // yields 123456, and dividing by 1024 gives 120 MB. A malformed line throws inside
                // the try and leaves 0.
                int endIndex = firstLine.indexOf('k');
                totalRam =
                        Integer.parseInt(firstLine.substring(beginIndex + 1, endIndex).trim())
                                / 1024;
                Logging.d("CPU", "getTotalRam = " + totalRam);
            } catch (Exception e) {
                // nothing
            }
        }
        return totalRam;
    }

    /**
     * Returns up to five strings in this order: total, free, cached, used (total minus free), and
     * the used share as a whole-number percent. The percent entry is left out when no MemTotal
     * value was read. An exception while opening or parsing the file returns the list empty.
     */
    public static ArrayList<String> getSystemInfo() {
        ArrayList<String> list = new ArrayList<String>();
        String systemInfoFileName = "/proc/meminfo";
        Long totalMem = Long.valueOf(0);
        Long freeMem = Long.valueOf(0);
        Long cache = Long.valueOf(0);
        Long hwm = Long.valueOf(0);
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader(systemInfoFileName);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String line = null;
            int count = 0;
            // Ends at end of file or once three lines have matched, since each matching branch
            // bumps count.
            while (((line = localBufferedReader.readLine()) != null) && count != 3) {
                // Splits on runs of whitespace, so "MemTotal:   2048000 kB" becomes [MemTotal:,
                // 2048000, kB] and index 1 holds the value in kB.
                String[] tempStrings = line.split("\\s+");
                if (tempStrings[0].contains("MemTotal")) {
                    totalMem = Long.valueOf(tempStrings[1]);
                    count++;
                } else if (tempStrings[0].contains("MemFree")) {
                    freeMem = Long.valueOf(tempStrings[1]);
                    count++;
                } else if (tempStrings[0].contains("Cached")) {
                    cache = Long.valueOf(tempStrings[1]);
                    count++;
                }
            }
            // Values stay in kB, the unit getFormatSize expects.
            Long memUsed = totalMem - freeMem;

            list.add(getFormatSize(totalMem.longValue()));
            list.add(getFormatSize(freeMem.longValue()));
            list.add(getFormatSize(cache.longValue()));
            list.add(getFormatSize(memUsed.longValue()));
            DecimalFormat mFormat = new DecimalFormat("0");
            if (totalMem > 0) {
                // Pattern "0" rounds to a whole number; for example 1536000 used of 2048000 gives
                // 75.
                String memUsedPercent =
                        mFormat.format((double) memUsed.longValue() / totalMem.longValue() * 100.0);
                list.add(memUsedPercent);
            }
        } catch (Exception e) {

        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception e) {

                }
            }
            if (localFileReader != null) {
                try {
                    localFileReader.close();
                } catch (Exception e) {

                }
            }
        }
        return list;
    }

    // size 以KB为单位
    private static String getFormatSize(double size) {
        double megaByte = size / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(size));
            return result1.setScale(1, 4).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, 4).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, 4).toPlainString() + "G";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, 4).toPlainString() + "T";
    }

}
