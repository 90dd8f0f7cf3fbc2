/*
 * Progress events for one download, each carrying its DownloadInfo: start, running updates,
 * finish, error.
 */
package com.iflytek.download.interfaces;

import com.iflytek.download.impl.DownloadInfo;

public interface OnDownloadProgressListener
{
    public void onStarted(DownloadInfo downloadInfo);

    public void onRunning(DownloadInfo downloadInfo);

    public void onFinished(DownloadInfo downloadInfo);

    public void onError(DownloadInfo downloadInfo);
}
