/*
 * Base class that delivers download task events to its subclass on the main thread. The inner
 * listener, handed out by getTaskObserver, turns each event into a message for a handler bound to
 * the main looper. That handler calls the matching abstract method. It holds the callback only
 * weakly, so events still queued after the callback has been collected are dropped.
 */
package com.iflytek.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.download.interfaces.OnDownloadTaskListener;
import com.iflytek.util.log.Logging;

import java.lang.ref.WeakReference;

/**
 * 任务回调函数
 */
public abstract class DownloadTaskCallBack {

	private static final int MSG_ADD = 0x01;
	private static final int MSG_REMOVE = 0x02;
	private static final int MSG_STATUS_CHANGE = 0x03;
	private static final int MSG_PROGRESS = 0x04;

	/**
	 * These methods may be called on any thread; they only queue messages. They read mHandler when
	 * called, so they rely on the constructor having already run.
	 */
	private OnDownloadTaskListener mDownloadTaskObserver = new OnDownloadTaskListener() {

		@Override
		public void onStatusChanged(DownloadObserverInfo info) {
			if (Logging.isDebugLogging()) {
				Logging.d("APP", "DownloadTaskCallBack onStatusChanged"
						+ info.getType());
			}
			mHandler.sendMessage(mHandler.obtainMessage(MSG_STATUS_CHANGE,
					info));
		}

		@Override
		public void onRemoved(DownloadObserverInfo info) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_REMOVE, info));

		}

		@Override
		public void onProgress(DownloadObserverInfo info) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PROGRESS, info));
		}

		@Override
		public void onAdded(DownloadObserverInfo info) {
			if (Logging.isDebugLogging()) {
				Logging.d("APP", "DownloadTaskCallBack onAdded"
						+ info.getType());
			}
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD, info));
		}
	};

	public abstract void onAdded(DownloadObserverInfo info);

	public abstract void onRemoved(DownloadObserverInfo info);

	public abstract void onProgress(DownloadObserverInfo info);

	public abstract void onStatusChanged(DownloadObserverInfo info);

	private UIHandler mHandler;

	/**
	 * Static nested class with a weak reference, so queued messages alone do not keep the callback
	 * object alive.
	 */
	private static class UIHandler extends Handler {
		private WeakReference<DownloadTaskCallBack> mRef;

		public UIHandler(DownloadTaskCallBack callBack) {
			// Binding to the main looper rather than the constructing thread's looper means
			// construction works on any thread and delivery always happens on the main thread.
			super(Looper.getMainLooper());
			mRef = new WeakReference<DownloadTaskCallBack>(callBack);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the callback has been collected the message is silently discarded.
			if (mRef.get() != null) {
				DownloadTaskCallBack callBack = mRef.get();
				int what = msg.what;
				DownloadObserverInfo observerInfo = (DownloadObserverInfo) msg.obj;
				switch (what) {
				case MSG_ADD:
					callBack.onAdded(observerInfo);
					if (Logging.isDebugLogging()) {
						Logging.d("APP",
								"DownloadTaskCallBack callBack.onAdded"
										+ observerInfo.getType());
					}
					break;
				case MSG_REMOVE:
					callBack.onRemoved(observerInfo);
					break;
				case MSG_PROGRESS:
					callBack.onProgress(observerInfo);
					break;
				case MSG_STATUS_CHANGE:
					callBack.onStatusChanged(observerInfo);
					if (Logging.isDebugLogging()) {
						Logging.d("APP",
								"DownloadTaskCallBack callBack.onStatusChanged"
										+ observerInfo.getType());
					}
					break;
				default:
					break;
				}
			}
		}
	}

	protected DownloadTaskCallBack() {
		mHandler = new UIHandler(this);
	}

	/**
	 * Package-private: code in this package registers this listener to receive events that are
	 * then relayed to the subclass.
	 */
	OnDownloadTaskListener getTaskObserver() {
		return mDownloadTaskObserver;
	}
}
