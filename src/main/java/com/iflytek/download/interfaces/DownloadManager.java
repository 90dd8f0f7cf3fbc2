/*
 * Download control contract: downloads start with a type, URL, current and specified paths, ETag,
 * extra Bundle and priority, and are then stopped, resumed, restarted or removed per URL, per type
 * or all at once. Progress is observed per URL through OnDownloadTaskListener, state is read back
 * as DownloadObserverInfo, and installation is handed to a DownloadInstallCallback whose result
 * comes back through onInstallFinish.
 */
package com.iflytek.download.interfaces;

import android.os.Bundle;

import com.iflytek.download.DownloadObserverInfo;

import java.util.List;

public interface DownloadManager
{
    public List<DownloadObserverInfo> getAllObserverInfos();

    public List<DownloadObserverInfo> getObserverInfoByType(int type);

    public DownloadObserverInfo getObserverInfoByUrl(String url);

    public void addOnDownloadTaskListener(String url, OnDownloadTaskListener listener);

    public void removeOnDownloadTaskListener(String url);

    public void startDownload(int type,
            				  String url,
            				  String currentPath,
            				  String specifiedPath,
            				  String eTag,
            				  Bundle extInfo,
            				  int priority);

    public void stop(String url);

    public void resume(String url);

    public void restart(String url);

    public void stopAll();

    public void resumeAll();

    public void restartAll();

    public void removeAll();

    public void removeByType(int type);

    public void removeByUrl(String url);

    public void setInstallCallback(DownloadInstallCallback callback);

    public void onInstallFinish(int type,String url, String path, int result);

    public void changeVisibility(String url, boolean isDownloadInProgress);

    public void changeAllVisibility(boolean isDownloadInProgress);
}
