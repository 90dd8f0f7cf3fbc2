/*
 * Keeps one download record per URL, saves it through DownloadTaskHandler, runs each transfer as
 * an HttpDownload request and reports every change to one listener per URL. Public calls such as
 * startDownload, stop or removeByUrl post a message to mDownloadHandler, and its execute method
 * passes it to a private handle method that changes mDownloadTasks and the database. HTTP
 * callbacks are repacked and posted to the same handler, where their request id is turned back
 * into a URL through mHttpUrlMaps. Results go to mMainHandler, which runs on the main looper and
 * keeps mObserverInfos, the snapshots that listeners and the observer-info getters read. init
 * creates the handler, notification, database and task map, registers a connectivity receiver and
 * queues the loading of stored tasks.
 */
package com.iflytek.download.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.iflytek.download.DownloadNotification;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.IDownloadNotification;
import com.iflytek.download.interfaces.DownloadInstallCallback;
import com.iflytek.download.interfaces.DownloadManager;
import com.iflytek.download.interfaces.OnDownloadTaskListener;
import com.iflytek.http.factory.HttpRequestFactory;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.listener.OnHttpDownloadListener;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.thread.AsyncExecutor;
import com.iflytek.thread.AsyncHandler;
import com.iflytek.thread.interfaces.ThreadInfo;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.NetworkUtils;
import com.iflytek.util.system.SdCardUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 下载管理器实现类
 */
public class DownloadManagerImpl implements DownloadManager, OnHttpDownloadListener {

    /** TAG */
    private final static String TAG = "DownloadHandleManager";

    /** 默认最大下载数 */
    private static final int DEFAULT_MAX_TASK_NUMBER = 20;

    /** 默认等待时间 */
    private static final int DEFAULT_WAIT_TIME = 5;

    /**
     * What codes for messages sent to mDownloadHandler and handled in DownloadHandler.execute.
     * Within this group the values only need to be distinct from each other.
     */
    private static final int MSG_DOWNLOAD_ERRORRECVER = 19;

    private static final int MSG_DOWNLOAD_NETCHANGE = 18;

    private static final int MSG_STOP_ALL_TASK = 17;

    private static final int MSG_STOP_TASK = 16;

    private static final int MSG_RESUME_ALL_TASK = 15;

    private static final int MSG_RESUME_TASK = 14;

    private static final int MSG_RESTART_ALL_TASK = 13;

    private static final int MSG_RESTART_TASK = 12;

    private static final int MSG_CHANGE_VISIBILITY = 11;

    private static final int MSG_CHANGE_ALL_VISIBILITY = 10;

    private static final int MSG_INIT_OBSERVERINFOS = 9;

    private static final int MSG_REMOVE_ALL_TASK = 8;

    private static final int MSG_REMOVE_BY_TYPE_TASK = 7;

    private static final int MSG_REMOVE_BY_URL_TASK = 6;

    private static final int MSG_ADD_TASK = 5;

    private static final int MSG_DOWNLOAD_PROGRESS = 4;

    private static final int MSG_DOWNLOAD_FINISH = 3;

    private static final int MSG_DOWNLOAD_ERROR = 2;

    private static final int MSG_DOWNLOAD_START = 1;

    /**
     * What codes for mMainHandler. They reuse the numbers 1 to 7 from the group above, so each
     * code only works with its own handler and must always be posted to that handler.
     */
    private static final int MSG_MAIN_BIND_OBSERVER = 6;

    private static final int MSG_MAIN_UNBIND_OBSERVER = 7;

    private static final int MSG_MAIN_DOWNLOAD_ADDED = 1;

    private static final int MSG_MAIN_DOWNLOAD_REMOVED = 2;

    private static final int MSG_MAIN_DOWNLOAD_STATUSCHANGED = 3;

    private static final int MSG_MAIN_DOWNLOAD_ONPROGRESS = 4;

    private static final int MSG_MAIN_DOWNLOAD_CHANGEVISIBILITY = 5;

    /** 上下文对象 */
    private Context mContext;

    /** 下载观察者 */
    private HashMap<String, OnDownloadTaskListener> mObservers;

    /** 下载任务数据库 */
    private DownloadTaskHandler mDownloadDB;

    /** 下载任务列表 */
    private Map<String, DownloadItem> mDownloadTasks;

    // 存放所有下载信息的列表(通知public)
    private Map<String, DownloadObserverInfo> mObserverInfos;

    /** 下载请求Id与请求URL对应的Map */
    private TreeMap<Long, String> mHttpUrlMaps;

    /** 单种任务最大任务数 */
    private SparseIntArray mTaskMaxNumber;

    /** 最多同时运行任务数 */
    private int mMaxTotalNumber;

    /** 下载通知 */
    private IDownloadNotification mDownloadNotification;

    /** 下载安装回调接口 */
    private DownloadInstallCallback mInstallCallback;

    /** 下载消息的Handler */
    private DownloadHandler mDownloadHandler;

    /**
     * Connectivity broadcasts are not handled here. The receiver posts them with their Context to
     * mDownloadHandler, so network handling runs in queue order with every other task operation.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connectivity action is acted on, and init registers this receiver only for
            // that action.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_NETCHANGE, context));
            }
        }

    };

    /** 数据库中的任务是否初始化 */
    private volatile boolean mInitDB;

    /** 缓存中的任务是否初始化 */
    private boolean mInitCache;

    /** 用于更新界面的Handler */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread, so the observer snapshots and listeners are changed only here.
        // For STATUSCHANGED, arg1 is the status, arg2 the error code and obj either a
        // DownloadObserverInfo with extra fields or a bare URL string. For ONPROGRESS, arg1 is the
        // percent. For REMOVED, arg1 is the type and obj the URL.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAIN_DOWNLOAD_ADDED:
                    handleOnAdded((DownloadObserverInfo) msg.obj);
                    break;
                case MSG_MAIN_DOWNLOAD_STATUSCHANGED:
                    handleOnStatusChanged(msg.arg1, msg.arg2, msg.obj);
                    break;
                case MSG_MAIN_DOWNLOAD_ONPROGRESS:
                    handleOnProgress((String) msg.obj, msg.arg1);
                    break;
                case MSG_MAIN_DOWNLOAD_REMOVED:
                    handleOnRemoved(msg.arg1, (String) msg.obj);
                    break;
                case MSG_MAIN_DOWNLOAD_CHANGEVISIBILITY:
                    handleVisibilityChange((DownloadObserverInfo) msg.obj);
                    break;
                case MSG_MAIN_BIND_OBSERVER:
                    handleBindObserver((UrlToObserver) msg.obj);
                    break;
                case MSG_MAIN_UNBIND_OBSERVER:
                    handleunBindObserver((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Time in milliseconds of the last Wi-Fi recovery of errored tasks. handleErrorRange compares
     * it with a one-hour window, and it changes only when at least one errored task was found.
     */
    private long mLastRecoverTime;

    /**
     * Construction calls init with a default NotificationConfig. After this the handler,
     * notification, database, task map and connectivity receiver all exist, and the loading of
     * stored tasks is already queued.
     */
    public DownloadManagerImpl(Context context) {
        mContext = context;
        NotificationConfig noticeCfg = new NotificationConfig();
        init(noticeCfg);
    }

    /**
     * Merges a newly announced task into mObserverInfos. If no snapshot exists for the URL, the
     * incoming one is used. If one exists, only its extra data, visibility and net type are
     * refreshed. The listener bound to the URL gets onAdded even when the snapshot was not stored
     * because of the error-code filter below.
     */
    private void handleOnAdded(DownloadObserverInfo observerInfo) {
        if (observerInfo != null) {
            if (mObserverInfos == null) {
                mObserverInfos = new HashMap<String, DownloadObserverInfo>();
            }
            String url = observerInfo.getUrl();

            // mObserverInfos is created lazily above, because this message can arrive before
            // initFromCache has built the map.
            DownloadObserverInfo obsInfo = mObserverInfos.get(url);
            int errcode = observerInfo.getErrorCode();
            if (obsInfo == null) {
                obsInfo = observerInfo;
                // 网络不可用或SD卡异常时不记录
                if (errcode != 900 && errcode != 801801) {
                    // The map key is the snapshot's own URL, which is the same URL that listeners
                    // are looked up by.
                    mObserverInfos.put(obsInfo.getUrl(), obsInfo);
                }

            } else {
                obsInfo.setExtra(observerInfo.getExtra());
                obsInfo.setVisibility(observerInfo.isVisibility());
                obsInfo.setNetType(observerInfo.getNetType());

            }
            if (mObservers != null) {
                int type = obsInfo.getType();
                OnDownloadTaskListener observer = mObservers.get(url);

                if (observer != null) {
                    observer.onAdded(obsInfo);
                } else {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "handleOnAdded " + type + " observerList = null");
                    }
                }
            }
        }
    }

