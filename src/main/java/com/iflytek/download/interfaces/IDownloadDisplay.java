/*
 * UI surface for download state: progress with total and current sizes, whether a task is in
 * progress, an install prompt per URL, error tips, dialogs and dismissal.
 */
package com.iflytek.download.interfaces;

import android.app.Dialog;

import com.iflytek.download.DownloadObserverInfo;

public interface IDownloadDisplay
{
    public void setProgress(
            int type,
            String url,
            boolean isCompressed,
            long totalSize,
            long curSize);

    public void showDownload(
    		int type,
            String url,
            boolean isDownloadInProgress);

    public void showInstall(
            String url);

    public void showErrorTipInfo(
            DownloadObserverInfo downloadObserverInfo);

    public void showDialog(
            Dialog dialog);

    public void dismiss();
}
