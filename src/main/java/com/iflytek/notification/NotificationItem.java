package com.iflytek.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Serializable description of one notification; mPendingIntent is transient and is not carried
 * through serialization.
 */
public class NotificationItem implements Serializable {

	private static final long	serialVersionUID	= 8902243270935071752L;
	/** 通知id */
	private long				mId;
	/** 通知标题 */
	private String				mTitle;
	/** 通知消息 */
	private String				mDescription;
	/** 资源的id */
	private int					mIconId;
	/** 显示标志 */
	private int					mFlag;
	/** 默认显示 */
	private int					mDefaults;
	/** 启动intent */
	private transient PendingIntent	mPendingIntent;
	/**
	 * Timestamp copied into Notification.when; left unset it is 0.
	 */
	private long				mWhen;

	/**
	 * 生成Notification
	 * 
	 * @param context
	 *            上下文
	 * @return 生成好的通知
	 */
	public Notification getNotification(Context context) {
		// Builds a new Notification on every call; the title is used both as ticker text and as
		// the content title.
		Notification notification = new Notification();
		notification.icon = mIconId;
		notification.tickerText = mTitle;
		notification.flags = mFlag;
		notification.defaults = mDefaults;
		notification.when = mWhen;
		// With no intent set, an empty-intent PendingIntent is created and cached in the field, so
		// later calls reuse it.
		if (null == mPendingIntent) {
			Intent intent = new Intent();
			mPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		}
		notification.setLatestEventInfo(context, mTitle, mDescription, mPendingIntent);
		return notification;
	}

	/**
	 * 设置通知ID
	 * 
	 * @param id
	 */
	public void setId(long id) {
		// The id is only stored here; getNotification never uses it, so the caller passes it to
		// the notification manager.
		this.mId = id;
	}

	/**
	 * 获取通知的ID
	 * 
	 * @return
	 */
	public long getId() {
		return mId;
	}

	/**
	 * 设置消息内容
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.mDescription = description;
	}

	/**
	 * 获取消息内容
	 * 
	 * @return
	 */
	public String getDescription() {
		return this.mDescription;
	}

	/**
	 * 设置通知标志
	 * 
	 * @param flag
	 */
	public void setFlag(int flag) {
		// Copied as is into Notification.flags, replacing any flags the Notification had.
		this.mFlag = flag;
	}

	/**
	 * 获取通知的标志
	 * 
	 * @return
	 */
	public int getFlag() {
		return this.mFlag;
	}

	/**
	 * 设置图片资源ID
	 * 
	 * @param iconId
	 */
	public void setIconId(int iconId) {
		this.mIconId = iconId;
	}

	/**
	 * 获取图片ID
	 * 
	 * @return
	 */
	public int getIconId() {
		return mIconId;
	}

	/**
	 * 设置通知标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return this.mTitle;
	}

	/**
	 * Copied into Notification.defaults, which selects the system default sound, vibration or
	 * lights.
	 */
	public void setDefaults(int defaults) {
		this.mDefaults = defaults;
	}

	public int getDefaults() {
		return this.mDefaults;
	}

	/**
	 * Setting null makes the next getNotification create and cache the empty default intent.
	 */
	public void setPendingIntent(PendingIntent pendingIntent) {
		this.mPendingIntent = pendingIntent;
	}

	public PendingIntent getPendingIntent() {
		return this.mPendingIntent;
	}

	public void setWhen(long when) {
		this.mWhen = when;
	}
	
	public long getWhen() {
		return this.mWhen;
	}
	
}
