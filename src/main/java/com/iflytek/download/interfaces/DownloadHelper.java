/*
 * Download front end whose tasks are addressed by URL for observing, stopping, resuming,
 * restarting, removing and visibility changes, and by an int type for removal and lookup, with
 * bulk variants covering all tasks. Because it extends OnDisplayActionListener, an implementation
 * also receives the display's cancel and hide actions, and setDownloadDisplay supplies the
 * IDownloadDisplay it works with.
 */
package com.iflytek.download.interfaces;

import android.os.Bundle;

import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;

import java.util.List;

public interface DownloadHelper extends OnDisplayActionListener
{
    public void bindObserver(String url, DownloadTaskCallBack callback);

    public void unBindObserver(String url);

    public void download(int type,
    					 String url,
    					 String currentPath,
    					 String specifiedPath,
    					 String eTag,
    					 Bundle extInfo,
    					 int priority);
    
    /**
     * Same as the other download overload but without the extra Bundle.
     */
    public void download(int type,
			 String url,
			 String currentPath,
			 String specifiedPath,
			 String eTag,
			 int priority);

    public void stop(String url);

    public void resume(String url);

    public void restart(String url);

    public void stopAll();

    public void resumeAll();

    public void restartAll();

    public void remove(int type);

    public void remove(String url);

    public void removeAll();

    public void finish();

    public void destory();

    public void hideDownload();

    public void changeVisibility(String url, boolean isDownloadInProgress);

    public void changeAllVisibility(boolean isDownloadInProgress);

    public List<DownloadObserverInfo> getAllDownloadInfos();

    public List<DownloadObserverInfo> getDownloadInfo(int type);

    public DownloadObserverInfo getDownloadInfo(String url);

    public void setDownloadDisplay(IDownloadDisplay display);
}
