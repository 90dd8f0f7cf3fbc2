/*
 * Reads CPU and device facts from /proc/cpuinfo, sysfs files and Android system services, turning
 * every failure into a default value instead of an exception. getCpuSerial and getCpuInfo parse
 * /proc/cpuinfo line by line, the frequency getters share parseFreqFromFile for single-number
 * sysfs files, and getCoresNum counts per-core directory entries. No state is kept between calls.
 */
package com.iflytek.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.iflytek.util.io.FileUtils;
import com.iflytek.util.log.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;
import java.util.regex.Pattern;

public final class CpuUtils {
	private static final String TAG =  CpuUtils.class.getSimpleName();
	public static final String CPU_ARM_V7A = "armeabi-v7a";    //arm7
	public static final String CPU_ARM_V8 = "(v8";
	public static final String CPU_ARM_V7 = "(v7";
	public static final String CPU_ARM_V6 = "(v6";
	static public final int DEF_CPU_NUM = 1;
	static public final int DEF_CPU_FREQ = 1000000;
	public static final int MAX_CPU_FREQ = 1500000;
	public static final int MIN_CPU_FREQ = 680000;
	/**
	 * Expands to "/sys/devices/system/cpu/" with a trailing separator; getCoresNum lists the
	 * entries of this directory.
	 */
	private static final String CPU_INFO_PATH = File.separator + "sys" + File.separator +
			"devices" + File.separator + "system" + File.separator +
			"cpu" + File.separator;


	private CpuUtils() {
	}

    /**
     * Filled by getCpuInfo: the model text and the parsed frequency, which is 0 when parsing
     * fails.
     */
    public static class CpuInfo {
        private String mCpuModel;
        private long mCpuFreq;

        public String getmCpuModel() {
            return mCpuModel;
        }

        public void setmCpuModel(String mCpuModel) {
            this.mCpuModel = mCpuModel;
        }

        public long getmCpuFreq() {
            return mCpuFreq;
        }

        public void setmCpuFreq(long mCpuFreq) {
            this.mCpuFreq = mCpuFreq;
        }

    }


	/**
	 * Retrieves the preferred, or primary ABI on the current
	 * device.
	 * 
	 * @return the primary ABI on the current device.
	 */
	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}


	public  synchronized static String getCpuSerial() {
		String cpuSerial = null;

		String cpuInfoFilepath = "/proc/cpuinfo";
		FileReader fr = null;
		BufferedReader br = null;
		LineNumberReader lnr = null;
		try {
			fr = new FileReader(cpuInfoFilepath);
			br = new BufferedReader(fr, 8192);
			lnr = new LineNumberReader(br);

			// curLine starts at 1 and the loop runs while it is below 100, so at most 99 lines are
			// read before giving up with null.
			int curLine = 1;
			final int maxLine = 100;
			String line = null;
			while (curLine < maxLine) {
				line = lnr.readLine();
				if (line == null) {
					break;
				}

				if (line.indexOf("Serial") > -1) {
					final int firstIndex = line.indexOf(":");
					// Takes the text after the first colon, trimmed, so "Serial\t: 12345" gives
					// "12345"; with no colon firstIndex is -1 and the whole trimmed line is
					// returned.
					cpuSerial = line.substring(firstIndex + 1, line.length()).trim();
					break;
				}

				++curLine;
			}
		} catch (Exception e) {
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps, and closing that
			// reader a second time is harmless.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}

			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {

				}
			}
		}
		return cpuSerial;
	}

	public static CpuInfo getCpuInfo() {
		final String filepath = "/proc/cpuinfo";
		// Both slots start empty, so a missing line leaves "" for the model and makes the later
		// Long.valueOf fail, giving frequency 0.
		String[] result = {"", ""};
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(filepath);
			br = new BufferedReader(fr, 8192);

			String data = null;
			data = br.readLine();
			if (!TextUtils.isEmpty(data)) {
				// Drops the first two whitespace-separated tokens and joins the rest with a
				// trailing space, so "Processor : ARMv7 rev 1 (v7l)" gives "ARMv7 rev 1 (v7l) ".
				String[] array = data.split("\\s+");
				for (int i = 2; i < array.length; ++i) {
					result[0] += array[i] + " ";
				}
			}

			data = br.readLine();
			if (!TextUtils.isEmpty(data)) {
				String[] array = data.split("\\s+");
				// Takes the third token of the second line; a line with fewer tokens throws, which
				// the catch absorbs, leaving "". A decimal token such as "1024.00" cannot be
				// parsed as a long, so the frequency becomes 0.
				result[1] += array[2];
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}

			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {

				}
			}
		}

        CpuInfo cpuInfo = new CpuInfo();
        cpuInfo.setmCpuModel(result[0]);
        long freq = 0;
        try {
            freq = Long.valueOf(result[1]);
        } catch (NumberFormatException e) {
        }
        cpuInfo.setmCpuFreq(freq);
        return cpuInfo;
	}

    /**
     * Reads the whole file and parses its trimmed text as an int; a missing, empty or non-integer
     * file yields 0.
     */
    private static int parseFreqFromFile(String path) {
        String freq = FileUtils.readStringFromFile(path);
        int freqValue = 0;
        if(!TextUtils.isEmpty(freq)) {
                try {
                    freqValue = Integer.valueOf(freq.trim());
                } catch(NumberFormatException e) {

                }
        }
        return freqValue;
    }

    /**
     * Reads cpu0 only, so other cores' frequencies are not reflected.
     */
    public static int getCurCpuFreq() {
        final String filepath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        int result = parseFreqFromFile(filepath);
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "CPU Cur Freq = " + result);
        }
        return result;
    }

    public int getMaxCpuFreq() {
        final String filepath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        return parseFreqFromFile(filepath);
    }

    public int getMinCpuFreq() {
        final String filepath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
        return parseFreqFromFile(filepath);
    }

    /**
     * If the directory cannot be listed, listFiles returns null and the resulting exception is
     * absorbed, leaving DEF_CPU_NUM.
     */
    public static int getCoresNum() {
        int coreNum = DEF_CPU_NUM;
        try {
            File dir = new File(CPU_INFO_PATH);
            File[] files = dir.listFiles(new CpuFilter());
            coreNum = files.length;
        } catch (Exception e) {
        }
        return coreNum;
    }

    /**
     * Accepts names like "cpu0" or "cpu12" but not sibling entries such as "cpufreq" or "cpuidle",
     * so only per-core directories are counted.
     */
    private static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by one or more digits
            if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                return true;
            }
            return false;
        }

    }

	/**
	 * 获取当前进程名
	 * 
	 * @param context
	 * @return
	 */
	public static String getProcessName(Context context) {
		// Finds the entry whose pid equals this process's pid; returns null when the list is null,
		// empty or has no match.
		ActivityManager mActivityManager = (ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));
		int pid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
		if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
			return null;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
			if (appProcess.pid == pid) {
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "appProcess.processName = " + appProcess.processName);
				}
				return appProcess.processName;
			}
		}

		return null;
	}
	
	/** 
     * 获取当前设置的待机时间
     * 
     * @param context 
     * @return 
     */  
    public static int getWakeTimeout(Context context) {
		// SCREEN_OFF_TIMEOUT is in milliseconds; when the setting is absent the result stays 0.
		int timeout = 0;
        try {
            timeout = Settings.System.getInt(  
            		context.getContentResolver(),  
                Settings.System.SCREEN_OFF_TIMEOUT );
        } catch (Settings.SettingNotFoundException e) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "getWakeTimeout SettingNotFoundException", e);
			}
        }  
		return timeout;
    }  
}
