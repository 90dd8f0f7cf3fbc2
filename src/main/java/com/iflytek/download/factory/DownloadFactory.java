package com.iflytek.download.factory;

import android.content.Context;

import com.iflytek.download.DownloadHelperImpl;
import com.iflytek.download.impl.DownloadManagerImpl;
import com.iflytek.download.interfaces.DownloadHelper;
import com.iflytek.download.interfaces.DownloadManager;

/**
 * 获取Download相关helper的封闭类。<br>
 * 
 */
public final class DownloadFactory {
	/* Constructor */
	private DownloadFactory() {
		// Cannot be instantiated.
	}

	/**
	 * 获取DownloadHelper实例。<br>
	 * 
	 * @param context
	 *            Context实例
	 * @param manager
	 *            DownloadManager实例
	 * @return DownloadHelper 实例
	 * @see DownloadHelper
	 */
	public static DownloadHelper createDownloadHelper(Context context, DownloadManager manager) {
		// Each call builds a new helper; no instance is cached here.
		return new DownloadHelperImpl(context, manager);
	}
	
	/**
	 * 获取DownloadManager实例。<br>
	 * 
	 * @param context
	 *            Context实例
	 * @return DownloadManager 实例
	 * @see DownloadManager
	 */
	public static DownloadManager createDownloadManager(Context context) {
		// The application context is used so that a long-lived manager does not hold a reference
		// to an Activity.
		return new DownloadManagerImpl(context.getApplicationContext());
	}
}
