/*
 * Holds the constants shared across the download code: column names for the download_task table
 * that DownloadInfo's @Column annotations refer to, integer action codes, broadcast action
 * strings, bundle keys, error keys and limits. Many EXTRA_* bundle keys carry exactly the same
 * string as the matching COLUMN_* name, and the redirect URL uses "additional_info" under both. A
 * rename therefore has to be checked against every constant that shares the value.
 */
package com.iflytek.download.impl;

import android.os.Environment;

/**
 * 获取Download相关常量的类。<br>
 * 
 */
public class DownloadConstants {
	// ******************************** 数据库字段 ************************************
	// 下载任务获悉在数据库/表中唯一标识
	public static final String COLUMN_ID = "id";
	// 下载任务描述
	public static final String COLUMN_DESC = "desc";
	// 下载任务的类型
	public static final String COLUMN_TYPE = "type";
	// 下载任务的URL *唯一
	public static final String COLUMN_URL = "url";
	// 下载任务的下载后存放路径
	public static final String COLUMN_FILE_PATH = "file_path";
	// 下载任务的下载后文件名
	public static final String COLUMN_FILE_NAME = "file_name";
	// 下载任务关联的文件的Mime Type
	public static final String COLUMN_MIME_TYPE = "mime_type";
	// 下载任务的标志位
	public static final String COLUMN_FLAG = "flag";
	// 下载任务状态（状态机）
	public static final String COLUMN_STATUS = "status";
	// 下载任务的出错代码（最近一次）
	public static final String COLUMN_ERROR_CODE = "error_code";
	// 下载任务的目标文件大小
	public static final String COLUMN_TOTAL_LENGTH = "total_length";
	// 下载任务当前以写入文件大小
	public static final String COLUMN_CURRENT_LENGTH = "current_length";
	// ETag属性
	public static final String COLUMN_ETAG = "etag";
	// 重试次数
	public static final String COLUMN_RETRY_CNT = "retry_cnt";
	// 跳转URL
	public static final String COLUMN_REDIRECT_URL = "additional_info";
	// 下载任务的最近一次执行时间
	public static final String COLUMN_LAST_DOWNLOAD = "last_download";
	// 下载任务的标题
	public static final String COLUMN_TITLE = "title";
	// 用户指定目录
	public static final String COLUMN_SPECIFIED_PATH = "specified_path";

	/**
	 * Column for DownloadInfo.mExtraInByte, the marshalled Parcel form of the extra Bundle; it
	 * holds bytes, not text.
	 */
	public static final String COLUMN_EXTRA = "extra";
	// ********************************** Action 值 **************************************
	public static final int ACTION_VALUE_NOTHING = 0;
	// 启动任务
	public static final int ACTION_VALUE_ADD = 1;
	// 启动队列
	public static final int ACTION_VALUE_RESUME = 2;
	// 启动所有队列
	public static final int ACTION_VALUE_RESUME_ALL = 3;
	// 重新启动任务
	public static final int ACTION_VALUE_RESTART = 4;
	// 停止任务
	public static final int ACTION_VALUE_PAUSE = 5;
	// 删除任务
	public static final int ACTION_VALUE_REMOVE = 6;
	// 修改Icon的显示属性
	public static final int ACTION_VALUE_CHANGE_VISIBILITY = 7;
	// 重新启动所有任务
	public static final int ACTION_VALUE_RESTART_ALL = 8;
	// 修改所有任务Icon的显示属性
	public static final int ACTION_VALUE_CHANGE_ALL_VISIBILITY = 9;
	// 将后台任务拉到前台
	public static final int ACTION_VALUE_CHANGE_FOREGROUND = 10;
	/**
	 * Action codes run from 0 through 11 with no gaps and are compared as plain ints, so a new
	 * code needs a value not already taken.
	 */
	public static final int ACTION_VALUE_CHANGE_ALL_FOREGROUND = 11;

	// ********************************* Download Action Extra *************************************
	// 是否覆盖
	public static final String EXTRA_COVER = "cover";
	// 是否显示安装
	public static final String EXTRA_INSTALL = "install";
	// 是否支持断点续传
	public static final String EXTRA_RANGE = "range";
	// 是否删除数据库记录
	public static final String EXTRA_DELETE_DB = "delete_db";

