/*
 * Wraps a DownloadManager around a single download request and drives an optional IDownloadDisplay
 * from that task's notifications. A download call splits the combined flag into UI bits, kept
 * here, and task attribute bits, sent to the manager. It stores the request, then either shows a
 * confirmation dialog or starts the task; confirming reruns the same start path. When a display is
 * set, a listener is registered for the request URL and its callbacks are posted to a main-looper
 * handler, which filters them against the current request before updating the display. The
 * remaining control and query methods forward to the manager and do nothing, or return null, when
 * no manager is set.
 */
package com.iflytek.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.base.R;
import com.iflytek.download.impl.DownloadFlag;
import com.iflytek.download.impl.DownloadStatus;
import com.iflytek.download.interfaces.DownloadHelper;
import com.iflytek.download.interfaces.DownloadManager;
import com.iflytek.download.interfaces.IDownloadDisplay;
import com.iflytek.download.interfaces.OnDownloadTaskListener;
import com.iflytek.util.display.DialogUtils;
import com.iflytek.util.log.Logging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 下载帮助类的默认实现(或单纯一次下载)
 * 
 */
public class DownloadHelperImpl implements DownloadHelper
{
    private static final String TAG = "DownloadHelper";

    /**
     * Message codes posted by mDownloadTaskObserver and dispatched in DisplayHandler; MSG_REMOVE
     * is posted but has no case there, so it has no effect.
     */
    private static final int MSG_ADD = 1;

    private static final int MSG_REMOVE = 2;

    private static final int MSG_STATUS_CHANGE = 3;

    private static final int MSG_PROGRESS = 4;

    /**
     * May be null; download then only logs, and the forwarding methods below do nothing or return
     * null.
     */
    private DownloadManager mDownloadManager;

    private Context mContext;

    /**
     * Set by setDownloadDisplay and cleared by hideDownload; every UI handler checks it for null,
     * so notifications that arrive after hiding update nothing.
     */
    private IDownloadDisplay mDownloadDisplay;

    /**
     * The one request this helper tracks; each download call replaces it, onCancel clears it, and
     * handleOnAdd may null its URL to stop further matching.
     */
    private Request mRequest;

    /**
     * Holds only the bits above the low 16 of the combined flag; read by the DownloadFlag
     * predicates and by isSupportInstall.
     */
    private int mUIFlag;

    /**
     * 是否移动到后台
     */
    private boolean mIsHide;

    /**
     * 是否显示确认
     */
    private boolean mIsShowInfo;

    public DownloadHelperImpl(Context context, DownloadManager downloadManager)
    {
        this.mContext = context;

        this.mDownloadManager = downloadManager;
    }

    /**
     * 开始一次下载
     * 
     * @param title 任务标题
     * @param type 任务的类型
     * @param desc 任务的描述
     * @param url Url地址
     * @param filePath 本地路径
     * @param uiFlag 下载标志
     */
    @Override
    public void download(int type, String title, String desc, String url,
            String filePath, int uiFlag)
    {
        // 未指定显示方式时使用默认标志
        if ((uiFlag & 0x60) == 0)
        {
            uiFlag |= 0x40;
        }

        // The combined value goes unsplit to the public overload with a null Bundle, which repeats
        // the 0x60 check and then splits it.
        download(type, title, desc, url, filePath, null, uiFlag);
    }

    @Override
    public void setDownloadDisplay(IDownloadDisplay downloadDisplay)
    {
        // The previous display is told to dismiss before it is replaced.
        dismissDownloadDisplay();

        this.mDownloadDisplay = downloadDisplay;
        if (mDownloadDisplay != null)
        {
            // The handler is created only for a non-null display, and notifications are dropped
            // while mUIHandler is null, so this must run before download for the display to
            // receive updates.
            mUIHandler = new DisplayHandler(this);
        }
    }

    private void dismissDownloadDisplay()
    {
        if (mDownloadDisplay != null)
        {
            mDownloadDisplay.dismiss();
        }
    }

