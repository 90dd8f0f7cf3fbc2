package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpDownload;

/**
 * 下载状态回调，每个回调都带回下载请求本身
 */
public interface OnHttpDownloadListener {

	/**
	 * 开始写文件
	 * @param length 文件总大小
	 * @param mimeType
	 * @param newPath 正在写入的文件
	 * @param eTag
	 * @param download
	 */
	public abstract void onStart(long length, String mimeType, String newPath, String eTag, HttpDownload download);

	/**
	 * 下载进度
	 * @param currentBytes 已下载大小
	 * @param percent 百分比
	 * @param download
	 */
	public abstract void onProgress(long currentBytes, int percent, HttpDownload download);

	/**
	 * 下载完成
	 * @param filename 最终文件
	 * @param download
	 */
	public abstract void onFinish(String filename, HttpDownload download);

	/**
	 * 下载出错
	 * @param errorCode
	 * @param errorDetail
	 * @param download
	 */
	public abstract void onError(int errorCode, String errorDetail, HttpDownload download);
}
