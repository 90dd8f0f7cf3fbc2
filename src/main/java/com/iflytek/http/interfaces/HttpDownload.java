package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpDownloadListener;

/**
 * 文件下载请求
 */
public interface HttpDownload extends HttpRequest {

	/**
	 * 开始下载
	 * @param netUrl 下载地址
	 * @param currentPath 已下载的部分文件，存在时断点续传
	 * @param specifiedPath 用户指定的保存目录或文件
	 * @param cover 是否覆盖已有文件
	 * @param eTag 续传时校验的ETag
	 */
	public abstract void start(String netUrl, String currentPath, String specifiedPath, boolean cover, String eTag);

	/**
	 * 设置下载状态回调
	 * @param listener
	 */
	public abstract void setOnHttpDownloadListener(OnHttpDownloadListener listener);
}
