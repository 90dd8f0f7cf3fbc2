/*
 * Mutable holder for a notification's click intent, delete intent and icon resource.
 */
package com.iflytek.notification;

import android.content.Intent;

public class NotificationConfig {
	
	/** 点击通知栏需要启动的intent */
	public Intent clickIntent;
	/** 移除通知时要启动的intent */
	public Intent deleteIntent;
	/** 通知栏图标 */
	public int noticeIcon;
	
}