    /**
     * 开始一次带附加数据的下载
     * 
     * @param type
     * @param title
     * @param desc
     * @param url
     * @param filePath
     * @param extra
     * @param flag
     *            高位为界面标志，低16位为任务属性标志
     */
    @Override
    public void download(int type, String title, String desc, String url,
            String filePath, Bundle extra, int flag)
    {
        // Example: flag 0x00010020 already has a bit in 0x60, so it is unchanged, and the call
        // below passes uiFlag 0x00010000 and attrFlag 0x0020. With flag 0x00010005 no bit of 0x60
        // is set, 0x40 is added, and attrFlag becomes 0x0045 while uiFlag stays 0x00010000.
        if ((flag & 0x60) == 0)
        {
            flag |= 0x40;
        }
        // The low 16 bits become the attribute flag sent to the manager, and the rest become
        // uiFlag kept by this helper; the null fills the redirectUrl slot.
        download(type, title, desc, url, filePath, null, extra, flag
                & (~0xffff), flag & 0xffff);
    }

    private void download(int type, String title, String desc, String url,
            String filePath, String redirectUrl, Bundle extra, int uiFlag,
            int attrFlag)
    {
        // Without a manager the request is not stored and nothing is shown; the only effect is a
        // log line when debug logging is on.
        if (mDownloadManager == null)
        {
            if (Logging.isDebugLogging())
            {
                Logging.d(TAG, "download start but mDownloadManager == null");
            }
            return;
        }

        this.mUIFlag = uiFlag;

        // Bit 0x10000 of uiFlag decides whether startDownload first shows a confirmation dialog
        // instead of starting the task.
        mIsShowInfo = ((mUIFlag & 0x10000) == 0x10000);

        // initRequest must run before startDownload, which reads every field it uses from
        // mRequest.
        initRequest(title, url, desc, filePath, type, redirectUrl, extra,
                attrFlag);

        startDownload();
    }

    private void startDownload()
    {
        if (mRequest == null)
        {
            if (Logging.isDebugLogging())
            {
                Logging.d(TAG, "startDownload but request == null");
            }
        }

        if (mDownloadDisplay != null)
        {
            // The listener is registered for the request URL only when a display exists, because
            // its callbacks only update the display. onConfirm comes back through this path, so a
            // confirmed request registers a second time.
            bindObserver(mRequest.mUrl, mDownloadTaskObserver);
        }

        if (mIsShowInfo)
        {
            showDowloadInfo(mRequest.mType, mRequest.mTitle, mRequest.mDesc);
        }
        else
        {
            // When isAlwaysBack is true no progress view is shown, but the task is still started
            // below.
            if (mDownloadDisplay != null && !isAlwaysBack())
            {
                // The third argument tells the display whether the fore-and-back mode is active.
                mDownloadDisplay.showDownload(mRequest.mType, mRequest.mTitle,
                        isForeButSupportBack());
            }
            //开始下载
            if (mDownloadManager != null)
            {
                // Only the low-16-bit attribute flag reaches the manager; the UI bits stay in
                // mUIFlag.
                mDownloadManager.startDownload(mRequest.mType, mRequest.mTitle,
                        mRequest.mDesc, mRequest.mUrl, mRequest.mFilePath,
                        mRequest.mExtra, mRequest.mFlag);
            }

        }

    }

