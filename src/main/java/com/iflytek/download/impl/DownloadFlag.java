/*
 * Defines the bit layout of a task's flag word and predicates over it. Bits 0 to 6 hold task
 * behavior and allowed network, and bits 16 and up hold UI behavior. The fore/back mode is the
 * group selected by FLAG_UI_FOREBACK_MASK, compared as a whole rather than bit by bit.
 */
package com.iflytek.download.impl;

public class DownloadFlag {
	/**
	 * 任务是否显示在NotificationBar 1:显示 0:隐藏
	 */
	public static final int FLAG_VISIABLE = 1;
	/**
	 * 完成后是否显示安装 0:表示只下载 1:显示安装
	 */
	public static final int FLAG_INSTALL = 1 << 1;
	/**
	 * 完成后是否自动删除数据库记录
	 */
	public static final int FLAG_DELETEDB = 1 << 2;

	/**
	 * 完成后是否覆盖已存在的同名文件(根据URL)
	 */
	public static final int FLAG_COVER = 1 << 4;
	/**
	 * 是否支持断点续传 0:不支持 1:支持
	 */
	public static final int FLAG_RANG = 1 << 3;
	/**
	 * 下载任务允许的网络类型
	 */
	public static final int FLAG_NET_WIFI = 1 << 5;
	public static final int FLAG_NET_ALL = 1 << 6;
	/**
	 * All bits from 16 up, that is 0xFFFF0000: the UI part of the word.
	 */
	public static final int FLAG_UI_MASK = ~((1 << 16) - 1);
	// ui 显示进度
	public static final int FLAG_UI_SHOWINFO = 1 << 16;
	// ui 显示安装
	public static final int FLAG_UI_SHOWINSTALL = 1 << 17;
	// ui 显示弹框
	public static final int FLAG_UI_FORE = 0xf << 20;
	public static final int FLAG_UI_BACK = 1 << 18;
	//前台并且后台
	public static final int FLAG_UI_FORE_BACK_DIALOG = FLAG_UI_BACK | (1 << 21);
	//前台
	public static final int FLAG_UI_FORE_DIALOG = 1 << 20;
	/**
	 * Covers bit 18 and bits 20 to 23. The three mode checks compare this whole group, so an extra
	 * bit inside it makes all three false.
	 */
	public static final int FLAG_UI_FOREBACK_MASK = 0xf40000;

	public static final int FLAG_NET_MASK = FLAG_NET_WIFI|FLAG_NET_ALL;

	public static boolean isAutoDownloadInWifi(int flag){
		return (flag&FLAG_NET_WIFI)==FLAG_NET_WIFI;
	}
	
	public static boolean isDownloadInAllNet(int flag){
		return (flag&FLAG_NET_ALL)==FLAG_NET_ALL;
	}
	
	/**
	 * 是否仅仅支持WIFI
	 */
	public static boolean isOnlySupportWifi(int flag){
		// True only when WIFI (0x20) is set and ALL (0x40) is not: 0x20 gives true, 0x60 gives
		// false.
		return isAutoDownloadInWifi(flag)&&!isDownloadInAllNet(flag);
	}
	
	public static boolean isUIInstall(int flag) {
		return (flag & FLAG_UI_SHOWINSTALL) == FLAG_UI_SHOWINSTALL;
	}
	
	public static boolean isOnlyBack(int flag){
		return getForeAndBackFlag(flag)==FLAG_UI_BACK;
	}
	
	public static boolean isOnlyForeDialog(int flag){
		return getForeAndBackFlag(flag)==FLAG_UI_FORE_DIALOG;
	}
	
	public static boolean isForeAndBackDialog(int flag){
		return getForeAndBackFlag(flag)==FLAG_UI_FORE_BACK_DIALOG;
	}	
	
	public static int getForeAndBackFlag(int flag){
		return flag & FLAG_UI_FOREBACK_MASK;
	}
}
