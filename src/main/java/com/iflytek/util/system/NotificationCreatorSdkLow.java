/*
 * Turns plain Intents into a status-bar Notification in three steps. The eight-argument getNotice
 * adds a null large icon, the nine-argument one wraps the Intents in PendingIntents, and the
 * protected eleven-argument one assembles the Notification. NotificationCreatorSdk14 and
 * NotificationCreatorSdk16 override that last step, so the same public entry points produce a
 * builder-based notification there and the legacy constructor here.
 */
package com.iflytek.util.system;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.iflytek.base.R;

public class NotificationCreatorSdkLow {

    public Notification getNotice(Context context, int icon, Intent intent, Intent delIntent,
            String title, String text, boolean ongoing, boolean isService) {
        return getNotice(context, icon, null, intent, delIntent, title, text, ongoing, isService);
    }

    /**
     * 获取默认的Notification
     */
    public Notification getNotice(Context context, int icon, Bitmap bmp, Intent intent,
            Intent delIntent, String title, String text, boolean ongoing, boolean isService) {
        // A null content intent is replaced by an empty Intent, so a content PendingIntent always
        // exists.
        if (intent == null) {
            intent = new Intent();
        }
        PendingIntent contentIntent;
        // isService selects PendingIntent.getService instead of getActivity, for the content
        // intent and the delete intent alike.
        if (isService) {
            // Request code 0 here and 1 for the delete intent keep the two PendingIntents apart.
            // FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so new extras take
            // effect.
            contentIntent =
                    PendingIntent.getService(context.getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            contentIntent =
                    PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // The delete action wraps delIntent the same way as the content intent; it is only
        // attached when delIntent is non-null.
        PendingIntent deleteIntent = null;
        if (delIntent != null) {
            deleteIntent = isService
                    ? PendingIntent.getService(context.getApplicationContext(), 1, delIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT)
                    : PendingIntent.getActivity(context.getApplicationContext(), 1, delIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return getNotice(context, icon, bmp, intent, delIntent, title, text, ongoing, null,
                contentIntent, deleteIntent);
    }

    /**
     * 获取默认的Notification
     */
    protected Notification getNotice(Context context, int icon, Bitmap bmp, Intent intent,
            Intent delIntent, String title, String text, boolean ongoing, Bitmap bigBmp,
            PendingIntent contentIntent, PendingIntent deleteIntent) {
        // An empty or null title falls back to the app_name string resource.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        // The legacy constructor takes the icon and ticker text, then setLatestEventInfo fills in
        // the title, the text and the tap action.
        Notification notif = new Notification(icon, text, 0);
        notif.icon = icon;
        notif.when = System.currentTimeMillis();
        notif.setLatestEventInfo(context, title, text, contentIntent);
        if (delIntent != null && deleteIntent != null) {
            notif.deleteIntent = deleteIntent;
        }
        // Ongoing notifications stay until code removes them; the others get FLAG_AUTO_CANCEL and
        // disappear when tapped.
        if (ongoing) {
            notif.flags |= Notification.FLAG_ONGOING_EVENT;
        } else {
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        return notif;
    }
}
