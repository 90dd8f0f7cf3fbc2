/*
 * Holds download type codes, the APK MIME type, default subdirectory and file names, and preset
 * flag words built by OR-ing DownloadFlag bits. Each preset combines task behavior bits (visible,
 * install, delete record, range) with a UI mode group. For example, FLAG_DEFAULT is 1 | 8 |
 * 0x40000 = 0x40009, which DownloadFlag.isOnlyBack reports as true; FLAG_FORE_AND_BACK is
 * 0x24000A, which isForeAndBackDialog reports as true.
 */
package com.iflytek.download;

import com.iflytek.download.impl.DownloadFlag;

/**
 * 获取Download相关常量的类。<br>
 * 
 */
public class ImeDownloadConstants {
	/**
	 * Passed together with the file URI by DownloadUtils.installApp.
	 */
	public static final String TYPE_OF_APK = "application/vnd.android.package-archive";

	// ********************************************* 下载类型 *********************************************

	public static final int TYPE_UNKNOWN = 0;
	/**
	 * DownloadUtils.getDefaultDownloadTitle matches this value; every other type gets the unknown
	 * title.
	 */
	public static final int TYPE_APPLICATION = 3;

	// ********************************************* 下载标志 *********************************************
	public static final String DEFAULT_DL_SUBDIR = "/download"; // default
	/**
	 * Both defaults begin with a slash, so they can be appended to a directory path without adding
	 * a separator.
	 */
	public static final String DEFAULT_DL_NAME = "/temp";

	//显示通知
	public static final int FLAG_DEFAULT = DownloadFlag.FLAG_VISIABLE
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_BACK;

	//不显示通知，不弹框
	public static final int FLAG_BACK_NO_NOTICE = DownloadFlag.FLAG_INSTALL
			| DownloadFlag.FLAG_DELETEDB
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_BACK;

	//显示通知
	public static final int FLAG_BACK_NOTICE = DownloadFlag.FLAG_VISIABLE
			| DownloadFlag.FLAG_INSTALL
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_BACK;

	//不显示通知，不弹框，不安装
	public static final int FLAG_BACK_NO_NOTICE_NO_INSTALL = DownloadFlag.FLAG_DELETEDB
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_BACK;

	//安装通知
	public static final int FLAG_FORE_AND_BACK_INSTALL = DownloadFlag.FLAG_INSTALL
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_SHOWINSTALL
			| DownloadFlag.FLAG_UI_FORE_BACK_DIALOG;

	//前台，后台弹框
	public static final int FLAG_FORE_AND_BACK = DownloadFlag.FLAG_INSTALL
			| DownloadFlag.FLAG_RANG
			| DownloadFlag.FLAG_UI_FORE_BACK_DIALOG;

}
