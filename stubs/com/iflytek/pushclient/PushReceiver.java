// Stand-in for the iFlytek push client (com.iflytek.pushclient), which no served package provides.
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver: PushManager sends it explicit broadcasts, which this class turns into
 * the onBind / onMessage calls the real client makes.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    static final String ACTION_BIND = "com.iflytek.pushclient.action.BIND";
    static final String ACTION_MESSAGE = "com.iflytek.pushclient.action.MESSAGE";
    static final String EXTRA_DID = "did";
    static final String EXTRA_APP_ID = "appId";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getStringExtra(EXTRA_DID), intent.getStringExtra(EXTRA_APP_ID),
                    intent.getIntExtra(EXTRA_CODE, 0));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getByteArrayExtra(EXTRA_CONTENT));
        }
    }

    protected abstract void onBind(Context context, String did, String appId, int code);

    protected abstract void onUnBind(Context context, String did, String appId, int errorCode);

    protected abstract void onMessage(Context context, String messageId, byte[] content);

    protected abstract void onClickNotification(Context context, String messageId, String title, String content, String extraContent);
}