	// ********************************* Broadcast Action *****************************************
	// 通用 Brodeact Action EXTRA
	public static final String EXTRA_ACTION = "com.iflytek.download.action";
	/**
	 * Android matches intent actions by exact string. Changing any value here breaks matching with
	 * every filter or sender that spells the old value out literally.
	 */
	public static final String ACTION_DOWNLOAD_ADDED = "com.iflytek.download.added";
	public static final String ACTION_DOWNLOAD_STARTED = "com.iflytek.download.started";
	public static final String ACTION_DOWNLOAD_FINISHED = "com.iflytek.download.finished";
	public static final String ACTION_DOWNLOAD_ERROR = "com.iflytek.download.error";
	public static final String ACTION_DOWNLOAD_STOPPED = "com.iflytek.download.stopped";
	public static final String ACTION_DOWNLOAD_REMOVED = "com.iflytek.download.removed";
	public static final String ACTION_DOWNLOAD_CHANGE_VISIBILITY = "com.iflytek.download.change.visibility";

	/**
	 * As with the actions above, the exact spelling is part of the matched value, so use these
	 * constants rather than retyping the strings.
	 */
	public static final String ACTION_DOWNLOAD_RUNNING = "com.iflytek.download.running";
	public static final String ACTION_DOWNLOAD_PENDDING = "com.iflytek.download.pendding";

	/**
	 * Each value is unique among all the broadcast actions, which exact-string matching requires
	 * for the events to be told apart.
	 */
	public static final String ACTION_DOWNLOAD_WAITING = "com.iflytek.download.waiting";
	public static final String ACTION_DOWNLOAD_ALLRESET = "com.iflytek.download.allreset";
	public static final String ACTION_DOWNLOAD_ALLSTOPPED = "com.iflytek.download.allstopped";
	public static final String ACTION_DOWNLOAD_ALLREMOVED = "com.iflytek.download.allremoved";

	// ************************************* Extra Bundle Key**************************************
	// 下载任务唯一标识
	public static final String EXTRA_ID = "id";
	// 下载任务的类型
	public static final String EXTRA_TYPE = "type";
	// 下载任务的标题
	public static final String EXTRA_TITLE = "title";
	/**
	 * EXTRA_DESC, COLUMN_DESC and DESCREPSITION all equal "desc", so any of them addresses the
	 * same Bundle entry.
	 */
	public static final String EXTRA_DESC = "desc";
	// 下载任务的URL
	public static final String EXTRA_URL = "url";
	// 下载任务的下载后存放路径
	public static final String EXTRA_FILE_PATH = "file_path";
	// 下载任务的下载后文件名
	public static final String EXTRA_FILE_NAME = "file_name";
	// 下载任务关联的文件的Mime Type
	public static final String EXTRA_MIME_TYPE = "mime_type";
	// 下载任务是否显示 1:显示 0:不显示
	public static final String EXTRA_VISIBILITY = "visibility";
	// 下载任务状态（状态机）
	public static final String EXTRA_STATUS = "status";
	// 下载任务的出错代码（最近一次）
	public static final String EXTRA_ERROR_CODE = "error_code";
	// 下载任务的目标文件大小
	public static final String EXTRA_TOTAL_LENGTH = "total_length";
	// 下载任务当前以写入文件大小
	public static final String EXTRA_CURRENT_LENGTH = "current_length";
	// Etag属性
	public static final String EXTRA_ETAG = "etag";
	// 跳转URL
	public static final String EXTRA_REDIRECT_URL = "additional_info";
	// 重试次数
	public static final String EXTRA_RETRY_CNT = "retry_cnt";

	// ************************************ 消息回调 ***********************************************

	public static final String TITLE = "title";
	/**
	 * TITLE and DESCREPSITION equal EXTRA_TITLE and EXTRA_DESC, so callback bundles and task
	 * bundles share the entries for these two values.
	 */
	public static final String DESCREPSITION = "desc";

	// ******************************* 错误信息字段 **************************************************
	public static final String BUNDLE_ERRDETAIL = "errordetail";
	/**
	 * Error keys for packing an error into a Bundle. They differ from EXTRA_ERROR_CODE
	 * ("error_code"), so the two are separate entries.
	 */
	public static final String BUNDLE_ERRCODE = "errorcode";

	// **************************************** 常量 ******************************************
	// 下载任务在恢复的时候，最大重试次数
	public static final int MAX_RETRY_CNT = 3;
	// 默认任务路径
	public static final String DEF_DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/MyDownload/";

	/**
	 * The leading dot makes this a suffix, not a complete action name on its own.
	 */
	public static final String SERVICE_ACTION = ".download.handler_service";
	public static final String ACTION = "download";
	// LOG 级别
	public static final int LISTENER_LOG = 1;
}
