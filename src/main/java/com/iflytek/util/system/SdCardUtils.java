/*
 * Small static checks on external storage: whether it is mounted read-write or read-only, how much
 * space is free at a path, and where its root directory lies.
 */
package com.iflytek.util.system;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * sd卡的相关操作
 */
public final class SdCardUtils
{
	private SdCardUtils()
	{
	}

	/**
	 * 检查sd卡可读可写
	 * 
	 * @return 返回sd卡是否可用
	 */
	public static boolean checkSDCardStatus()
	{
		// 检查是否有sd
		String sdcardStatus = Environment.getExternalStorageState();
		if (sdcardStatus == null)
		{
			return false;
		}

		// Only MEDIA_MOUNTED counts; a read-only mount or any other state gives false.
		if (sdcardStatus.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}

	/**
	 * 检查sd卡只读
	 * 
	 * @return 返回sd卡是否可用
	 */
	public static boolean checkSDCatdReadStatus()
	{
		/** sd卡只读 */
		String MEDIA_MOUNTED_READ_ONLY = "mounted_ro";

		// 获取手机里是否有sd
		String status = Environment.getExternalStorageState();

		// True only for the exact read-only state string, so a read-write mount gives false here.
		if (status.equals(MEDIA_MOUNTED_READ_ONLY))
		{
			return true;
		}
		return false;
	}

	/**
	 * 取得sd卡的有效空间
	 * 
	 * @param path
	 *            路径
	 * @return 大小 (预留4个块的空间). 
	 */
	public static long getAvailableSpace(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return 0L;
		}
		StatFs statFs = new StatFs(path);
		int block = statFs.getBlockSize();
		// Four blocks are held back and the multiply is done in long, e.g. 4096-byte blocks with
		// 1000 free give 4096 × 996 = 4,079,616 bytes; with fewer than four free blocks the result
		// is negative.
		long space = block * (statFs.getAvailableBlocks() - 4L);
		return space;
	}

	/**
	 * 获取外存路径 
	 * 
	 * @return 路径
	 */
	public static String getExternalStorageDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
