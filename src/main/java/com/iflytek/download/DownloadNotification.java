/*
 * Turns download records into at most three combined notifications: one for active downloads, one
 * for failed ones and one for finished ones. Each is posted under TAG, using the category constant
 * as its id. Records are kept in mDownloadInfoMap, keyed by URL. Each category is rebuilt by
 * filtering that map into a list, folding the list into one NotificationItem and posting it. A
 * category that filters to nothing has its notification cancelled. The public update and cancel
 * methods change the map first and then rebuild only the categories the change can affect, so
 * those two steps must stay in that order.
 */
package com.iflytek.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.download.impl.DownloadFlag;
import com.iflytek.download.impl.DownloadInfo;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.notification.NotificationHandler;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DownloadNotification implements IDownloadNotification {

	private NotificationHandler mNotificationController;
	private Context mContext;
	private NotificationConfig mNoticeCfg;
	/**
	 * Keyed by URL, so a second record with the same URL replaces the first; every category
	 * notification is computed from this map and nothing else.
	 */
	private TreeMap<String, DownloadInfo> mDownloadInfoMap;
	/**
	 * Zero is also what getDownloadInfoType returns when no category matches, and what lets
	 * mergedByType adopt a type; the other three constants double as the notification ids.
	 */
	private static final int DOWNLOAD_DEFAULT = 0;
	private static final int DOWNLOAD_ACTIVE = 1001;
	private static final int DOWNLOAD_ERROR = 1002;
	private static final int DOWNLOAD_FINISHED = 1003;
	/**
	 * One NotificationItem per category id; updateNotifications discards and rebuilds the entry
	 * for its category each time, so counts never carry over between rebuilds.
	 */
	private TreeMap<Integer, NotificationItem> mClassifiedNotifications;
	private static final String TAG = DownloadNotification.class
			.getSimpleName();

	/**
	 * Cancels the notification with this id and then drops every record now in that category, so a
	 * later rebuild cannot bring them back.
	 */
	public void removeNotificationType(int type) {
		mNotificationController.removeNotificationId(TAG, type);
		removeDownloadInfo(type);
	}

	// 移除下载信息以url为索
	public void removeNotificationId(String url) {
		// Only forgets the record and re-posts nothing, so a notification already shown keeps its
		// old count until its category is next rebuilt.
		mDownloadInfoMap.remove(url);
	}

	private void removeDownloadInfo(int classType) {
		Iterator<DownloadInfo> itor = mDownloadInfoMap.values().iterator();
		while (itor.hasNext()) {
			DownloadInfo temp = itor.next();
			if (isDownloadInfoTypeOf(temp, classType)) {
				itor.remove();
			}
		}
	}

	private boolean isDownloadInfoTypeOf(DownloadInfo temp, int type) {
		if ((type == DOWNLOAD_ACTIVE && isActiveAndVisible(temp))
				|| (type == DOWNLOAD_ERROR && isError(temp))
				|| (type == DOWNLOAD_FINISHED) && isFinished(temp)) {
			return true;
		} else {
			return false;
		}
	}

	public DownloadNotification(Context context, NotificationConfig cfg) {
		mContext = context;
		mNoticeCfg = cfg;
		mNotificationController = NotificationHandler.newInstance(context);
		mClassifiedNotifications = new TreeMap<Integer, NotificationItem>();
		mDownloadInfoMap = new TreeMap<String, DownloadInfo>();
	}

	/**
	 * 下载取消的时候调用通知的取消
	 * 
	 * @param url
	 */
	@Override
	public void cancelNotification(String url) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "cancelNotification id = " + url);
		}
		if (mDownloadInfoMap != null) {
			// The record is read before it is removed so its category is still known; an unknown
			// URL gives null, which matches no branch and refreshes nothing. The rebuild runs over
			// the remaining records, and if none are left in that category its notification is
			// cancelled.
			DownloadInfo downloadInfo = mDownloadInfoMap.get(url);
			mDownloadInfoMap.remove(url);
			if (isActiveAndVisible(downloadInfo)) {
				updateActiveNotification();
			} else if (isError(downloadInfo)) {
				updateErrorNotification();
			} else if (isFinished(downloadInfo)) {
				updateFinishedNotification();
			}
		}
	}

	@Override
	public void cancelAllNotification() {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "cancelAllNotification");
		}
		// Iterating a private copy keeps the loop from walking the handler's own map while
		// notifications are cancelled through it.
		TreeMap<String, Integer> copyMap = new TreeMap<String, Integer>();
		TreeMap<String, Integer> tempMap = mNotificationController
				.getNotificationsMap();
		if (null != tempMap && !tempMap.isEmpty()) {
			for (Map.Entry<String, Integer> entry : tempMap.entrySet()) {
				copyMap.put(entry.getKey(), entry.getValue());
			}
		}
		if (null != copyMap && !copyMap.isEmpty()) {
			for (Map.Entry<String, Integer> entry : copyMap.entrySet()) {
				mNotificationController.cancelNotificationFormMap(
						entry.getKey(), entry.getValue());
			}
		}
		// Records are cleared but mClassifiedNotifications is not; that is harmless because each
		// rebuild removes its category's old item first.
		mDownloadInfoMap.clear();
	}

	private void updateNotifications(Collection<DownloadInfo> collection,
			int type) {
		// The caller has already filtered the collection to a single category, so every record
		// here is folded into the item stored under the given type.
		if (!collection.isEmpty()) {
			mClassifiedNotifications.remove(type);
			Iterator<DownloadInfo> itor = collection.iterator();
			while (itor.hasNext()) {
				DownloadInfo downloadInfo = itor.next();
				if (Logging.isDebugLogging()) {
					Logging.d(TAG, "DownloadInfo type : "
							+ downloadInfo.getType() + " , visibility : "
							+ downloadInfo.isVisibility() + " , status : "
							+ downloadInfo.getStatus());
				}
				// createNotification returns null for records it does not handle, leaving the slot
				// empty so the next record in the list gets its own chance to create the item.
				if (mClassifiedNotifications.get(type) == null) {
					NotificationItem item = createNotification(downloadInfo);
					mClassifiedNotifications.put(type, item);
				} else {
					NotificationItem item = mClassifiedNotifications.get(type);
					item.mergedByType(type, downloadInfo.getTitle());
				}
			}
			updateSingleItem(mClassifiedNotifications.get(type));
		} else {
			mNotificationController.cancelNotification(TAG, type);
		}
	}

	/**
	 * Checks run in the order active, error, finished, and the first match wins; null or unmatched
	 * records yield DOWNLOAD_DEFAULT (0).
	 */
	private int getDownloadInfoType(DownloadInfo downloadInfo) {
		int type = 0;
		if (downloadInfo != null) {
			if (isActiveAndVisible(downloadInfo)) {
				type = DOWNLOAD_ACTIVE;
			} else if (isError(downloadInfo)) {
				type = DOWNLOAD_ERROR;
			} else if (isFinished(downloadInfo)) {
				type = DOWNLOAD_FINISHED;
			}
		}
		return type;
	}

	/**
	 * Returns null for an invisible record or for a status outside the handled ones. A status of 5
	 * is given a description but gets type 0 from getDownloadInfoType.
	 */
	private NotificationItem createNotification(DownloadInfo downloadInfo) {
		NotificationItem item = null;
		if (downloadInfo.isVisibility()) {
			int type = getDownloadInfoType(downloadInfo);
			String title = downloadInfo.getTitle();
			if (title == null) {
				title = DownloadUtils.getDefaultDownloadTitle(mContext,
						downloadInfo.getType());
			}
			String description = null;
			// Click and delete intents and the icon come from the shared config; only finished
			// records of type 3 replace the click intent with their own.
			Intent intent = mNoticeCfg.clickIntent;
			Intent deleteIntent = mNoticeCfg.deleteIntent;
			int icon = mNoticeCfg.noticeIcon;
			int status = downloadInfo.getStatus();
			boolean showProgress = false;
			if (isActiveAndVisible(downloadInfo)) {
				description = "点击查看";
				showProgress = true;
			} else if (status == 6 || status == 5) {
				description = "点击查看";
			} else if (status == 4) {
				// type 3: apk download, click opens the installer
				if (downloadInfo.getType() == 3
						|| downloadInfo.getType() == 3) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.parse("file://" + downloadInfo.getFilePath()),
							"application/vnd.android.package-archive");
				}
				description = "下载完成";
			} else {
				return item;
			}
			item = new NotificationItem();
			item.mType = type;
			item.mIconRes = icon;
			item.mDescription = description;
			item.mClickIntent = intent;
			item.mDeleteIntent = deleteIntent;
			item.mActiveProgress = showProgress;
			// Stores the first title, so mTitleCount becomes 1 and later merges add to it.
			item.mergedByType(type, title);
		}

		return item;
	}

	/**
	 * Builds the title from the count prefix plus at most two names. For example, merging "a",
	 * "A", "b", "c" into an active item gives a count of 3 with titles a and b, so the title is
	 * "3项任务正在下载(a, b...)". The notification is posted with id mType, so each category replaces
	 * only its own notification.
	 */
	private void updateSingleItem(NotificationItem item) {
		if (item != null && item.mTitleCount != 0) {
			StringBuilder title = new StringBuilder();
			String foreStringBuilder = getTitleForeString(item);
			title.append(foreStringBuilder);
			title.append("(");
			title.append(item.mTitles[0]);
			if (item.mTitleCount > 1) {
				title.append(", ");
				title.append(item.mTitles[1]);
				if (item.mTitleCount > 2) {
					title.append("...");
				}
			}
			title.append(")");
			String stitle = title.toString();
			mNotificationController.postNotification(TAG, item.mType,
					item.mIconRes, item.mClickIntent, item.mDeleteIntent,
					stitle, item.mDescription, null, item.mActiveProgress);
		}
	}

	/**
	 * Returns null for DOWNLOAD_DEFAULT or any other type that is not one of the three categories.
	 */
	private String getTitleForeString(NotificationItem item) {
		if (item == null)
			return null;
		String foreString = null;
		switch (item.mType) {
		case DOWNLOAD_ACTIVE:
			foreString = String.format("%d项任务正在下载", item.mTitleCount);
			break;
		case DOWNLOAD_ERROR:
			foreString = String.format("%d项任务下载出错", item.mTitleCount);
			break;
		case DOWNLOAD_FINISHED:
			foreString = String.format("%d项任务下载完成", item.mTitleCount);
			break;
		default:
			break;
		}
		return foreString;

	}

	@Override
	public void updateNotification(Collection<DownloadInfo> collection) {
		// A null or empty batch changes nothing, so existing notifications stay as they are.
		if (collection == null || collection.isEmpty()) {
			return;
		}
		ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		Iterator<DownloadInfo> infoItor = collection.iterator();
		while (infoItor.hasNext()) {
			DownloadInfo downloadInfo = infoItor.next();
			if (downloadInfo == null)
				continue;
			// Records limited to Wi-Fi are skipped entirely: they are neither stored nor
			// cancelled.
			if (DownloadFlag.isOnlySupportWifi(downloadInfo.getSupportNetType())) {
				continue;
			}
			if (isActiveAndVisible(downloadInfo)) {
				// 每次只处理当前正在下载的downloadInfo,因为
				// downloadInfo可能会变所以最好的处理方式是，
				// 把其他可能变的放在下面处理，只处理active的downloadInfo
				mDownloadInfoMap.put(downloadInfo.getUrl(), downloadInfo);
			} else if (downloadInfo.isVisibility()) {
				infos.add(downloadInfo);
			} else {
				// cancelNotification classifies the record stored in the map under this URL, not
				// the incoming one, to decide which category to refresh.
				cancelNotification(downloadInfo.getUrl());
			}
		}
		// The active category is refreshed once after the whole batch rather than once per record;
		// the deferred visible records then go one by one through the single-record path.
		updateActiveNotification();
		Iterator<DownloadInfo> infoIt = infos.iterator();
		while (infoIt.hasNext()) {
			DownloadInfo downloadInfo = infoIt.next();
			updateNotification(downloadInfo);
		}
	}

	private void updateActiveNotification() {
		ArrayList<DownloadInfo> activeInfos = new ArrayList<DownloadInfo>();
		Iterator<DownloadInfo> activeItor = mDownloadInfoMap.values().iterator();
		while (activeItor.hasNext()) {
			DownloadInfo downloadInfo = activeItor.next();
			if (isActiveAndVisible(downloadInfo))
				activeInfos.add(downloadInfo);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "active download size : " + activeInfos.size());
		}
		updateNotifications(activeInfos, DOWNLOAD_ACTIVE);
	}

	@Override
	public void updateNotification(DownloadInfo downloadInfo) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "updateNotification");
		}
		// Each branch rebuilds the category the record may have left together with the one it now
		// belongs to. For an active record, errors are refreshed because the put may have replaced
		// an entry for the same URL that was counted as failed. The finished and error branches
		// add nothing to the map; they only rebuild from the records already there.
		if (isActiveAndVisible(downloadInfo)) {
			mDownloadInfoMap.put(downloadInfo.getUrl(), downloadInfo);
			updateErrorNotification();
			updateActiveNotification();
		} else if (isFinished(downloadInfo)) {
			updateActiveNotification();
			updateFinishedNotification();
		} else if (isError(downloadInfo)) {
			updateActiveNotification();
			updateErrorNotification();
		}
	}

	private void updateErrorNotification() {
		ArrayList<DownloadInfo> errorInfos = new ArrayList<DownloadInfo>();
		Iterator<DownloadInfo> errorItor = mDownloadInfoMap.values().iterator();
		while (errorItor.hasNext()) {
			DownloadInfo downloadInfo = errorItor.next();
			if (isError(downloadInfo))
				errorInfos.add(downloadInfo);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "error download size : " + errorInfos.size());
		}
		updateNotifications(errorInfos, DOWNLOAD_ERROR);
	}

	private void updateFinishedNotification() {
		ArrayList<DownloadInfo> finishedInfos = new ArrayList<DownloadInfo>();
		Iterator<DownloadInfo> finishedItor = mDownloadInfoMap.values()
				.iterator();
		while (finishedItor.hasNext()) {
			DownloadInfo downloadInfo = finishedItor.next();
			if (isFinished(downloadInfo)) {
				finishedInfos.add(downloadInfo);
			}
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "finished download size : " + finishedInfos.size());
		}
		updateNotifications(finishedInfos, DOWNLOAD_FINISHED);
	}

	/**
	 * The three status checks all require a non-null, visible record. Status 4 counts as finished,
	 * 6 as error, and 0, 1 or 3 as active.
	 */
	private boolean isFinished(DownloadInfo info) {
		boolean result = false;
		if ((info != null) && (info.isVisibility())) {
			int status = info.getStatus();
			if (status == 4) {
				result = true;
			}
		}
		return result;
	}

	private boolean isError(DownloadInfo info) {
		boolean result = false;
		if ((info != null) && (info.isVisibility())) {
			int status = info.getStatus();
			if (status == 6) {
				result = true;
			}
		}
		return result;
	}

	private boolean isActiveAndVisible(DownloadInfo downloadInfo) {
		boolean result = false;
		if ((downloadInfo != null) && downloadInfo.isVisibility()) {
			int status = downloadInfo.getStatus();
			if (status == 0
					|| status == 1
					|| status == 3) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void updateFinishInstallNotification(DownloadInfo downloadInfo) {
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "updateFinishInstallNotification");
		}
		// cancelNotification both removes the record and refreshes whichever category it was
		// counted in.
		if (downloadInfo.getType() == 3) {
			// 安装app的通知项需要被删除
			cancelNotification(downloadInfo.getUrl());
		} else {
			// The record is shown first and then forgotten, so the next rebuild of its category no
			// longer counts it.
			updateNotification(downloadInfo);
			removeNotificationId(downloadInfo.getUrl());
		}

	}

	/**
	 * Mutable accumulator for one category: type, presentation fields, a running count of merged
	 * records and up to two display titles.
	 */
	static class NotificationItem {
		Intent mClickIntent;
		Intent mDeleteIntent;
		int mType;
		int mIconRes;
		int mStatus;
		String mDescription;
		long mTotalCurrent = 0;
		long mTotalTotal = 0;
		int mTitleCount = 0;
		/**
		 * Holds at most the first two accepted names, while mTitleCount keeps counting every
		 * merged record beyond them.
		 */
		String[] mTitles = new String[2];
		String mPausedText = null;
		boolean mActiveProgress;

		/**
		 * Adds byte totals only when total is positive; the title handling matches mergedByType.
		 */
		void addItem(String filename, long current, long total) {
			if (total > 0) {
				mTotalTotal += total;
				mTotalCurrent += current;
			}
			// Duplicates are detected only against the first title and only while fewer than two
			// are stored; from then on every call just increments the count.
			if (mTitleCount < 2) {
				if (mTitleCount > 0 && mTitles[0].equalsIgnoreCase(filename))
					return;
				mTitles[mTitleCount] = filename;
			}
			++mTitleCount;
		}

		void mergedByType(int type, String filename) {
			// A record whose type differs from a non-default item type is ignored entirely; a
			// DEFAULT item takes on the first type merged into it.
			if (type == mType || mType == DOWNLOAD_DEFAULT) {
				mType = type;
				if (mTitleCount < 2) {
					if (mTitleCount > 0
							&& mTitles[0].equalsIgnoreCase(filename)) {
						return;
					}
					mTitles[mTitleCount] = filename;
				}
				++mTitleCount;
			}
		}
	}
}
