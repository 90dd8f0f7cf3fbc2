/*
 * Per-task events carrying a DownloadObserverInfo: a task was added, progressed, changed status or
 * was removed.
 */
package com.iflytek.download.interfaces;

import com.iflytek.download.DownloadObserverInfo;

public interface OnDownloadTaskListener
{
    public void onAdded(DownloadObserverInfo observerInfo);

    public void onProgress(DownloadObserverInfo observerInfo);

    public void onStatusChanged(DownloadObserverInfo observerInfo);

    public void onRemoved(DownloadObserverInfo observerInfo);
}
