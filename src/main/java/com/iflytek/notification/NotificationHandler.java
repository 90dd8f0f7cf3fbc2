/*
 * Posts and cancels status-bar notifications through the system NotificationManager, mapping each
 * caller's class name and notice id to a platform int id. The pair is concatenated into a string
 * key in a TreeMap. generateId reuses the stored id for a known key; for a new key it tries the
 * notice id itself, then draws random ints until it finds one not already in the map. The post
 * methods build the Notification through NotificationUtils and notify with that id.
 * cancelNotification resolves the same id, cancels it and drops the key. Default title and content
 * text colours are measured once from a sample notification layout.
 */
package com.iflytek.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.util.log.Logging;
import com.iflytek.util.system.NotificationUtils;

import java.util.Random;
import java.util.TreeMap;

public class NotificationHandler {
	
	private static final String	TAG								= NotificationHandler.class
																			.getSimpleName();
	/**
	 * Set only by newInstance; getInstance returns null until newInstance has run.
	 */
	private static NotificationHandler	mInstance	= null;
	/**
	 * Key is class name followed by notice id; value is the int id passed to NotificationManager,
	 * kept distinct across keys by generateId.
	 */
	private TreeMap<String, Integer>	mNotificationMap;

	private NotificationManager			mNotificationManager;
	private static final String			TEST_NOTIFICATION_TITLE	= "TEST_TITLE";
	private static final String			TEST_NOTIFICATION_CONTENT	= "TEST_CONTENT";
	public final static int				UNKNOW_COLOR				= 0;
	
	private Context		mContext;
	
	/**
	 * Shared by both colour getters and set true even when the probe fails, so a failed probe
	 * leaves both colours at 0 (UNKNOW_COLOR) for good.
	 */
	private boolean		mGetTitleColor			= false;
	private int			mDefTitleColor			= 0;
	private int			mDefContentColor		= 0;
	private Random		mRandom;

