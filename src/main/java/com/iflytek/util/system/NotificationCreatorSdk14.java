/*
 * Builds the notification with Notification.Builder, overriding the final step of
 * NotificationCreatorSdkLow, so the PendingIntent wrapping done there still runs first and hands
 * its results here. Ticker and content text are the same string, and auto-cancel is the reverse of
 * ongoing. The title is used as given, without the app-name default the base class applies.
 */
package com.iflytek.util.system;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

@TargetApi(11)
public class NotificationCreatorSdk14 extends NotificationCreatorSdkLow {

    public NotificationCreatorSdk14() {

    }

    /**
     * 获取默认的Notification
     */
    @Override
    protected Notification getNotice(Context context, int icon, Bitmap bmp, Intent intent,
            Intent delIntent, String title, String text, boolean ongoing, Bitmap bigBmp,
            PendingIntent contentIntent, PendingIntent deleteIntent) {
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        builder.setSmallIcon(icon);
        if (bmp != null) {
            builder.setLargeIcon(bmp);
        }
        builder.setTicker(text);// 设置滚动字幕文字
        builder.setWhen(System.currentTimeMillis());// 设置发送时间
        builder.setContentText(text);// 内容
        builder.setContentTitle(title);// 抬头
        builder.setOngoing(ongoing);
        builder.setAutoCancel(!ongoing);
        builder.setContentIntent(contentIntent);
        // The delete action is attached only when both the raw delIntent and its PendingIntent are
        // present.
        if (delIntent != null && deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        // getNotification() is the builder's older finishing call; NotificationCreatorSdk16 uses
        // build() instead.
        return builder.getNotification();
    }
}
