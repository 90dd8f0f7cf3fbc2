/*
 * Defines task status codes from -1 through 8, and predicates that group them.
 */
package com.iflytek.download.impl;

public class DownloadStatus {
	/* download status */
	public static final int STATUS_UNKNOWN = -1;
	// 等待下载
	public static final int STATUS_WAITING = 0;
	// 启动执行下载
	public static final int STATUS_PENDDING = 1;
	// 已开始下载
	public static final int STATUS_STARTED = 2;
	// 正在接收数据
	public static final int STATUS_RUNNING = 3;
	// 已完成
	public static final int STATUS_FINISHED = 4;
	// 已暂停
	public static final int STATUS_STOPPED = 5;
	// 已出错
	public static final int STATUS_ERROR = 6;
	// 开始安装
	public static final int STATUS_INSTALL_STARTED = 7;
	// 安装成功
	public static final int STATUS_INSTALL_FINISHED = 8;
	
	/**
	 * Only FINISHED (4) and STOPPED (5) count; ERROR (6) returns false.
	 */
	public static boolean isStatusStopped(int status) {
		switch (status) {
		case STATUS_FINISHED:
		case STATUS_STOPPED:
			return true;
		}
		return false;
	}
	
	/**
	 * Counts both install states, 7 and 8, as well as 4.
	 */
	public static boolean isAlreadyFinished(int status){
		return status == STATUS_FINISHED  || status == STATUS_INSTALL_STARTED || status == STATUS_INSTALL_FINISHED;
	} 
	
	/**
	 * Covers 1 to 3 only; WAITING (0) counts as not yet started.
	 */
	public static boolean isAlreadyStarted(int status) {
		return status == STATUS_PENDDING || status == STATUS_STARTED || status == STATUS_RUNNING ;
	}
}