	/**
	 * Public, so callers can also build instances apart from the shared one, each with its own id
	 * map.
	 */
	public NotificationHandler(Context context) {
		mContext = context;
		mRandom = new Random();
		mNotificationMap = new TreeMap<String, Integer>();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only the first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static NotificationHandler newInstance(Context context) {
		if(null == mInstance)
		{
			mInstance = new NotificationHandler(context);
		}
		return mInstance;
	}
	public static NotificationHandler getInstance() {
		return mInstance;
	}
	
	/**
	 * Example: class "A" with id 5 gives key "A5". If no key maps to 5 yet, 5 is used and stored,
	 * so later calls for "A",5 return it. Because the key is plain concatenation, class "B1" with
	 * id 23 and class "B12" with id 3 share key "B123" and get one id.
	 */
	private int generateId(String clsName,long notificatoinId)
	{
		int result=0;
		String keyString=clsName+notificatoinId;
		if(null==mNotificationMap.get(keyString))
		{
			// The cast keeps only the low 32 bits, so 4294967297L becomes 1.
			result=(int) notificatoinId;
			while(mNotificationMap.containsValue(result))
			{
				// Random values may be negative or zero; containsValue scans the whole map on each
				// try.
				result=mRandom.nextInt();
			}
			mNotificationMap.put(keyString, result);
			return result;
		}
		else {
			return mNotificationMap.get(keyString);
		}
	}
	
	public void removeNotificationId(String clsName,long notificatoinId)
	{
		String keyString=clsName+notificatoinId;
		mNotificationMap.remove(keyString);
	}
	
	public void removeAllNotificationId()
	{
		mNotificationMap.clear();
	}
	
	/**
	 * 发送通知
	 * 
	 * @param icon
	 *            通知栏图标
	 * @param clickIntent
	 *            点击通知栏启动的intent
	 * @param deleteIntent
	 *            移除通知的intent
	 * @param title
	 *            通知标题
	 * @param message
	 *            通知内容
	 */
	public void postNotification(String clsName,long noticeId, int icon, Intent clickIntent, Intent deleteIntent,
			String title, String message) {
		postNotification(clsName,noticeId, icon, clickIntent, deleteIntent, title, message, null, false);
	}

	/**
	 * 发送通知
	 * 
	 * @param icon
	 *            通知栏图标
	 * @param clickIntent
	 *            点击通知栏启动的intent
	 * @param deleteIntent
	 *            移除通知的intent
	 * @param title
	 *            通知标题
	 * @param message
	 *            通知内容
	 * @param tickerText
	 *            状态栏滚动文字
	 */
	public void postNotification(String clsName,long noticeId, int icon, Intent clickIntent, Intent deleteIntent,
			String title, String message, String tickerText) {
		// Delegates with autoCancel false.
		postNotification(clsName, noticeId, icon, clickIntent, deleteIntent, title, message,tickerText, false);
	}

	/**
	 * 发送通知
	 * 
	 * @param icon
	 *            通知栏图标
	 * @param clickIntent
	 *            点击通知栏启动的intent
	 * @param deleteIntent
	 *            移除通知的intent
	 * @param title
	 *            通知标题
	 * @param message
	 *            通知内容
	 * @param autoCancel
	 *            是否在打开后，移除消息
	 */
	public void postNotification(String clsName,long noticeId, int icon, Intent clickIntent, Intent deleteIntent,
			String title, String message, String tickerText, boolean autoCancel) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "postNotification");
		}
		// Reusing the id for a known pair means posting again with the same class and id replaces
		// the shown notification instead of adding one.
		int id=generateId(clsName,noticeId);
		Notification ntf = NotificationUtils.obtainNotice(mContext, icon,
				clickIntent, deleteIntent, title, message, autoCancel, false);
		ntf.tickerText = tickerText;
		mNotificationManager.notify(id, ntf);
	}
	
	 /**
     * 通知栏显示后台业务运行消息.
     *
     * @param icon 通知栏图标
     * @param clickIntent 点击通知跳转
     * @param deleteIntent 清除通知跳转
     * @param title 标题
     * @param message 消息
     */
    public void postServiceNotification (String clsName, long noticeId, int icon, Intent clickIntent, Intent deleteIntent, String title, String message, boolean autoCancel) {
        if (Logging.isDebugLogging()) {
        	Logging.d(TAG, "postNotification");
        }
        int id = generateId(clsName,noticeId);
        // Differs from postNotification only in the final flag passed to obtainNotice and in
        // leaving tickerText unset.
        Notification ntf = NotificationUtils.obtainNotice(mContext, icon,clickIntent, deleteIntent, title, message, autoCancel, true);
        mNotificationManager.notify(id, ntf);
    }

	/**
	 * 取消一个已经发送的状态栏消息
	 * 
	 * @param noticeId
	 *            消息的id
	 */
	public void cancelNotification(String clsName,long noticeId) {
		if (Logging.isDebugLogging()) {
			 Logging.d(TAG, "cancelNotification id = " + noticeId);
		}
		// For a pair never posted, generateId registers it first, so this cancels the id it would
		// have received; removeNotificationId then drops the key again.
		int id=generateId(clsName,noticeId);
        // Exceptions from cancel are swallowed so the map entry is still removed below.
        try {
            mNotificationManager.cancel(id);
        } catch (Exception e) {
            // ignore
        }
        removeNotificationId(clsName,noticeId);
	}
	
	/**
	 * 从Map中取消一个已经发送的状态栏消息
	 * 
	 * @param noticeId
	 *            消息的id
	 */
	public void cancelNotificationFormMap(String clsName,long noticeId)
	{
		if(Logging.isDebugLogging()) {
			 Logging.d(TAG, "cancelNotification id = " + noticeId);
		}
		// Uses noticeId directly as the platform id and clsName alone as the map key, bypassing
		// the concatenated key that generateId builds.
		mNotificationManager.cancel((int)noticeId);
		mNotificationMap.remove(clsName);
	}

	/**
	 * 取消所有的状态栏消息
	 */
	public void cancelAllNotifications() {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "cancelAllNotifications");
		}
		// Clearing the map first lets later posts reuse any id.
		removeAllNotificationId();
		mNotificationManager.cancelAll();
	}

	public int getDefNotificationTitleColor() {
		if (false == mGetTitleColor) {
			getNotificationColor();
			mGetTitleColor = true;
		}
		return mDefTitleColor;
	}

	public int getDefNotificationContentColor() {
		if (false == mGetTitleColor) {
			getNotificationColor();
			mGetTitleColor = true;
		}
		return mDefContentColor;
	}

	@SuppressWarnings("deprecation")
    private void getNotificationColor() {

		try {
			// Builds a throwaway notification with the sample title and content and inflates its
			// content view into a layout. Colours are then read from the text views that show
			// those samples; any exception is swallowed and leaves the colours unchanged.
			Notification ntf = new Notification();
			ntf.setLatestEventInfo(mContext, TEST_NOTIFICATION_TITLE, TEST_NOTIFICATION_CONTENT, null);
			LinearLayout group = new LinearLayout(mContext);
			ViewGroup event = (ViewGroup) ntf.contentView.apply(mContext,
					group);
			getTextColor(event);
		} catch (Exception e) {

		}
	}

	/**
	 * Depth-first walk that picks a TextView only when its text exactly matches a sample string; a
	 * later match overwrites an earlier one.
	 */
	private void getTextColor(ViewGroup gp) {
		int cnt = gp.getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (gp.getChildAt(i) instanceof TextView) {
				TextView tx = (TextView) gp.getChildAt(i);
				String szText = tx.getText().toString();
				if (TEST_NOTIFICATION_TITLE.equals(szText)) {
					mDefTitleColor = tx.getTextColors().getDefaultColor();
				} else if (TEST_NOTIFICATION_CONTENT.equals(szText)) {
					mDefContentColor = tx.getTextColors().getDefaultColor();
				}
			} else if (gp.getChildAt(i) instanceof ViewGroup) {
				getTextColor((ViewGroup) gp.getChildAt(i));
			}
		}
	}
	
	/**
	 * Returns the live map rather than a copy, so changes by the caller affect id generation and
	 * cancellation.
	 */
	public TreeMap<String, Integer> getNotificationsMap()
	{
		return mNotificationMap;
	}
}
