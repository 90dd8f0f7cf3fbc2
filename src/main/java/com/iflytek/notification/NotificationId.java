/*
 * Fixed notification ids for app features such as version install, version update, incremental
 * update and custom ringtone.
 */
package com.iflytek.notification;

/**
 * Passed as noticeId to NotificationHandler, each value becomes the platform id unless another key
 * already holds it.
 */
public class NotificationId {
	
	/**
	 * 默认没有用的。
	 */
	public final static int MSG_UPDATE_NOTIFICATION_DEFAULT_ID = 1;
	/**
	 * 分年龄版铃声自定义
	 */
	public final static int MSGID_RINGDIY=20140626;
	/**
	 * app下载成功后，安装包的notification
	 */
	public final static int MSGID_VERSIONINSTALL = 619;
	/**
	 * app升级时，下载安装包的notification
	 */
	public final static int MSGID_VERSIONUPDATE = 623;
	/**
	 * app自动更新时，下载成功后，安装包的notification
	 */
	public final static int MSGID_INCREMENTUPDATE = 624;
	
	/**
	 * 预留给铃音使用，目前没有用。
	 */
	public final static int MSGID_NOT_USED = 625;

}
