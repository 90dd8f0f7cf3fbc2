/*
 * Chooses a notification creator by the running API level and offers obtainNotice, which fills in
 * a default title and hands the rest of the work to that creator.
 */
package com.iflytek.util.system;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * 
 * 功能描述：状态栏工具类
 */
public final class NotificationUtils {
    private NotificationUtils() {

    }

    public static NotificationCreatorSdkLow getNotificationCreator() {
        // A new creator is made on each call. API 16 and up gets the builder that supports
        // BigPictureStyle, 14 and 15 get the plain builder, and anything older gets the legacy
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new NotificationCreatorSdk16();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new NotificationCreatorSdk14();
        }
        return new NotificationCreatorSdkLow();
    }

    public static Notification obtainNotice(final Context context, int icon, Intent intent,
            Intent delIntent, String title, String text, boolean ongoing, boolean isService) {
        // An empty title becomes the application label from PackageManager, so the base class's
        // app_name fallback is never reached through this path.
        if (TextUtils.isEmpty(title)) {
            title =
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo())
                            .toString();
        }
        return getNotificationCreator().getNotice(context, icon, intent, delIntent, title, text,
                ongoing, isService);
    }

    public static Notification obtainNotice(final Context context, int icon, Intent intent,
            Intent delIntent, String title, String text) {

        // Defaults to a dismissible notification whose tap starts an activity rather than a
        // service.
        return obtainNotice(context, icon, intent, delIntent, title, text, false, false);
    }
}
