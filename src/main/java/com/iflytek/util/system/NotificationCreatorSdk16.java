/*
 * Same Notification.Builder setup as NotificationCreatorSdk14, with two additions: a non-null
 * bigBmp is shown through BigPictureStyle, and the notification is finished with build(). The base
 * class's nine-argument getNotice passes null for bigBmp, so the picture style appears only when a
 * caller reaches this method with its own bitmap.
 */
package com.iflytek.util.system;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class NotificationCreatorSdk16 extends NotificationCreatorSdk14 {

    public NotificationCreatorSdk16() {

    }

    /**
     * 获取默认的Notification
     */
    @TargetApi(16)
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
        // 设置大图样式
        if (bigBmp != null) {
            // The style affects only the expanded view. Without bigBmp no style is set and the
            // standard layout is kept.
            Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle();
            pictureStyle.bigPicture(bigBmp);
            builder.setStyle(pictureStyle);
        }
        builder.setContentIntent(contentIntent);
        if (delIntent != null && deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        return builder.build();
    }
}