    /**
     * Shows a confirm/cancel dialog through the display and returns without starting anything.
     * Only the positive button leads to onConfirm; the cancel button and dismissal do nothing and
     * leave mRequest in place. With no display nothing is shown, so a request that asked for
     * confirmation does not start.
     */
    private void showDowloadInfo(int type, String title, String desc)
    {
        if (null != mDownloadDisplay)
        {

            String positiveBtnText = mContext
                    .getString(R.string.button_text_confirm_download);

            String negativeBtnText = mContext
                    .getString(R.string.button_text_cancel);

            Dialog dialog = DialogUtils.createDecisionDialog(mContext, title,
                    desc, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (DialogInterface.BUTTON_POSITIVE == which)
                            {
                                onConfirm();
                            }
                        }
                    }, positiveBtnText, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }, negativeBtnText, new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {

                        }
                    });

            mDownloadDisplay.showDialog(dialog);
        }
    }

    /**
     * Same effect as dismissDownloadDisplay; used by finish.
     */
    private void dismissDialog()
    {
        if (mDownloadDisplay != null)
        {
            mDownloadDisplay.dismiss();
        }
    }

    private void initRequest(String title, String url, String desc,
            String filePath, int type, String redirectUrl, Bundle extra,
            int attrFlag)
    {
        // A fresh Request is built on every call, so the previous request is no longer tracked.
        // mFlag receives only attrFlag.
        mRequest = new Request();
        mRequest.mTitle = title;
        mRequest.mUrl = url;
        mRequest.mDesc = desc;
        mRequest.mFilePath = filePath;
        mRequest.mType = type;
        mRequest.mExtra = extra;
        mRequest.mFlag = attrFlag;
    }

    @Override
    public void resume(String url)
    {
        // From here the control methods forward straight to the manager, by URL, by type or for
        // all tasks. They touch neither mRequest nor the display.
        if (mDownloadManager != null)
        {
            mDownloadManager.resume(url);
        }

    }

    @Override
    public void resumeAll()
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.resumeAll();
        }
    }

    @Override
    public void restart(String url)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.restart(url);
        }

    }

    @Override
    public void stop(String url)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.stop(url);
        }

    }

    @Override
    public void stopAll()
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.stopAll();
        }
    }

    @Override
    public void remove(String url)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.removeByUrl(url);
        }
    }

    @Override
    public void remove(int type)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.removeByType(type);
        }
    }

    @Override
    public void removeAll()
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.removeAll();
        }
    }

    @Override
    public void changeVisibility(String url, boolean isShow)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.changeVisibility(url, isShow);
        }
    }

    @Override
    public void changeAllVisibility(boolean isShow)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.changeAllVisibility(isShow);
        }
    }

    @Override
    public ArrayList<DownloadObserverInfo> getAllDownloadInfos()
    {
        // The manager's list is cast to ArrayList, and null is returned when no manager is set.
        return mDownloadManager != null ? (ArrayList<DownloadObserverInfo>) mDownloadManager
                .getAllObserverInfos() : null;
    }

    @Override
    public ArrayList<DownloadObserverInfo> getDownloadInfo(int type)
    {
        return mDownloadManager != null ? (ArrayList<DownloadObserverInfo>) mDownloadManager
                .getObserverInfoByType(type) : null;
    }

    @Override
    public DownloadObserverInfo getDownloadInfo(String url)
    {
        return mDownloadManager != null ? mDownloadManager
                .getObserverInfoByUrl(url) : null;
    }

    /**
     * Clearing mIsShowInfo first makes the rerun of startDownload take the start branch instead of
     * showing the dialog again.
     */
    public void onConfirm()
    {
        if (mRequest != null)
        {
            mIsShowInfo = false;
            startDownload();
        }
    }

    @Override
    public void onCancel()
    {
        // The task is removed from the manager by URL, then the request is dropped so that
        // shouldHandle rejects all later notifications.
        if (null != mDownloadManager && mRequest != null)
        {
            mDownloadManager.removeByUrl(mRequest.mUrl);
        }
        mRequest = null;
    }

    @Override
    public void onHide()
    {
        if (mRequest != null)
        {
            // In the never-background mode the task is removed, and in the fore-and-back mode it
            // is made visible through the manager. In any other mode it is left as it is.
            if (isNeverBack())
            {
                remove(mRequest.mUrl);
            }
            else if (isForeButSupportBack())
            {
                changeVisibility(mRequest.mUrl, true);
            }
            // Setting mIsHide makes later hideDownload calls return at once and lets
            // isSupportInstall pass when bit 0x20000 is set.
            mIsHide = true;
            mUIFlag &= (~0xf00000); // 清除hide相关的标志位
        }

    }

    //判断是否支持后台安装
    private boolean isSupportInstall()
    {
        // True only after onHide has run and bit 0x20000 of mUIFlag is set. The 0xf00000 mask that
        // onHide clears does not include 0x20000, so this bit survives.
        return mIsHide
                && (mUIFlag & 0x20000) == 0x20000;
    }

    private boolean isAlwaysBack()
    {
        return DownloadFlag.isOnlyBack(mUIFlag);
    }

    private boolean isNeverBack()
    {
        return DownloadFlag.isOnlyForeDialog(mUIFlag);
    }

    private boolean isForeButSupportBack()
    {
        return DownloadFlag.isForeAndBackDialog(mUIFlag);
    }

    @Override
    public void hideDownload()
    {

        if (Logging.isDebugLogging())
        {
            Logging.i(TAG, "hideDownload");
        }

        // onHide has already handled the task, so it is not removed or changed a second time here.
        if (mIsHide)
        {
            //已经移动到后台&hide失效
            return;
        }

        if (mDownloadDisplay != null && !isAlwaysBack() && mRequest != null)
        {
            if (isNeverBack())
            {
                DownloadObserverInfo info = mDownloadManager.getObserverInfoByUrl(mRequest.mUrl);
                
                if (null != info)
                {
                    int status = info.getStatus();
                    // A never-background task is removed on hide unless its status is 6 or 5 or
                    // DownloadStatus reports it finished. When the manager has no info for the
                    // URL, nothing is removed.
                    if (status != 6
                            && status != 5
                            && !DownloadStatus.isAlreadyFinished(info.getStatus()))

                    {
                        remove(mRequest.mUrl);
                    }
                }
            }
            else if (isForeButSupportBack())
            {
                changeVisibility(mRequest.mUrl, true);
            }

            // The display is dropped after dismissal, so later notifications reach no display,
            // while the listener and mUIHandler stay in place.
            mDownloadDisplay.dismiss();
            mDownloadDisplay = null;
        }

    }

    /**
     * Callback carrying an integer result; nothing in this class calls or implements it.
     */
    public interface OnDownloadBindListener
    {
        public void onBindFinished(int result);
    }

    @Override
    public void finish()
    {
        // Only dismisses the display; the request, the listener and mIsHide keep their state.
        dismissDialog();
    }

    @Override
    public void destory()
    {
    }

    @Override
    public void restartAll()
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.restartAll();
        }
    }

    @Override
    public void bindObserver(String url, DownloadTaskCallBack callBack)
    {
        // Binds the callback's own listener, not mDownloadTaskObserver, so this binding never
        // updates the display.
        bindObserver(url, callBack.getTaskObserver());
    }

    private void bindObserver(String url, OnDownloadTaskListener observer)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.addOnDownloadTaskListener(url, observer);
        }
    }

    @Override
    public void unBindObserver(String url)
    {
        if (mDownloadManager != null)
        {
            mDownloadManager.removeOnDownloadTaskListener(url);
        }
    }

    //------------------------------------UI处理-----------------------------------------

    /**
     * 通知处理
     */
    private OnDownloadTaskListener mDownloadTaskObserver = new OnDownloadTaskListener()
    {
        // Each callback only posts the info to mUIHandler, whose main looper moves the handling
        // onto the main thread. With no handler the notification is dropped.
        @Override
        public void onStatusChanged(DownloadObserverInfo info)
        {
            if (Logging.isDebugLogging())
            {
                Logging.d(TAG, "onStatusChanged: " + info.getStatus());
            }
            if (mUIHandler != null)
            {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(
                        MSG_STATUS_CHANGE, info));
            }
        }

        @Override
        public void onRemoved(DownloadObserverInfo info)
        {
            if (mUIHandler != null)
            {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_REMOVE,
                        info));
            }
        }

        @Override
        public void onProgress(DownloadObserverInfo info)
        {
            if (mUIHandler != null)
            {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PROGRESS,
                        info));
            }
        }

        @Override
        public void onAdded(DownloadObserverInfo info)
        {
            if (mUIHandler != null)
            {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_ADD, info));
            }
        }
    };

    /**
     * 处理通知的handler
     */
    private DisplayHandler mUIHandler;

    private static class DisplayHandler extends Handler
    {
        private WeakReference<DownloadHelperImpl> mRef;

        public DisplayHandler(DownloadHelperImpl helper)
        {
            // Bound to the main looper, so display updates run on the main thread whichever thread
            // posts the message.
            super(Looper.getMainLooper());
            // The weak reference lets the helper be collected while messages are still queued;
            // messages handled after that are ignored.
            mRef = new WeakReference<DownloadHelperImpl>(helper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (mRef.get() != null)
            {
                DownloadHelperImpl helper = mRef.get();
                // MSG_REMOVE has no case, so removal notifications end here.
                switch (msg.what)
                {
                    case MSG_ADD:
                    {
                        helper.handleOnAdd((DownloadObserverInfo) msg.obj);
                        break;
                    }
                    case MSG_STATUS_CHANGE:
                    {
                        helper.handleStatusChange((DownloadObserverInfo) msg.obj);
                        break;
                    }
                    case MSG_PROGRESS:
                    {
                        helper.handleOnProgress((DownloadObserverInfo) msg.obj);
                        break;
                    }
                }
            }

        }
    }

    private boolean shouldHandle(DownloadObserverInfo info)
    {
        // Only notifications for the current request's URL pass. A cleared request or a nulled URL
        // rejects every notification.
        return info != null && mRequest != null && mRequest.mUrl != null
                && mRequest.mUrl.equals(info.getUrl());
    }

    private void handleOnInstallStart(DownloadObserverInfo info)
    {
        if (Logging.isDebugLogging())
        {
            Logging.d(TAG, "handleOnInstallStart " + info.getType());
        }

        // Install progress is shown only after onHide has run and the install bit is set.
        if (mDownloadDisplay != null && isSupportInstall())
        {
            mDownloadDisplay.showInstall(info.getTitle());
        }
    }

    private void handleOnInstallFinished()
    {
        if (Logging.isDebugLogging())
        {
            Logging.d(TAG, "handleOnInstallFinished ");
        }

        if (mDownloadDisplay != null && isSupportInstall())
        {
            mDownloadDisplay.dismiss();
        }

    }

    private void handleOnFinished(DownloadObserverInfo info)
    {
        if (Logging.isDebugLogging())
        {
            Logging.d(TAG, "handleOnFinished " + info.getType());
        }
        if (mDownloadDisplay != null)
        {
            // Every status routed here dismisses the display, whatever the mode.
            mDownloadDisplay.dismiss();
        }
    }

    private void handleOnError(DownloadObserverInfo info)
    {
        if (Logging.isDebugLogging())
        {
            Logging.d(TAG, "handleOnError " + info.getType());
        }
        // Errors are not shown in the background-only mode.
        if (mDownloadDisplay != null && !isAlwaysBack())
        {
            mDownloadDisplay.showErrorTipInfo(info);
        }
    }

    private void handleOnRunning(DownloadObserverInfo info)
    {
        if (Logging.isDebugLogging())
        {
            Logging.d(TAG, "handleOnRunning " + info.getType());
        }

        if (mDownloadDisplay != null && !isAlwaysBack())
        {
            // Progress is pushed only when the mode is not background-only; the byte counts come
            // straight from the info.
            mDownloadDisplay.setProgress(info.getType(), info.getTitle(),
                    isForeButSupportBack(), info.getCurrentBytes(),
                    info.getTotleBytes());
        }
    }

    private void handleStatusChange(DownloadObserverInfo info)
    {
        if (shouldHandle(info))
        {
            int status = info.getStatus();
            // Status 2 and any code not listed below are ignored; 6, 4, 7 and 8 each go to their
            // own handler.
            if (status != 2)
            {
                if (status == 6)
                {
                    handleOnError(info);
                }
                else if (status == 4)
                {
                    handleOnFinished(info);
                }
                else if (status == 7)
                {
                    handleOnInstallStart(info);
                }
                else if (status == 8)
                {
                    handleOnInstallFinished();
                }
            }
        }
    }

    private void handleOnProgress(DownloadObserverInfo info)
    {
        if (shouldHandle(info))
        {
            handleOnRunning(info);
        }
    }

    private void handleOnAdd(DownloadObserverInfo info)
    {
        if (shouldHandle(info))
        {
            // A nonzero error code at add time shows the error and nulls the URL, so shouldHandle
            // rejects every later notification for this request.
            if (info.getErrorCode() != 0)
            {
                handleOnError(info);
                mRequest.mUrl = null;
            }
        }
    }

    /**
     * Non-static holder for the current request's fields; mFlag holds only the low 16 attribute
     * bits.
     */
    class Request
    {
        String mTitle;

        String mUrl;

        String mDesc;

        Bundle mExtra;

        String mFilePath;

        int mType;

        int mFlag;
    }
}
