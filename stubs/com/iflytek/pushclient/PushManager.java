// Stand-in for the iFlytek push client (com.iflytek.pushclient), which no served package provides.
package com.iflytek.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Push on this machine only. startWork binds the device as the real client does: the app's
 * PushReceiver gets onBind with this install's device id (did), made once and kept. deliverMessage
 * is what a push server would do: it hands a message to the app's PushReceiver (onMessage).
 * Both go as explicit broadcasts to every receiver of the app's manifest that is a PushReceiver.
 */
public class PushManager {

    private static final String PREFS = "iflytek_pushclient";

    public static void startWork(Context context, String appId) {
        prefs(context).edit().putString(PushReceiver.EXTRA_APP_ID, appId).commit();
        startWork(context);
    }

    /** Binds again with the app id of the last startWork(context, appId). */
    public static void startWork(Context context) {
        SharedPreferences prefs = prefs(context);
        String did = prefs.getString(PushReceiver.EXTRA_DID, null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PushReceiver.EXTRA_DID, did).commit();
        }
        Intent intent = new Intent(PushReceiver.ACTION_BIND);
        intent.putExtra(PushReceiver.EXTRA_DID, did);
        intent.putExtra(PushReceiver.EXTRA_APP_ID, prefs.getString(PushReceiver.EXTRA_APP_ID, null));
        intent.putExtra(PushReceiver.EXTRA_CODE, 0);
        send(context, intent);
    }

    /** Delivers one push message (the JSON bytes the server pushes) to the app's receiver. */
    public static void deliverMessage(Context context, String messageId, byte[] content) {
        Intent intent = new Intent(PushReceiver.ACTION_MESSAGE);
        intent.putExtra(PushReceiver.EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(PushReceiver.EXTRA_CONTENT, content);
        send(context, intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void send(Context context, Intent intent) {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (receivers == null) {
            return;
        }
        for (ActivityInfo receiver : receivers) {
            try {
                if (PushReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
                    context.sendBroadcast(new Intent(intent).setClassName(context.getPackageName(), receiver.name));
                }
            } catch (ClassNotFoundException e) {
                // a receiver class that is not there cannot be a PushReceiver
            }
        }
    }
}
