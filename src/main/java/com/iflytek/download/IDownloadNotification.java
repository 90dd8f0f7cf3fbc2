package com.iflytek.download;

import com.iflytek.download.impl.DownloadInfo;

import java.util.Collection;

/**
 * Callback for the download notification UI. Tasks are identified by URL, matching the unique url
 * column.
 */
public interface IDownloadNotification {
	/**
	 * 显示更新通知。<br>
	 * 
	 * @param infos
	 */
	public void updateNotification(Collection<DownloadInfo> infos);

	/**
	 * 显示更新通知。<br>
	 * 
	 * @param info
	 */
	public void updateNotification(DownloadInfo info);
	
	/**
	 * 显示更新完成通知。<br>
	 * 
	 * @param info
	 */
	public void updateFinishInstallNotification(DownloadInfo info);

	/**
	 * 取消通知。<br>
	 * 
	 * @param URL
	 *            下载任务唯一标识
	 */
	public void cancelNotification(String URL);

	/**
	 * 取消之前所有通知。<br>
	 */
	public void cancelAllNotification();
}
