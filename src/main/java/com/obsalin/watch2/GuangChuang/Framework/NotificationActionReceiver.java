/*
 * Handles taps on push notifications. It clears all of the app's notifications, then, if a user is
 * logged in, reads a JSON "content" extra and opens a screen chosen by its "cmd" field. Whether a
 * MainActivity is already in ActivityCollector's list decides the route. If one is alive, the
 * receiver opens the target screen directly. If not, it starts MainActivity with extras naming the
 * notification type and, for messages, the group id.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.UI.Chat.ChatActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent data) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared before any check, so even a null intent or a logged-out user
        // dismisses them.
        notificationManager.cancelAll();

        if (data == null) {
            return;
        }

        // 判断用户是否登陆
        String token = AppManager.getInstance().getUserModel().getCurrentUserInfo().getToken();
        // An empty token counts as logged out, and the tap does nothing beyond clearing
        // notifications.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String contentStr = data.getStringExtra("content");
        JSONObject contentJSON;
        // A parse exception or a null result ends handling without opening anything.
        try {
            contentJSON = JSON.parseObject(contentStr);
        } catch (Exception e) {
            return;
        }
        if (contentJSON == null) {
            return;
        }

        String cmdStr = contentJSON.getString("cmd");
        // This check is needed before the switch, because switching on a null String throws
        // NullPointerException. Unrecognised commands match no case and do nothing.
        if (cmdStr == null) {
            return;
        }

        // 是否有MainActivity存在
        boolean mainExists = false;
        // Looks for any live MainActivity; the flag decides between opening a screen directly and
        // starting MainActivity with routing extras.
        if (ActivityCollector.activityList != null && !ActivityCollector.activityList.isEmpty()) {
            for (Activity activity : ActivityCollector.activityList) {
                if (activity instanceof MainActivity) {
                    mainExists = true;
                    break;
                }
            }
        }

        // 根据不同的命令处理
        switch (cmdStr) {
            case "bind":
            case "notify": {
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called with a
                // receiver's context rather than an activity.
                if (mainExists) {
                    Intent notifyIntent = new Intent(context, MsgNotificationActivity.class);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(notifyIntent);
                } else {
                    Intent notifyIntent = new Intent(context, MainActivity.class);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notifyIntent.putExtra("INTENT_KEY_NOTIFICATION_TYPE", "INTENT_VALUE_NOTIFICATION_NOTIFY");
                    context.startActivity(notifyIntent);
                }
            }
            break;
            case "msg": {
                String groupid = contentJSON.getString("groupid");
                // A msg without a groupid just brings up MainActivity with no extras.
                if (groupid == null) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    break;
                }

                // With a groupid, the chat for that group opens directly, or MainActivity receives
                // the group id together with the msg notification type.
                if (mainExists) {
                    Intent notifyIntent = new Intent(context, ChatActivity.class);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyIntent.putExtra("INTENT_KEY_GROUP_ID", groupid);
                    context.startActivity(notifyIntent);
                } else {
                    Intent notifyIntent = new Intent(context, MainActivity.class);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    notifyIntent.putExtra("INTENT_KEY_NOTIFICATION_TYPE", "INTENT_VALUE_NOTIFICATION_MSG");
                    notifyIntent.putExtra("INTENT_KEY_GROUP_ID", groupid);
                    context.startActivity(notifyIntent);
                }
            }
        }
    }
}