    /**
     * obj is either a DownloadObserverInfo that carries fields for the new status or a bare URL
     * string. Either way the stored snapshot for that URL is what gets changed, and a URL with no
     * snapshot is dropped with only a debug log. The status value decides which fields are copied
     * over before the listener is told.
     */
    private void handleOnStatusChanged(int status, int errorCode, Object obj) {
        if (obj != null) {
            DownloadObserverInfo observerInfo = null;
            DownloadObserverInfo tempInfo = null;
            if (obj instanceof DownloadObserverInfo) {
                tempInfo = (DownloadObserverInfo) obj;
                String url = tempInfo.getUrl();
                if (mObserverInfos != null) {
                    observerInfo = mObserverInfos.get(url);
                }
                if (observerInfo == null) {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "handleOnStatusChanged : by url: " + " status" + url + status
                                + "observerInfo == null");
                    }
                    return;
                }
            } else {
                if (mObserverInfos != null) {
                    observerInfo = mObserverInfos.get((String) obj);
                }
                if (observerInfo == null) {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "handleOnStatusChanged : by url: " + " status" + (String) obj + status
                                + "observerInfo == null");
                    }
                    return;
                }
            }
            // Status 1 is the value startDownload sets when it hands a task to a request, so only
            // the last download time is copied.
            if (status == 1) {

                if (tempInfo != null) {
                    observerInfo.setLastDownloadTime(tempInfo.getLastDownloadTime());
                }
            } else if (status == 2) {
                if (tempInfo != null) {
                    observerInfo.setTotleBytes(tempInfo.getTotleBytes());
                    observerInfo.setFilePath(tempInfo.getFilePath());
                    observerInfo.setMimeType(tempInfo.getMimeType());
                }

            } else if (status == 4) {
                if (tempInfo != null) {
                    observerInfo.setFilePath(tempInfo.getFilePath());
                }
            } else if (status == 8) {
                if (tempInfo != null) {
                    // For status 8 with an info object, a copy of the snapshot receives the new
                    // path, status and error code. The stored snapshot keeps its previous values,
                    // and the listener receives the copy.
                    DownloadObserverInfo temObserverInfo = new DownloadObserverInfo(observerInfo);
                    temObserverInfo.setFilePath(tempInfo.getFilePath());
                    observerInfo = temObserverInfo;
                }
            }

            // Status and error code are written after the field copies, so every branch above ends
            // with the same two updates.
            observerInfo.setStatus(status);
            observerInfo.setErrorCode(errorCode);

            if (mObservers != null) {
                int type = observerInfo.getType();
                OnDownloadTaskListener observer = mObservers.get(observerInfo.getUrl());

                if (observer != null) {
                    observer.onStatusChanged(observerInfo);
                } else {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "handleOnStatusChanged " + type + " observerList = null");
                    }
                }

            }

        }
    }

    /**
     * Marks the snapshot as status 3 and derives the current bytes from the percent, because the
     * progress message carries only the percent. The listener then gets onProgress with the
     * updated snapshot. A URL with no snapshot is ignored.
     */
    private void handleOnProgress(String url, int percent) {
        DownloadObserverInfo observerInfo = null;
        if (mObserverInfos != null) {
            observerInfo = mObserverInfos.get(url);
        }
        if (observerInfo == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "handleOnProgress : by url " + url + "observerInfo == null");
            }
            return;
        }
        observerInfo.setStatus(3);
        // Multiplying before dividing keeps precision. Example: total 2,000,000 bytes at 37
        // percent gives 74,000,000 / 100 = 740,000 bytes.
        long currentBytes = observerInfo.getTotleBytes() * percent / 100;
        observerInfo.setCurrentBytes(currentBytes);
        if (mObservers != null) {
            int type = observerInfo.getType();
            OnDownloadTaskListener observer = mObservers.get(observerInfo.getUrl());

            if (observer != null) {
                observer.onProgress(observerInfo);
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "handleOnProgress " + type + " observerList = null");
                }
            }
        }
    }

    /**
     * Drops the snapshot for the URL first, then passes the removed snapshot to the URL's
     * listener. A STATUSCHANGED message queued after this one for the same URL finds no snapshot,
     * so it stops without notifying.
     */
    private void handleOnRemoved(int type, String url) {
        DownloadObserverInfo observerInfo = null;
        if (mObserverInfos != null) {
            observerInfo = mObserverInfos.get(url);
            
            mObserverInfos.remove(url);
        }

        if (mObservers != null) {
            OnDownloadTaskListener observer = mObservers.get(observerInfo.getUrl());
            if (observer != null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "handleOnRemoved notify 1 observers");
                }
                observer.onRemoved(observerInfo);
            }
        }
        return;
    }

    /**
     * Copies only the visibility flag onto the stored snapshot. No listener is called.
     */
    private void handleVisibilityChange(DownloadObserverInfo observerInfo) {
        if (observerInfo != null) {
            String url = observerInfo.getUrl();
            boolean visibility = observerInfo.isVisibility();

            DownloadObserverInfo obsInfo = null;
            if (mObserverInfos != null) {
                obsInfo = mObserverInfos.get(url);
            }
            if (obsInfo == null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "handleOnProgress : by url " + url + "observerInfo == null");
                }
                return;
            }
            obsInfo.setVisibility(visibility);

        }
    }

    /**
     * Order matters here. The handler must exist before the receiver is registered, because the
     * receiver posts to it. The task map must exist before MSG_INIT_OBSERVERINFOS is processed,
     * because that message reads stored tasks into it.
     */
    public void init(NotificationConfig noticeCfg) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "onCreate");
        }
        // 初始化下载消息处理器
        mDownloadHandler = new DownloadHandler(this);

        // 初始化下载通知
        mDownloadNotification = new DownloadNotification(mContext, noticeCfg);

        // 初始化下载任务数据库
        DownloadTaskCache cache = new DownloadTaskCache(mContext);
        // The task database comes from DownloadTaskCache. Every insert, update, delete and query
        // in this class goes through this handle.
        mDownloadDB = cache.getDataCache(DownloadTaskHandler.class);

        // 初始化下载任务列表
        mDownloadTasks = Collections.synchronizedMap(new HashMap<String, DownloadItem>());

        // destroy unregisters this receiver again, so destroy and init are paired.
        IntentFilter intentFilter = new IntentFilter();
        
        
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);

        // Stored tasks are loaded on the handler, not in the constructor. The getters that need
        // them call initObserverInfos themselves in case this message has not run yet.
        mDownloadHandler.sendEmptyMessage(MSG_INIT_OBSERVERINFOS);

    }

    /**
     * Handles tasks flagged for automatic download on Wi-Fi first, then the recovery of errored
     * tasks. Both steps check the current network type again.
     */
    private void handleNetChange(Context context) {

        handleWifiRange(context);

        handleErrorRange(context);

    }

    /**
     * Acts only on unfinished tasks whose net flags allow automatic download on Wi-Fi. On Wi-Fi,
     * tasks that were last started more than an hour ago are resumed. Off Wi-Fi, every such task
     * is stopped.
     */
    private void handleWifiRange(Context context) {
        ArrayList<DownloadInfo> infos = getDownloadInfosInWIFI();
        if (infos != null) {
            if (NetworkUtils.isWifiNetworkType(context)) {// 自动下载，继续
                for (DownloadInfo info : infos) {
                    if (info != null && (!DownloadStatus.isAlreadyFinished(info.getStatus()))) {
                        // 3,600,000 ms is one hour. A task last started 3,540,000 ms ago (59
                        // minutes) is skipped, and one started 3,700,000 ms ago is resumed.
                        if (System.currentTimeMillis() - info.getLastDownloadTime() > 3600000) {
                            if (Logging.isDebugLogging()) {
                                Logging.d(TAG, "CONNECTIVITY_CHANGE wifi resume: " + info.getUrl());
                            }
                            // handleResume refuses a task that isTaskRunning reports as running,
                            // which covers status 1 when a request exists. Switching to status 5
                            // lets the resume go ahead. Tasks in status 2 or 3 are left unchanged.
                            if (info.getStatus() == 1) {
                                info.setStatus(5);
                            }

                            handleResume(info.getUrl());
                        }

                    }
                }
            } else {// 暂停下载
                // Off Wi-Fi, handleStop cancels the request. A task that cannot resume a partial
                // download is removed, and a task that can is kept with status 5.
                for (DownloadInfo info : infos) {
                    if (info != null && (!DownloadStatus.isAlreadyFinished(info.getStatus()))) {
                        if (Logging.isDebugLogging()) {
                            Logging.d(TAG, "CONNECTIVITY_CHANGE not wifi stop: " + info.getUrl());
                        }
                        handleStop(info.getUrl());
                    }
                }
            }
        }
    }

    /**
     * On Wi-Fi, errored tasks (status 6) are resumed at most once inside any one-hour window. If
     * the last recovery is too recent, the same check is posted again with a one-hour delay. Off
     * Wi-Fi, tasks marked for Wi-Fi recovery are stopped and set back to status 6, so the next
     * Wi-Fi recovery picks them up again.
     */
    private void handleErrorRange(Context context) {
        if (NetworkUtils.isWifiNetworkType(context)) {
            // Example: if the last recovery was 1,800,000 ms ago (half an hour), 1,800,000 <=
            // 3,600,000 holds, so nothing runs now and a retry is scheduled.
            if (System.currentTimeMillis() - mLastRecoverTime <= 3600000) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: < half hour");
                }
                // The delayed message runs handleErrorRange again with the same Context, so a
                // later network change is measured against the same window.
                mDownloadHandler.sendMessageDelayed(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_ERRORRECVER, context),
                        3600000);
            } else {
                ArrayList<DownloadInfo> infos = getErroredDownloadInfos();
                if (infos != null && !infos.isEmpty()) {
                    mLastRecoverTime = System.currentTimeMillis();
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: lastrecover time : "
                                + mLastRecoverTime);
                    }
                    // The recoverInWifi flag marks these tasks so that getWifiRecoverInfos can
                    // find them when the device leaves Wi-Fi.
                    for (DownloadInfo info : infos) {// 在wifi下唤醒
                        if (info != null) {
                            if (Logging.isDebugLogging()) {
                                Logging.d(TAG, "CONNECTIVITY_CHANGE in wifi resume: " + info.getUrl());
                            }
                            info.setRecoverInWifi(true);
                            handleResume(info.getUrl());
                        }
                    }
                } else {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: empty");
                    }
                }
            }
        } else {// 设置为错误
            // Only tasks that an earlier Wi-Fi recovery marked are affected here. Unmarked errored
            // tasks keep their state.
            ArrayList<DownloadInfo> infos = getWifiRecoverInfos();
            if (infos != null && !infos.isEmpty()) {
                for (DownloadInfo info : infos) {
                    if (info != null && !(DownloadStatus.isAlreadyFinished(info.getStatus()))) {
                        handleStop(info.getUrl());
                        // Status 6 is set after handleStop, which has set status 5, so the task
                        // ends as errored and qualifies for getErroredDownloadInfos next time.
                        info.setStatus(6);
                        if (Logging.isDebugLogging()) {
                            Logging.d(TAG, "CONNECTIVITY_CHANGE not wifi set error : " + info.getUrl());
                        }
                    }
                }
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "CONNECTIVITY_CHANGE no wifi: empty");
                }
            }
        }

    }

    /**
     * Collects the records in status 6, the status downloadError sets. Returns null rather than an
     * empty list when none match or the map is missing.
     */
    public ArrayList<DownloadInfo> getErroredDownloadInfos() {
        ArrayList<DownloadInfo> infos = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
            }
        } else {
            for (DownloadItem downloadItem : mDownloadTasks.values()) {
                if (downloadItem != null) {
                    DownloadInfo download = downloadItem.mDownloadInfo;
                    if (download != null && download.getStatus() == 6) {
                        if (infos == null) {
                            infos = new ArrayList<DownloadInfo>();
                        }
                        infos.add(download);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Collects the records flagged by handleErrorRange for recovery on Wi-Fi. Returns null when
     * none match.
     */
    public ArrayList<DownloadInfo> getWifiRecoverInfos() {
        ArrayList<DownloadInfo> infos = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
            }
        } else {
            for (DownloadItem downloadItem : mDownloadTasks.values()) {
                if (downloadItem != null) {
                    DownloadInfo download = downloadItem.mDownloadInfo;
                    if (download != null && download.isRecoverInWifi()) {
                        if (infos == null) {
                            infos = new ArrayList<DownloadInfo>();
                        }
                        infos.add(download);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Selects records whose supported net type includes automatic download on Wi-Fi, the same test
     * getDownloadInfosSupportWifi uses. Returns null when none match.
     */
    public ArrayList<DownloadInfo> getDownloadInfosInWIFI() {
        ArrayList<DownloadInfo> infos = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
            }
        } else {
            for (DownloadItem downloadItem : mDownloadTasks.values()) {
                if (downloadItem != null) {
                    DownloadInfo download = downloadItem.mDownloadInfo;
                    if (download != null
                            && DownloadFlag.isAutoDownloadInWifi(download.getSupportNetType())) {
                        if (infos == null) {
                            infos = new ArrayList<DownloadInfo>();
                        }
                        infos.add(download);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Stopping is only queued and runs later on the handler, while the receiver is unregistered at
     * once on the calling thread.
     */
    public void destroy() {
        mDownloadHandler.sendEmptyMessage(MSG_STOP_ALL_TASK);
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * An empty URL fails with code 801701 without touching the database. A failed insert fails
     * with code 905. Only a record that was inserted reaches startDownload. In both failure cases
     * the status message carries the URL string.
     */
    private void insertDownload(DownloadInfo info) {

        if (TextUtils.isEmpty(info.mUrl)) { // url为空
            info.setStatus(6);
            info.setErrorCode(801701);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    6, 801701, info.getUrl()));

        } else {
            boolean sucess = mDownloadDB.insert(info);
            if (!sucess) { // 插入错误
                info.setStatus(6);
                info.setErrorCode(905);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                        6, 905, info.getUrl()));
            } else {
                startDownload(info);
            }

        }

    }

    /**
     * Either starts the task, queues it as waiting (status 0), or fails it with status 6 and a
     * code. When a running slot is free, a request is created and the item is stored with status
     * 1. The request is started only if the net flags allow it on the current network, yet the
     * item still counts as running. In both successful branches the record is saved at the end.
     */
    private void startDownload(DownloadInfo info) {
        int result = checkSdAndNet(mContext);
        int netType = info.getSupportNetType();

        // A failed SD card or network check gives status 6 with 801801 or 900 from checkSdAndNet,
        // and no item is added or changed in the map.
        if (result != 0) {
            info.setStatus(6);
            info.setErrorCode(result);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    6, result, info.getUrl()));
        } else if (isTaskRunning(info.mUrl)) {
            info.setStatus(6);
            info.setErrorCode(801704);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    6, 801704, info.getUrl()));
        } else {

            // Read before the slot check, so a task that is already waiting and still has no free
            // slot is neither stored nor announced again.
            boolean istWaitingTask = isTaskWaiting(info.mUrl);
            if (checkCanStartDownload(info)) {
                if (mHttpUrlMaps == null) {
                    mHttpUrlMaps = new TreeMap<Long, String>();
                }
                // The current time in milliseconds is used as the request id that maps callbacks
                // back to a url. An id already in use is moved forward until it is free.
                long httpId = System.currentTimeMillis();
                while (mHttpUrlMaps.containsKey(httpId)) {
                    httpId++;
                }
                // This id-to-URL entry is how downloadStart, downloadProgress, downloadFinish and
                // downloadError find the task for a callback.
                mHttpUrlMaps.put(httpId, info.getUrl());
                HttpDownload httpDownload = HttpRequestFactory.newDownloadRequestInstance(httpId, info.mType,
                        null);
                httpDownload.setOnHttpDownloadListener(this);
                // Example: a task allowed only automatic download on Wi-Fi, checked while on
                // mobile data, gets a request object but no start() call. Its last download time
                // stays unchanged, and it still occupies a running slot.
                if ((DownloadFlag.isAutoDownloadInWifi(netType) && NetworkUtils.isWifiNetworkType(mContext))
                        || DownloadFlag.isDownloadInAllNet(netType)) {
                    httpDownload.start(info.getUrl(), info.getFilePath(), info.getSpecifiedPath(), info.isCover(),
                            info.getETag());
                    info.setLastDownloadTime(System.currentTimeMillis());
                }

                // A new item replaces any earlier item for the URL, so resume and restart reuse
                // the same record with a fresh request.
                DownloadItem item = new DownloadItem();
                item.mDownloadInfo = info;
                item.mDownloadTask = httpDownload;
                info.mStatus = 1;
                mDownloadTasks.put(info.getUrl(), item);
                DownloadObserverInfo observerInfo = new DownloadObserverInfo();
                observerInfo.setUrl(info.getUrl());
                observerInfo.setLastDownloadTime(info.getLastDownloadTime());
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                        1, 0, observerInfo));
                if (info.isVisibility()) {
                    mDownloadNotification.updateNotification(info);
                }

            } else {
                // The waiting item has no request object. checkWaitingTask later passes it to this
                // method again when a slot frees up.
                if (!istWaitingTask) {
                    info.mStatus = 0;
                    DownloadItem item = new DownloadItem();
                    item.mDownloadInfo = info;
                    mDownloadTasks.put(info.getUrl(), item);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                            0, 0, info.getUrl()));
                    if (info.isVisibility()) {
                        mDownloadNotification.updateNotification(info);
                    }
                }
            }
            // Saves status 1 or 0 and the last download time so a reload sees the same state.
            mDownloadDB.update(info);
        }
    }

    /**
     * A task may start only if fewer tasks than the total cap are running and fewer than the cap
     * for its type are running in that type. When the type cap is above the total running count,
     * the type count must be lower too, so it is not counted.
     */
    private boolean checkCanStartDownload(DownloadInfo info) {
        boolean z = false;
        int totalMaxNumber = getMaxTotalTaskNumber();
        int singleMaxNumber = getMaxTaskNumber(info.mType);
        int currentRunningSize = getCurrRunningTaskSize();

        // Example: total cap 20, type cap 3, 5 running of which 2 share the type. 5 < 20, 3 > 5 is
        // false, and 3 > 2 allows the start. With 3 of the type running it is refused.
        if (currentRunningSize < totalMaxNumber) {
            if (singleMaxNumber > currentRunningSize) {
                z = true;
            } else {
                int currentTaskSizeForType = getCurrRunningTaskSizeForType(info.mType);
                if (singleMaxNumber > currentTaskSizeForType) {
                    z = true;
                }
            }
        }

        return z;
    }

    /**
     * Applies only to running or waiting tasks. The main thread is told only when the flag
     * actually changes. The notification is refreshed or cancelled for the requested value either
     * way, and the record is saved.
     */
    private void handleChangeVisibility(String url, boolean visibility) {

        if (isTaskRunning(url) || isTaskWaiting(url)) {
            DownloadItem item = getDownloadItemByUrl(url);

            DownloadInfo currentInfo = null;
            if (item != null) {
                currentInfo = item.mDownloadInfo;
            }

            if (currentInfo != null && currentInfo.isVisibility() != visibility) {
                currentInfo.setVisibility(visibility);
                DownloadObserverInfo observerInfo = new DownloadObserverInfo();
                observerInfo.setUrl(url);
                observerInfo.setVisibility(visibility);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_CHANGEVISIBILITY,
                        observerInfo));
            }
            // Visible tasks get an updated notification, and hidden ones have theirs cancelled by
            // URL.
            if (visibility) {
                if (currentInfo != null) {
                    mDownloadNotification.updateNotification(currentInfo);
                }
            } else {
                mDownloadNotification.cancelNotification(currentInfo.getUrl());
            }
            mDownloadDB.update(currentInfo);
        }

    }

    /**
     * Sets visibility on every record in the map, whatever its state, saves each one and tells the
     * main thread. Notifications are then updated as a batch or all cancelled.
     */
    private void handleChangeAllVisibility(boolean visibility) {
        ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        for (DownloadItem item : mDownloadTasks.values()) {
            DownloadInfo info = item.mDownloadInfo;
            if (info != null) {
                info.setVisibility(visibility);
                infos.add(info);
                mDownloadDB.update(info);
                
                DownloadObserverInfo observerInfo = new DownloadObserverInfo();
                observerInfo.setUrl(info.getUrl());
                observerInfo.setVisibility(visibility);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_CHANGEVISIBILITY,
                        observerInfo));
            }
        }

        if (visibility) {
            mDownloadNotification.updateNotification(infos);
        } else {
            mDownloadNotification.cancelAllNotification();
        }
    }

    /**
     * Cancels the request and marks the task stopped (status 5). A task that can resume a partial
     * download keeps its item and saved record. Any other task is removed from memory, the
     * database and disk. A slot is freed in both cases, so a waiting task may start.
     */
    private void handleStop(String url) {
        DownloadItem item = getDownloadItemByUrl(url);
        if (item != null) {
            if (item.mDownloadTask != null) {
                item.mDownloadTask.cancel();
            }
            DownloadInfo info = item.mDownloadInfo;
            info.mStatus = 5;

            // isRange decides whether a partial file is worth keeping, and that is what lets a
            // later resume continue instead of starting again.
            if (info.isRange()) {
                mDownloadDB.update(info);
            } else {
                // For a non-resumable task the REMOVED message is queued before the status
                // message. handleOnRemoved deletes the snapshot, so the status update that follows
                // finds nothing and the listener gets only onRemoved.
                mDownloadTasks.remove(info.getUrl());
                mDownloadDB.delete(info.getUrl());
                deleteTempFile(info.mFilePath);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                        info.getUrl()));
            }
            
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    5, 0, info.getUrl()));

            if (info.isVisibility()) {
                mDownloadNotification.updateNotification(info);
            }

            // Runs after the stop so the freed slot is counted when the waiting task is checked.
            checkWaitingTask();
        }

    }

    /**
     * Starts a task from zero. Any current request is cancelled. After the SD card and network
     * checks pass, the error, ETag, byte counts and retry count are reset, the partial file is
     * deleted and the record goes back through startDownload.
     */
    private void handleRestart(String url, boolean iscollectlog) {
        DownloadItem item = getDownloadItemByUrl(url);
        if (item == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "restart " + url + " mDownloadTasks is empty");
            }
        } else {
            if (item.mDownloadTask != null) {
                item.mDownloadTask.cancel();
            }

            DownloadInfo info = item.mDownloadInfo;

            int result = checkSdAndNet(mContext);
            if (result != 0) {
                info.setStatus(6);
                info.setErrorCode(result);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                        6, result, info.getUrl()));
            } else {

                // The ETag is cleared with the byte counts, so the new request does not continue
                // the old partial file.
                info.mErrorCode = 0;

                info.mETag = null;
                info.mCurrentBytes = 0;
                info.mTotalBytes = 0;
                // Three retries, the same count initDownloadInfo gives a new record. downloadError
                // lowers it.
                info.mRetryCnt = 3;
                deleteTempFile(info.mFilePath);
                startDownload(info);
            }

        }

    }

    /**
     * Continues a stopped or errored task. A task that is already running or waiting is left as it
     * is and reported with 901. A URL with no record is reported with 903. A failed SD card or
     * network check fails the task. A task whose retries are used up is restarted from zero, and
     * any other task goes to startDownload with its ETag and file intact.
     */
    private void handleResume(String url) {
        // These reports carry only the URL, so the listener's snapshot gets status 6 and the code
        // while the task itself is unchanged.
        if (isTaskRunning(url) || isTaskWaiting(url)) {
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    6, 901, url));
        } else {
            DownloadItem item = getDownloadItemByUrl(url);
            DownloadInfo info = null;
            if (item != null) {
                info = item.mDownloadInfo;
            }
            if (info == null) {
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                        6, 903, url));
            } else {
                int result = checkSdAndNet(mContext);
                if (result != 0) {
                    info.setStatus(6);
                    info.setErrorCode(result);
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                            6, result, info.getUrl()));
                } else {
                    // Example: the retry count starts at 3. Three errors before any progress bring
                    // it to 0, so the next resume clears the partial file through handleRestart
                    // instead of continuing it.
                    if (info.mRetryCnt <= 0) {
                        handleRestart(url, false);
                    } else {
                        startDownload(info);
                    }

                }

            }
        }
    }

    /**
     * Removes a task completely. The request is cancelled, and the item, saved record and partial
     * or finished file are deleted. The main thread and notification are told, and the freed slot
     * goes to a waiting task.
     */
    private void deleteDownload(String url) {
        DownloadItem item = getDownloadItemByUrl(url);
        if (item == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "deleteDownload by " + url + "item == null");
            }
        } else {
            if (item.mDownloadTask != null) {
                item.mDownloadTask.cancel();
            }

            DownloadInfo info = item.mDownloadInfo;
            if (info == null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "deleteDownload by " + url + " info == null");
                }
            } else {
                mDownloadTasks.remove(info.getUrl());
                mDownloadDB.delete(info.getUrl());
                deleteTempFile(info.getFilePath());
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                        info.getUrl()));
                mDownloadNotification.cancelNotification(item.mDownloadInfo.getUrl());
                checkWaitingTask();
            }

        }
    }

    /**
     * getDownloadInfo(int) also returns null entries for items with no record, and the null check
     * skips them. Each URL is then removed on its own, with a waiting-task check after each one.
     */
    private void deleteDownload(int type) {
        ArrayList<DownloadInfo> infos = getDownloadInfo(type);
        if (infos == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "remove type: " + type + "infos == null");
            }
        } else {
            for (DownloadInfo info : infos) {
                if (info != null) {
                    if (Logging.isDebugLogging()) {
                        Logging.d(TAG, "remove type: " + type + "info.mUrl " + info.mUrl);
                    }
                    deleteDownload(info.mUrl);
                }
            }

        }
    }

    /**
     * Loops over a copy of the values because removing and re-adding items changes the map. Each
     * item is removed before startDownload so the running and waiting checks do not see the old
     * entry, and it is then put back as started or waiting.
     */
    private void restartAllDownload() {
        // Each record is reset to status 0 with no ETag and no byte counts, and its file is
        // deleted, so every task starts from zero.
        for (DownloadItem item : new ArrayList<DownloadItem>(mDownloadTasks.values())) {
            if (item != null) {
                if (item.mDownloadTask != null) {
                    item.mDownloadTask.cancel();
                }

                DownloadInfo info = item.mDownloadInfo;
                if (info != null) {
                    info.mErrorCode = 0;
                    // 清空ETag
                    info.mETag = null;
                    info.mCurrentBytes = 0;
                    info.mTotalBytes = 0;
                    info.mStatus = 0;
                    deleteTempFile(info.mFilePath);

                    // Unlike handleRestart, this loop does not repeat the SD card and network
                    // checks, because startDownload makes them for each task.
                    mDownloadTasks.remove(info.getUrl());
                    startDownload(info);
                }
            }
        }
    }

    /**
     * Loops over the live map without removing anything, then clears it and the database once at
     * the end. No waiting-task check follows, because no task is left.
     */
    private void deleteAllDownload() {
        if (mDownloadTasks != null) {
            for (DownloadItem item : mDownloadTasks.values()) {
                if (item.mDownloadTask != null) {
                    item.mDownloadTask.cancel();
                }

                DownloadInfo info = item.mDownloadInfo;
                if (info != null) {
                    deleteTempFile(info.getFilePath());
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                            info.getUrl()));
                }
            }
            // The map is cleared only after the loop has finished reading it.
            mDownloadTasks.clear();
            mDownloadDB.deleteAll();

            mDownloadNotification.cancelAllNotification();
        } else {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "deleteAllDownload mDownloadTasks == null");
            }
        }
    }

    /**
     * Skips finished tasks (status 4). Tasks that can resume and are visible go back through
     * startDownload. Tasks that cannot resume are removed with their file. Tasks that can resume
     * but are hidden are left as they are.
     */
    private void handleResumeAll() {
        if (mDownloadTasks != null) {
            if (!mDownloadTasks.isEmpty()) {
                for (DownloadItem item : new ArrayList<DownloadItem>(mDownloadTasks.values())) {
                    if (item != null) {
                        DownloadInfo info = item.mDownloadInfo;

                        // info is not checked for null here, so every item in the map is expected
                        // to carry a record.
                        if (info.mStatus != 4) {
                            if (info.isRange() && info.isVisibility()) {
                                startDownload(info);
                            } else {
                                if (!info.isRange()) {
                                    mDownloadTasks.remove(info.getUrl());
                                    mDownloadDB.delete(info.getUrl());
                                    deleteTempFile(info.mFilePath);
                                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED,
                                            info.getType(), 0, info.getUrl()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Affects only items that have a request object, so waiting tasks (status 0) stay queued.
     * Resumable tasks are kept with status 5, and the others are removed with their file. No
     * waiting task is started afterwards.
     */
    private void handleStopAll() {
        if (mDownloadTasks.size() > 0) {
            for (DownloadItem item : new ArrayList<DownloadItem>(mDownloadTasks.values())) {
                // The loop runs over a copy of the values because non-resumable tasks are removed
                // inside it.
                if (item.mDownloadTask != null) {
                    item.mDownloadTask.cancel();
                    DownloadInfo info = item.mDownloadInfo;
                    info.mStatus = 5;
                    if (info.isRange()) {
                        mDownloadDB.update(info);
                        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                                5, 0, info.getUrl()));
                    } else {
                        mDownloadTasks.remove(info.getUrl());
                        mDownloadDB.delete(info.getUrl());
                        deleteTempFile(info.mFilePath);

                        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                                info.getUrl()));
                    }

                }
            }
        }
    }

    /**
     * Finds the task through the request id, marks it errored (status 6) with the code and frees
     * its slot. A resumable task keeps its record and partial file for a later resume. Any other
     * task is removed. The error status is reported after any removal, and a waiting task may then
     * start.
     */
    private void downloadError(int errorCode, String errorDetail, long id) {
        String url = mHttpUrlMaps.get(id);
        DownloadItem item = mDownloadTasks.get(url);
        if (item != null) {
            DownloadInfo info = item.mDownloadInfo;
            // A retry is used up only when the error comes before any progress. A task that was
            // already in status 3 keeps its count.
            if (info.mStatus != 3) {
                info.mRetryCnt--;
            }
            info.mStatus = 6;
            info.mErrorCode = errorCode;
            // This resumable check matches handleStop, so errors and stops treat partial files the
            // same way.
            if (info.isRange()) {
                mDownloadDB.update(info);
            } else {
                mDownloadTasks.remove(url);
                mDownloadDB.delete(info.getUrl());
                deleteTempFile(info.mFilePath);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                        info.getUrl()));
            }

            if (info.isVisibility()) {
                mDownloadNotification.updateNotification(info);
            }
            notifyDownloadError(info.getType(), info.getUrl(), errorCode, errorDetail);

            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED, 6,
                    errorCode, info.getUrl()));
            // The slot this task held is free now, so a waiting task may take it.
            checkWaitingTask();
        }
        return;
    }

    /**
     * The first progress event moves the task to status 3 and saves it. Later events change only
     * memory, and even then only when the byte count has grown by at least 1 percent of the total
     * since the last recorded value. Only recorded steps refresh the notification and the
     * listener.
     */
    private void downloadProgress(long currentBytes, int percent, long id) {

        String url = mHttpUrlMaps.get(id);
        DownloadItem item = mDownloadTasks.get(url);
        if (item != null) {
            DownloadInfo info = item.mDownloadInfo;
            long totalBytes = info.mTotalBytes;
            long preBytes = info.mCurrentBytes;

            // The bytes are saved only on this status change. readAllTask therefore takes current
            // bytes from the file length rather than from the database.
            if (info.mStatus != 3) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "downloadProgress update db");
                }
                info.mStatus = 3;
                mDownloadDB.update(info);
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                        3, 0, info.getUrl()));

            }

            // Example: with a total of 5,000,000 bytes the step is 50,000. Going from 0 to 40,000
            // is ignored, and 60,000 is recorded. With a total of 0, any event whose count has not
            // gone down is recorded.
            if (currentBytes - preBytes >= totalBytes * 0.01) {
                info.mCurrentBytes = currentBytes;

                if (info.isVisibility()) {
                    mDownloadNotification.updateNotification(info);
                }
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_ONPROGRESS, percent, 0,
                        info.getUrl()));
            }

        }

    }

    /**
     * Saves the final path and status 4, refreshes the notification, then reports completion with
     * the path. A record that does not need installing and is flagged for database deletion is
     * dropped from memory and the database while its file stays. A waiting task may then start.
     */
    private void downloadFinish(String filePath, long id) {

        String url = mHttpUrlMaps.get(id);
        DownloadItem item = mDownloadTasks.get(url);
        if (item != null) {
            DownloadInfo info = item.mDownloadInfo;
            info.mFilePath = filePath;
            info.mStatus = 4;
            mDownloadDB.update(info);
            if (info.isVisibility()) {
                mDownloadNotification.updateNotification(info);
            }
            notifyDownloadFinish(info.getType(), info.getUrl());
            DownloadObserverInfo observerInfo = new DownloadObserverInfo();
            observerInfo.setUrl(info.getUrl());
            observerInfo.setFilePath(filePath);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    4, 0, observerInfo));
            // A record that needs installing is kept so that onInstallFinish can find it by URL.
            if (!info.isInstall() && info.isDeleteDB()) {
                mDownloadTasks.remove(url);
                mDownloadDB.delete(info.getUrl());
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                        info.getUrl()));
            }
            // This runs whether or not the record was removed, because a finished task no longer
            // occupies a running slot.
            checkWaitingTask();
        }
        return;
    }

    /**
     * Saves what the server reported at the start: total length, MIME type, final file path and
     * ETag. startDownload later passes the saved ETag and path to httpDownload.start when the task
     * is resumed.
     */
    private void downloadStart(long length, String mimeType, String newPath, String eTag, long id) {

        String url = mHttpUrlMaps.get(id);
        DownloadItem item = mDownloadTasks.get(url);
        if (item != null) {
            DownloadInfo info = item.mDownloadInfo;
            info.mStatus = 2;
            info.mTotalBytes = length;
            info.mMimeType = mimeType;
            info.mFilePath = newPath;
            // The total length saved here is what downloadProgress measures its 1 percent step
            // against.
            info.mETag = eTag;
            mDownloadDB.update(info);
            if (info.isVisibility()) {
                mDownloadNotification.updateNotification(info);
            }

            notifyDownloadStart(info.getType(), info.getUrl());
            DownloadObserverInfo observerInfo = new DownloadObserverInfo();
            observerInfo.setUrl(info.getUrl());
            observerInfo.setTotleBytes(info.mTotalBytes);
            observerInfo.setFilePath(info.mFilePath);
            observerInfo.setMimeType(mimeType);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    2, 0, observerInfo));
        }

    }

    /**
     * Looks only at the first waiting (status 0) record that the map's values yield. It starts
     * that record if a slot is free and stops either way, so one freed slot starts at most one
     * waiting task.
     */
    private void checkWaitingTask() {
        for (DownloadItem item : mDownloadTasks.values()) {
            DownloadInfo info = item.mDownloadInfo;
            if (info == null) {
                continue;
            }
            int status = info.getStatus();
            if (status != 0) {
                continue;
            }
            // startDownload finds the URL already waiting. If a slot has opened, it replaces the
            // item with a started one.
            if (checkCanStartDownload(item.mDownloadInfo)) {
                startDownload(item.mDownloadInfo);
            }
            // The loop ends after the first waiting record whether or not it started, so later
            // waiting records are not checked in this pass.
            break;
        }
    }

    /**
     * For a record that asks for installation, sets status 7, reports it and passes the URL, type
     * and file path to the install callback when one is set.
     */
    @SuppressWarnings("unused")
    private void install(DownloadInfo info) {
        if (info != null && info.isInstall()) {
            info.setStatus(7);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    7, 0, info.getUrl()));
            if (mInstallCallback != null) {
                mInstallCallback.install(info.getUrl(), info.getType(), info.getFilePath());
            }
        }
    }

    /**
     * Empty or null names are ignored. The boolean from File.delete is not checked, so a file that
     * is missing or locked causes no error.
     */
    private void deleteTempFile(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            File tempFile = new File(filename);
            tempFile.delete();
        }
    }

    /**
     * Rebuilds the task map from the database. Records saved in status 0 to 3 had no live request
     * after a reload, so they become stopped (status 5) and hidden. If the total is known and the
     * partial file exists, current bytes are taken from its length. mInitDB is set in both
     * branches, so an empty or null query still counts as loaded.
     */
    private void readAllTask() {
        if (mDownloadTasks == null) {
            mDownloadTasks = Collections.synchronizedMap(new HashMap<String, DownloadItem>());
        }
        mDownloadTasks.clear();
        List<DownloadInfo> infos = mDownloadDB.queryAll();
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (info != null) {
                    DownloadItem item = new DownloadItem();
                    item.mDownloadInfo = info;
                    int status = info.getStatus();
                    boolean find = false;
                    // Statuses 0, 1, 2 and 3 are the waiting and in-flight states used by
                    // isTaskWaiting and getCurrRunningTaskSize.
                    switch (status) {
                        case 3:
                        case 2:
                        case 1:
                        case 0:
                            find = true;
                            break;

                        default:
                            break;
                    }
                    if (find) {
                        // Example: a record with total 10,000,000 and a 3,200,000-byte partial
                        // file is restored with current bytes 3,200,000.
                        if ((info.getTotleBytes() > 0) && !TextUtils.isEmpty(info.mFilePath)) {
                            File file = new File(info.mFilePath);
                            if (file.exists()) {
                                info.setCurrentBytes(file.length());
                            }
                        }
                        // Status 5 lets the connectivity handling and resume paths treat the
                        // restored task like one the user stopped.
                        info.setStatus(5);
                        info.setVisibility(false);
                        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                                5, 0, info.getUrl()));
                    }

                    if (Logging.isDebugLogging()) {
                        Logging.i(TAG, "readAllTask " + info.getDbId());
                    }
                    mDownloadTasks.put(info.getUrl(), item);
                }

            }

            // Set after the map is filled, so initFromCache, which runs next, sees the complete
            // map.
            mInitDB = true;
        } else {
            mInitDB = true;
        }
    }

    /**
     * 下载错误时的回调通知
     * 
     * @see com.iflytek.http.listener.OnHttpDownloadListener#onError(int,
     *      java.lang.String,
     *      com.iflytek.http.interfaces.HttpDownload)
     */
    @Override
    public void onError(int errorCode, String errorDetail, HttpDownload download) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "onError errorCode : " + errorCode);
        }
        // A callback code of 0 becomes -1, so an error never carries 0, the value checkSdAndNet
        // and checkDownloadTask use for "no problem".
        if (errorCode == 0) {
            errorCode = -1;
        }
        // The callback only repacks its values into an ErrorInfo and posts it. downloadError then
        // runs on mDownloadHandler, so the task map is changed in queue order.
        if (mDownloadHandler != null && download != null) {
            ErrorInfo info = new ErrorInfo();
            info.mId = download.getId();
            info.mType = download.getType();
            info.mErrorCode = errorCode;
            info.mErrorDetail = errorDetail;
            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_ERROR, info));
        }

    }

    /**
     * 下载完成时的回调通知
     * 
     * @see com.iflytek.http.listener.OnHttpDownloadListener#onFinish(java.lang.String,
     *      com.iflytek.http.interfaces.HttpDownload)
     */
    @Override
    public void onFinish(String filename, HttpDownload download) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "onFinish filename : " + filename);
        }
        if (mDownloadHandler != null && download != null) {
            // The DownloadInfo only carries values here. Its dbId field holds the request id, and
            // execute passes it to downloadFinish to look up mHttpUrlMaps.
            DownloadInfo info = new DownloadInfo();
            info.setDbId(download.getId());
            info.mFilePath = filename;
            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_FINISH, info));
        }
    }

    /**
     * 下载进度的回调通知
     * 
     * @see com.iflytek.http.listener.OnHttpDownloadListener#onProgress(long,
     *      int, com.iflytek.http.interfaces.HttpDownload)
     */
    @Override
    public void onProgress(long currentBytes, int percent, HttpDownload download) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "onProgress percent : " + percent + " currentBytes : " + currentBytes
                    + Thread.currentThread().toString());
        }
        if (mDownloadHandler != null && download != null) {
            DownloadInfo info = new DownloadInfo();
            info.setDbId(download.getId());
            info.mCurrentBytes = currentBytes;
            // The percent is carried in arg1, and the request id is carried in dbId as in
            // onFinish.
            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, percent,
                    download.getType(), info));
        }
    }

    /**
     * 下载开始的回调通知
     * 
     * @see com.iflytek.http.listener.OnHttpDownloadListener#onStart(long,
     *      java.lang.String, java.lang.String, java.lang.String,
     *      com.iflytek.http.interfaces.HttpDownload)
     */
    @Override
    public void onStart(long length, String mimeType, String newPath, String eTag, HttpDownload download) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "onStart length : " + length + " mimeType : " + mimeType + " newPath : " + newPath + " eTag : "
                    + eTag);
        }
        // Length, MIME type, new path and ETag are copied into a carrier DownloadInfo for
        // downloadStart, with the request id carried in dbId.
        if (mDownloadHandler != null && download != null) {
            DownloadInfo info = new DownloadInfo();
            info.setDbId(download.getId());
            info.mTotalBytes = length;
            info.mMimeType = mimeType;
            info.mFilePath = newPath;
            info.mETag = eTag;
            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_DOWNLOAD_START, info));
        }
    }

    private void notifyDownloadStart(int type, String url) {
    }

    private void notifyDownloadFinish(int type, String url) {
    }

    private void notifyDownloadError(int type, String url, int errorCode, String detail) {
    }

    /**
     * A task is waiting when its record is in status 0. Such items are created by startDownload
     * without a request object.
     */
    private boolean isTaskWaiting(String url) {
        boolean z = false;
        if (mDownloadTasks != null && mDownloadTasks.size() != 0) {
            DownloadItem item = getDownloadItemByUrl(url);
            if (item != null && item.mDownloadInfo != null) {
                int status = item.mDownloadInfo.getStatus();
                if (status == 0) {
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * A task counts as running only if it has a request object and is in status 1, 2 or 3. A
     * record loaded from the database has no request, so it never counts.
     */
    private boolean isTaskRunning(String url) {
        boolean z = false;
        if (mDownloadTasks != null && mDownloadTasks.size() != 0) {

            DownloadItem item = getDownloadItemByUrl(url);
            // getCurrRunningTaskSize does not require the request object. A task can therefore
            // occupy a slot and still not be reported as running here.
            if (item != null && item.mDownloadTask != null && item.mDownloadInfo != null) {
                int status = item.mDownloadInfo.getStatus();
                if (status == 1 || status == 2 || status == 3) {
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * Counts records in status 1, 2 or 3 across all types. Items set to status 1 whose request was
     * never started because of the network flags are counted too.
     */
    private int getCurrRunningTaskSize() {
        int count = 0;
        for (DownloadItem item : mDownloadTasks.values()) {
            DownloadInfo info = item.mDownloadInfo;
            if (info != null) {
                int status = info.getStatus();
                if (status == 3 || status == 1 || status == 2) {
                    count++;
                }
            }
        }

        return count;

    }

    /**
     * Same count as getCurrRunningTaskSize, but only for records whose type equals the given type.
     */
    private int getCurrRunningTaskSizeForType(int type) {
        int count = 0;
        for (DownloadItem item : mDownloadTasks.values()) {
            DownloadInfo info = item.mDownloadInfo;
            if (info != null) {
                int status = info.getStatus();
                int downloadType = info.getType();
                if (downloadType == type) {
                    if (status == 3 || status == 1 || status == 2) {
                        count++;
                    }
                }

            }
        }

        return count;

    }

    /**
     * Zero or negative values fall back to 20, so the total cap is always positive.
     */
    public int getMaxTotalTaskNumber() {
        return mMaxTotalNumber > 0 ? mMaxTotalNumber : DEFAULT_MAX_TASK_NUMBER;
    }

    public void setMaxTotalTaskNumber(int number) {
        if (number > 0) {
            this.mMaxTotalNumber = number;
        } else {
            mMaxTotalNumber = DEFAULT_MAX_TASK_NUMBER;
        }
    }

    /**
     * The per-type cap falls back to 20 when no map exists or the stored value is zero or
     * negative.
     */
    public int getMaxTaskNumber(int type) {
        int maxNumber = DEFAULT_MAX_TASK_NUMBER;
        if (mTaskMaxNumber == null) {
            return maxNumber;
        }
        // SparseIntArray.get returns 0 for a missing key. Example: an unset type, or
        // setMaxTaskNumber(2, 0), gives 20.
        maxNumber = mTaskMaxNumber.get(type);
        if (maxNumber <= 0) {
            maxNumber = DEFAULT_MAX_TASK_NUMBER;
        }
        return maxNumber;
    }

    /**
     * Any value is stored as given. Zero or negative values are only replaced by the default when
     * getMaxTaskNumber reads them.
     */
    public void setMaxTaskNumber(int type, int number) {
        if (mTaskMaxNumber == null) {
            mTaskMaxNumber = new SparseIntArray();
        }
        mTaskMaxNumber.put(type, number);
    }

    /**
     * Reads the database directly on the caller's thread, not through the in-memory map or the
     * handler queue.
     */
    public List<DownloadInfo> queryAll() {
        List<DownloadInfo> infos = mDownloadDB.queryAll();
        return infos;
    }

    /**
     * Database query by type on the caller's thread, like queryAll.
     */
    public List<DownloadInfo> query(int type) {
        List<DownloadInfo> infos = mDownloadDB.queryByType(type);
        return infos;
    }

    /**
     * Database lookup by URL on the caller's thread. checkDownloadDB uses it.
     */
    public DownloadInfo query(String url) {
        DownloadInfo download = mDownloadDB.queryByUrl(url);
        return download;
    }

    /**
     * Returns the first problem found: an SD card or network code first, then the state of the
     * in-memory task for the URL, or 0 when both pass.
     */
    public int checkDownload(Context context, String url) {
        int result = checkSdAndNet(context);
        if (result == 0) {
            result = checkDownloadTask(url);

        }

        return result;
    }

    /**
     * 检查SD卡和网络状态
     * 
     * @param context
     * @return
     */
    public int checkSdAndNet(Context context) {
        // The SD card is checked before the network, so when both fail the result is 801801.
        // handleOnAdded does not store a snapshot whose error code is 801801 or 900.
        if (!SdCardUtils.checkSDCardStatus()) {
            return 801801;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return 900;
        }
        return 0;

    }

    /**
     * Maps the saved record's state to a code. 0 means no record. 901 means waiting, started or in
     * progress. For status 4, 907 means the file exists with exactly the total length and 908
     * means it is missing or a different size. Any other case gives 902.
     */
    public int checkDownloadDB(String url) {
        DownloadInfo download = query(url);
        int i;
        if (download != null) {
            switch (download.getStatus()) {
                case 0:
                case 1:
                case 3:
                    i = 901;
                    break;
                case 4:
                    if (!TextUtils.isEmpty(download.getFilePath())) {
                        File file = new File(download.getFilePath());
                        // Example: a total of 1,048,576 bytes with a file of that size gives 907,
                        // and a 524,288-byte file gives 908.
                        if (file.exists() && file.length() == download.getTotleBytes()) {
                            i = 907;
                        } else {
                            i = 908;
                        }
                    } else {
                        i = 902;
                    }
                    break;
                default:
                    i = 902;
                    break;
            }

        } else {
            i = 0;
        }
        return i;
    }

    /**
     * Same mapping as checkDownloadDB, applied to a record already in hand, with the install
     * statuses 7 and 8 handled like finished. Status 2 falls to the default and gives 902.
     */
    private int checkDownloadTask(DownloadInfo download) {
        int i;
        if (download != null) {
            switch (download.getStatus()) {
                case 0:
                case 1:
                case 3:
                    i = 901;
                    break;
                case 4:
                // The file check decides between 907, where the file is complete on disk, and 908,
                // where startingDownload restarts the task.
                case 7:
                case 8:
                    if (!TextUtils.isEmpty(download.getFilePath())) {
                        File file = new File(download.getFilePath());
                        if (file.exists() && file.length() == download.getTotleBytes()) {
                            i = 907;
                        } else {
                            i = 908;
                        }
                    } else {
                        i = 902;
                    }
                    break;
                default:
                    i = 902;
                    break;
            }

        } else {
            i = 0;
        }
        return i;
    }

    /**
     * Returns 0 when the task map is empty or has no item for the URL, so an unknown URL counts as
     * a new download.
     */
    private int checkDownloadTask(String url) {
        int i = 0;
        if (mDownloadTasks != null && mDownloadTasks.size() != 0) {
            DownloadItem item = getDownloadItemByUrl(url);
            if (item != null) {
                DownloadInfo download = item.mDownloadInfo;
                i = checkDownloadTask(download);
            }
        }

        return i;
    }

    /**
     * Finds the item by scanning records and comparing their URLs, not by a direct map lookup, and
     * returns the first match or null.
     */
    private DownloadItem getDownloadItemByUrl(String url) {
        DownloadItem item = null;
        if (mDownloadTasks != null) {
            for (DownloadItem downloadItem : mDownloadTasks.values()) {
                if (downloadItem != null) {
                    DownloadInfo download = downloadItem.mDownloadInfo;
                    // The URL stored in the record is the same value used as the map key, so the
                    // scan and a key lookup find the same item.
                    if (download != null && download.getUrl().equals(url)) {
                        item = downloadItem;
                        break;
                    }
                }
            }
        } else {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadByUrl mDownloadTasks == null");
            }
        }
        return item;
    }

    /**
     * Pairs a record with its HTTP request. The request is null for waiting items and for items
     * loaded from the database.
     */
    static class DownloadItem {
        // 下载任务
        HttpDownload mDownloadTask;

        // 下载任务信息
        DownloadInfo mDownloadInfo;
    }

    /**
     * Carries error callback values onto mDownloadHandler.
     */
    static class ErrorInfo {
        // 下载类型
        int mType;

        // 下载错误码
        int mErrorCode;

        // 错误描述
        String mErrorDetail;

        // 下载任务Id
        long mId;
    }

    /**
     * Carries a URL and its listener onto the main thread for handleBindObserver.
     */
    class UrlToObserver {
        String url;

        OnDownloadTaskListener listener;

        public UrlToObserver(String url, OnDownloadTaskListener listener) {
            this.url = url;
            this.listener = listener;
        }

    }

    /**
     * Callback contract for progress and install results, keyed by type and URL.
     */
    public static interface DownloadOpLogListener {
        public void collectDownloadProcess(int type, int percent, String url);

        public void collectInstallFinish(int type, String url, int resultCode);
    }

    /**
     * Runs the manager's operations from its message queue. It holds the manager only weakly, so
     * queued messages do not keep the manager reachable, and messages that arrive after it is
     * collected are dropped.
     */
    static class DownloadHandler extends AsyncHandler {

        WeakReference<DownloadManagerImpl> mManager;

        public DownloadHandler(DownloadManagerImpl service) {
            super(ThreadInfo.INVALID_THREAD_ID, 0);
            mManager = new WeakReference<DownloadManagerImpl>(service);
        }

        /**
         * Every change to the task map and database that a public call requests runs from here.
         * obj is a DownloadInfo, an ErrorInfo, a URL string, a boxed Integer type, a boxed Boolean
         * or a Context, depending on the message.
         */
        @Override
        public void execute(Message msg) {
            DownloadManagerImpl downloadManager = mManager.get();
            if (downloadManager != null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "handleMessage " + msg.what);
                }
                switch (msg.what) {
                    case MSG_DOWNLOAD_START:
                        DownloadInfo info = (DownloadInfo) msg.obj;
                        if (info != null) {
                            downloadManager.downloadStart(info.mTotalBytes, info.mMimeType, info.mFilePath, info.mETag,
                                    info.getDbId());
                        }
                        break;

                    // onError always attaches an ErrorInfo, so this case reads it without a null
                    // check.
                    case MSG_DOWNLOAD_ERROR:
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                        downloadManager.downloadError(errorInfo.mErrorCode, errorInfo.mErrorDetail, errorInfo.mId);
                        break;
                    case MSG_DOWNLOAD_FINISH:
                        info = (DownloadInfo) msg.obj;
                        if (info != null) {
                            downloadManager.downloadFinish(info.mFilePath, info.getDbId());
                        }
                        break;
                    case MSG_DOWNLOAD_PROGRESS:
                        info = (DownloadInfo) msg.obj;
                        if (info != null) {
                            downloadManager.downloadProgress(info.mCurrentBytes, msg.arg1, info.getDbId());
                        }
                        break;

                    case MSG_ADD_TASK:
                        info = (DownloadInfo) msg.obj;
                        downloadManager.startingDownload(info);
                        break;
                    case MSG_REMOVE_BY_URL_TASK:
                        String url = (String) msg.obj;
                        downloadManager.deleteDownload(url);
                        break;
                    case MSG_REMOVE_BY_TYPE_TASK:
                        // removeByType posts the int boxed as an Integer, which is unboxed here to
                        // choose deleteDownload(int).
                        Integer type = (Integer) msg.obj;
                        downloadManager.deleteDownload(type.intValue());
                        break;
                    case MSG_REMOVE_ALL_TASK:
                        downloadManager.deleteAllDownload();
                        break;
                    case MSG_INIT_OBSERVERINFOS:
                        downloadManager.initObserverInfos();
                        break;
                    case MSG_CHANGE_ALL_VISIBILITY:
                        downloadManager.handleChangeAllVisibility((Boolean) msg.obj);
                        break;
                    case MSG_CHANGE_VISIBILITY:
                        info = (DownloadInfo) msg.obj;
                        downloadManager.handleChangeVisibility(info.getUrl(), info.isVisibility());
                        break;
                    case MSG_RESTART_TASK:
                        downloadManager.handleRestart((String) msg.obj, true);
                        break;
                    case MSG_RESTART_ALL_TASK:
                        downloadManager.restartAllDownload();
                        break;
                    case MSG_RESUME_TASK:
                        downloadManager.handleResume((String) msg.obj);
                        break;
                    case MSG_RESUME_ALL_TASK:
                        downloadManager.handleResumeAll();
                        break;
                    case MSG_STOP_TASK:
                        downloadManager.handleStop((String) msg.obj);
                        break;
                    case MSG_STOP_ALL_TASK:
                        downloadManager.handleStopAll();
                        break;
                    case MSG_DOWNLOAD_NETCHANGE:
                        downloadManager.handleNetChange((Context) msg.obj);
                        break;
                    case MSG_DOWNLOAD_ERRORRECVER:
                        downloadManager.handleErrorRange((Context) msg.obj);
                        break;
                    default:
                        break;
                }
            }

        }

    }

    /**
     * The callback is held until replaced and is used by install.
     */
    @Override
    public void setInstallCallback(DownloadInstallCallback callback) {
        mInstallCallback = callback;
    }

    /**
     * Runs on the caller's thread, not through mDownloadHandler. It finds the item by direct key
     * lookup, marks status 8 with the install result and reports it with the path. A record
     * flagged for database deletion is then removed from memory and the database.
     */
    @Override
    public void onInstallFinish(int type, String url, String path, int resultcode) {
        DownloadItem item = mDownloadTasks.get(url);
        if (item != null) {
            DownloadInfo info = item.mDownloadInfo;
            info.setStatus(8);
            info.setErrorCode(resultcode);
            DownloadObserverInfo observerInfo = new DownloadObserverInfo();
            observerInfo.setFilePath(path);
            observerInfo.setErrorCode(resultcode);
            observerInfo.setUrl(url);
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED,
                    8, resultcode, observerInfo));
            // Only the record is deleted here. The installed file is not touched.
            if (info.isDeleteDB()) {
                mDownloadTasks.remove(url);
                mDownloadDB.delete(info.getUrl());
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_REMOVED, info.getType(), 0,
                        info.getUrl()));
            }
        }

    }

    /**
     * Runs on the main thread through MSG_MAIN_BIND_OBSERVER, so mObservers is only changed there.
     * The first listener bound to a URL is kept, and a later one for the same URL is ignored until
     * the URL is unbound.
     */
    public void handleBindObserver(UrlToObserver urlToObserver) {
        if (mObservers == null) {
            mObservers = new HashMap<String, OnDownloadTaskListener>();
        }
        OnDownloadTaskListener observers = mObservers.get(urlToObserver.url);
        // Only a missing entry is filled, so binding never replaces an existing listener.
        if (observers == null) {
            mObservers.put(urlToObserver.url, urlToObserver.listener);
        }
    }

    /**
     * Unbinding a URL that has no listener has no effect.
     */
    public void handleunBindObserver(String url) {
        if (mObservers != null) {
            int size = mObservers.size();
            if (size != 0) {
                mObservers.remove(url);
            }
        }
    }

    /**
     * Decides what adding a URL means from the SD card, the network and any existing task. The
     * outcome code is written into the new record, and the record is always announced to the main
     * thread, even when nothing was started.
     */
    public void startingDownload(DownloadInfo info) {

        String url = info.getUrl();
        int ret = checkSdAndNet(mContext);
        DownloadInfo existDownInfo = null;
        if (ret == 0) {
            existDownInfo = getDownloadInfo(url);
            ret = checkDownloadTask(existDownInfo);
        }
        info.setErrorCode(ret);
        // 0 means a new URL and gets a fresh insert. 901 means already waiting or running, so only
        // flag and extra are copied onto the existing record. 902 covers other states such as
        // stopped or errored and resumes them. 908 copies the attributes and then restarts.
        switch (ret) {
            case 0:
                insertDownload(info);
                break;
            case 901:
                copyAttrFromBeStartToExist(info, existDownInfo);
                break;
            case 902:
                handleResume(url);
                break;
            // 907 means a finished file is already complete on disk, and a new record is inserted
            // for the URL.
            case 907:
                insertDownload(info);
                break;
            case 908:
                copyAttrFromBeStartToExist(info, existDownInfo);
                handleRestart(url,true);
                break;
            // SD card and network codes (801801, 900) fall here. Nothing starts, and handleOnAdded
            // will not store the announced snapshot.
            default:
                break;
        }
        // The snapshot is built from the request, not from any existing record, so listeners see
        // the caller's title, extra and flags.
        sendToUIThread(info);
    }

    /**
     * Cancels the URL's request and reports status 6 with code 907, leaving the item in the map.
     */
    private void handleFinish(String url) {
        Log.i(TAG, "handleFinish");
        DownloadItem item = getDownloadItemByUrl(url);
        if (item.mDownloadTask != null) {
            item.mDownloadTask.cancel();
        }
        int result = 907;
        DownloadInfo info = item.mDownloadInfo;
        info.setStatus(6);
        info.setErrorCode(result);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_STATUSCHANGED, 6,
                result, info.getUrl()));

    }

    /**
     * Only the attribute flags and the extra bundle move to the existing record. Its progress,
     * path and status stay as they are.
     */
    private void copyAttrFromBeStartToExist(DownloadInfo beStart, DownloadInfo exist) {
        if (beStart != null && exist != null) {
            exist.setFlag(beStart.getFlag());
            exist.setExtra(beStart.getExtra());
        }
    }

    /**
     * Builds the snapshot for MSG_MAIN_DOWNLOAD_ADDED from the record's descriptive fields and its
     * outcome code. No status is set here.
     */
    private void sendToUIThread(DownloadInfo info) {
        DownloadObserverInfo observerInfo = new DownloadObserverInfo();
        observerInfo.setTitle(info.getTitle());
        observerInfo.setDesc(info.getDesc());
        observerInfo.setType(info.getType());
        observerInfo.setUrl(info.getUrl());
        observerInfo.setExtra(info.getExtra());
        observerInfo.setSpecifiedPath(info.getSpecifiedPath());
        observerInfo.setVisibility(info.isVisibility());
        observerInfo.setRange(info.isRange());
        observerInfo.setNetType(info.getSupportNetType());
        observerInfo.setErrorCode(info.getErrorCode());
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_DOWNLOAD_ADDED, observerInfo));
    }

    /**
     * Returns the snapshot objects themselves, not copies, so their fields keep changing as the
     * main thread applies updates. Returns null when there are none.
     */
    public ArrayList<DownloadObserverInfo> getAllDownloadInfos() {
        ArrayList<DownloadObserverInfo> infos = null;
        if (mObserverInfos == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getAllDownloadInfos mDownloadTasks == null ");
            }
        } else {
            for (DownloadObserverInfo item : mObserverInfos.values()) {
                if (item != null) {
                    if (infos == null) {
                        infos = new ArrayList<DownloadObserverInfo>();
                    }
                    infos.add(item);
                }
            }
        }
        return infos;
    }



    /**
     * Filters the live snapshots by type and returns null when none match.
     */
    public ArrayList<DownloadObserverInfo> getDownloadObserverInfo(final int type) {
        ArrayList<DownloadObserverInfo> infos = null;
        if (mObserverInfos == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfo mObserverInfos == null " + type);
            }
        } else {

            for (DownloadObserverInfo info : mObserverInfos.values()) {
                if (info != null) {

                    if (info.getType() == type) {
                        if (infos == null) {
                            infos = new ArrayList<DownloadObserverInfo>();
                        }
                        infos.add(info);
                    }

                }
            }
        }
        return infos;
    }

    /**
     * Collects records of the given type from the task map. Items whose record is null are added
     * as null entries, and deleteDownload(int) skips them.
     */
    public ArrayList<DownloadInfo> getDownloadInfo(int type) {
        ArrayList<DownloadInfo> infos = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfo mDownloadTasks == null " + type);
            }
        } else {

            for (DownloadItem item : mDownloadTasks.values()) {
                if (item != null) {
                    DownloadInfo info = item.mDownloadInfo;
                    // The null test comes first, so getType() is never called on a missing record.
                    if ((info == null) || (info.getType() == type)) {
                        if (infos == null) {
                            infos = new ArrayList<DownloadInfo>();
                        }
                        infos.add(info);
                    }
                }
            }
        }

        return infos;
    }

    /**
     * Direct lookup in the snapshot map. Returns null when the map has not been built yet or the
     * URL is unknown.
     */
    public DownloadObserverInfo getDownloadObserverInfo(String url) {
        DownloadObserverInfo info = null;
        if (mObserverInfos == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo mObserverInfos == null " + url);
            }
        } else {
            info = mObserverInfos.get(url);

        }

        return info;
    }

    /**
     * Wraps getDownloadItemByUrl and returns only the record, or null when there is no item.
     */
    private DownloadInfo getDownloadInfo(String url) {
        DownloadInfo info = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfo mDownloadTasks == null ");
            }
        } else {
            DownloadItem item = getDownloadItemByUrl(url);
            if (item != null) {
                info = item.mDownloadInfo;
            }
        }
        return info;
    }

    /**
     * Same Wi-Fi automatic-download filter as getDownloadInfosInWIFI, and also returns null when
     * nothing matches.
     */
    public ArrayList<DownloadInfo> getDownloadInfosSupportWifi() {
        ArrayList<DownloadInfo> infos = null;
        if (mDownloadTasks == null) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadInfosByNetmDownloadTasks == null ");
            }
        } else {

            for (DownloadItem downloadItem : mDownloadTasks.values()) {
                if (downloadItem != null) {
                    DownloadInfo download = downloadItem.mDownloadInfo;
                    if (download != null) {
                        if (DownloadFlag.isAutoDownloadInWifi(download.getSupportNetType())) {
                            if (infos == null) {
                                infos = new ArrayList<DownloadInfo>();
                            }
                            infos.add(download);
                        }
                    }
                }
            }
        }

        return infos;
    }

    /**
     * Called both from the handler and from AsyncExecutor tasks in the observer-info getters.
     * Holding the lock and checking the two flags makes loading happen once, whichever caller is
     * first.
     */
    private synchronized void initObserverInfos() {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "initObserverInfos");
        }
        initFromDB();
        initFromCache();
    }

    /**
     * Builds mObserverInfos from the task map once and then sets mInitCache. It is called only
     * from the synchronized initObserverInfos, so the flag is always read and written under that
     * lock.
     */
    private void initFromCache() {
        if (!mInitCache) {
            if (mDownloadTasks != null) {

                // A new map replaces any existing one, so after this point the snapshots come from
                // the loaded records.
                mObserverInfos = new HashMap<String, DownloadObserverInfo>();
                for (DownloadItem item : mDownloadTasks.values()) {
                    if (item != null && item.mDownloadInfo != null) {
                        mObserverInfos.put(item.mDownloadInfo.getUrl(), getObserverInfo(item.mDownloadInfo));
                    }
                }

                mInitCache = true;
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.d(TAG, "getAllDownloadInfos mDownloadTasks == null ");
                }
            }
        }
    }

    private DownloadObserverInfo getObserverInfo(DownloadInfo info) {
        return info != null ? new DownloadObserverInfo(info) : null;
    }

    /**
     * readAllTask runs only until mInitDB is set, so repeated calls do not reload the database
     * over the live task map.
     */
    private void initFromDB() {
        if (!mInitDB) {
            readAllTask();
        }
    }

    /**
     * Binding is posted to the main thread so that mObservers is read and written only there.
     */
    @Override
    public void addOnDownloadTaskListener(String url, OnDownloadTaskListener obsever) {
        UrlToObserver urlToObserver = new UrlToObserver(url, obsever);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_BIND_OBSERVER, 0, 0, urlToObserver));

    }

    /**
     * Unbinding is also posted to the main thread, so it takes effect after any bind queued before
     * it.
     */
    @Override
    public void removeOnDownloadTaskListener(String url) {

        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_MAIN_UNBIND_OBSERVER, 0, 0, url));

    }

    /**
     * A null URL is ignored without a callback. Any other request is turned into a record and
     * queued, and startingDownload decides on the handler whether to insert, resume or restart it.
     */
    @Override
    public void startDownload(int type, String title, String desc, String url, String file, Bundle extra, int attrFlag) {
        if (url != null) {
            DownloadInfo info = initDownloadInfo(title, url, desc, file, type, extra, attrFlag);
            mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_ADD_TASK, info));
        }
    }

    /**
     * A throwaway DownloadInfo carries the URL and flag to handleChangeVisibility.
     */
    @Override
    public void changeVisibility(String url, boolean visibility) {
        DownloadInfo obj = new DownloadInfo();
        obj.setUrl(url);
        obj.setVisibility(visibility);
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_CHANGE_VISIBILITY, obj));
    }

    /**
     * The boolean is boxed into the message and cast back to Boolean in execute.
     */
    @Override
    public void changeAllVisibility(boolean visibility) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_CHANGE_ALL_VISIBILITY, visibility));
    }

    @Override
    public void resume(String url) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_RESUME_TASK, url));
    }

    @Override
    public void resumeAll() {
        mDownloadHandler.sendEmptyMessage(MSG_RESUME_ALL_TASK);
    }

    @Override
    public void restart(String url) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_RESTART_TASK, url));
    }

    @Override
    public void restartAll() {
        mDownloadHandler.sendEmptyMessage(MSG_RESTART_ALL_TASK);
    }

    @Override
    public void stop(String url) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_STOP_TASK, url));
    }

    @Override
    public void stopAll() {
        mDownloadHandler.sendEmptyMessage(MSG_STOP_ALL_TASK);
    }

    @Override
    public void removeByUrl(String url) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_REMOVE_BY_URL_TASK, url));
    }

    @Override
    public void removeByType(int type) {
        mDownloadHandler.sendMessage(mDownloadHandler.obtainMessage(MSG_REMOVE_BY_TYPE_TASK, type));
    }

    @Override
    public void removeAll() {
        mDownloadHandler.sendEmptyMessage(MSG_REMOVE_ALL_TASK);
    }

    /**
     * Loads stored tasks if needed and reads all snapshots on an AsyncExecutor thread. The caller
     * blocks until the result arrives or the wait runs out.
     */
    @Override
    public List<DownloadObserverInfo> getAllObserverInfos() {
        Callable<ArrayList<DownloadObserverInfo>> callable = new Callable<ArrayList<DownloadObserverInfo>>() {
            @Override
            public ArrayList<DownloadObserverInfo> call() throws Exception {
                initObserverInfos();
                return getAllDownloadInfos();
            }
        };
        FutureTask<ArrayList<DownloadObserverInfo>> task = new FutureTask<ArrayList<DownloadObserverInfo>>(callable);
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "getAllDownload time" + System.currentTimeMillis());
        }
        // The work runs on another thread so that initObserverInfos can wait for its lock without
        // holding up mDownloadHandler.
        AsyncExecutor.execute(task);
        List<DownloadObserverInfo> result = null;

        try {
            // Waits up to DEFAULT_WAIT_TIME (5) seconds. On timeout, interruption or failure the
            // result stays null, so callers see null both for "none" and for "not ready".
            result = task.get(DEFAULT_WAIT_TIME, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getAllDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getAllDownloadObserverInfo ExecutionException", e);
            }
        } catch (TimeoutException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getAllDownloadObserverInfo ExecutionException", e);
            }
        }
        return result;

    }
    
    
    /**
     * Same blocking pattern as getAllObserverInfos, filtered by type. It returns null on timeout,
     * on failure or when no snapshot matches.
     */
    @Override
    public List<DownloadObserverInfo> getObserverInfoByType(final int type) {
        Callable<ArrayList<DownloadObserverInfo>> callable = new Callable<ArrayList<DownloadObserverInfo>>() {
            @Override
            public ArrayList<DownloadObserverInfo> call() throws Exception {
                initObserverInfos();
                return getDownloadObserverInfo(type);
            }
        };
        FutureTask<ArrayList<DownloadObserverInfo>> task = new FutureTask<ArrayList<DownloadObserverInfo>>(callable);

        AsyncExecutor.execute(task);
        List<DownloadObserverInfo> result = null;

        try {
            result = task.get(DEFAULT_WAIT_TIME, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        } catch (TimeoutException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        }
        return result;
    }
    

    /**
     * Same blocking pattern for a single URL. It returns null on timeout, on failure or when the
     * URL has no snapshot.
     */
    @Override
    public DownloadObserverInfo getObserverInfoByUrl(final String url) {
        Callable<DownloadObserverInfo> callable = new Callable<DownloadObserverInfo>() {
            @Override
            public DownloadObserverInfo call() throws Exception {
                initObserverInfos();
                return getDownloadObserverInfo(url);
            }
        };
        FutureTask<DownloadObserverInfo> task = new FutureTask<DownloadObserverInfo>(callable);

        AsyncExecutor.execute(task);
        DownloadObserverInfo result = null;

        try {
            result = task.get(DEFAULT_WAIT_TIME, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        } catch (TimeoutException e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        }
        return result;
    }

    /**
     * The file argument becomes the specified path, not the file path. The final path is set later
     * by downloadStart from the server's answer. The retry count starts at 3, the same value
     * handleRestart restores.
     */
    private DownloadInfo initDownloadInfo(String title, String url, String desc, String file, int type, Bundle extra,
            int attrFlag) {
        DownloadInfo downloadInfo = new DownloadInfo();

        downloadInfo.setUrl(url);
        downloadInfo.setSpecifiedPath(file);
        downloadInfo.setDesc(desc);
        downloadInfo.setType(type);
        downloadInfo.setTitle(title);
        downloadInfo.setRetryCnt(3);
        downloadInfo.setExtra(extra);
        downloadInfo.setFlag(attrFlag);
        return downloadInfo;
    }

}
