/*
 * Handles callbacks from the iFlytek push client. onBind stores the device id and reports it to
 * the server. If the id is empty or "null", it restarts the push service after a delay so a later
 * bind can supply a usable id. onMessage decodes a JSON payload and drops it when it targets
 * another user. It posts a system notification only when the app is in the background, then acts
 * on the "cmd" field. Failed id uploads are retried through a shared Handler every five minutes
 * until the server answers with success or invalid token.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.pushclient.PushManager;
import com.iflytek.pushclient.PushReceiver;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstError;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class XPushReceiver extends PushReceiver {

    /**
     * Shared by the onBind restart and every upload retry; it posts to the Looper of the thread
     * that constructs the receiver.
     */
    private Handler handler = new Handler();

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes between retries.
     */
    private static final long DID_DELAY = 5 * 60 * 1000;

    @Override
    protected void onBind(Context context, String did, String appId, final int code) {
        // Stored before validation, so an empty or "null" id still overwrites the previously saved
        // one.
        SharedPreferenceUtil.commitString("did", did);
        // Rejects three forms: null, "", and the literal text null in any case (for example "NULL"
        // or "Null"). In those cases nothing is uploaded, and only the delayed restart runs.
        if (did == null || did.equals("") || did.matches("^[Nn][Uu][Ll][Ll]$")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the application context from AppManager rather than the callback
                    // context, since the callback context may no longer apply after five minutes.
                    PushManager.startWork(AppManager.getInstance().getContext());
                }
            }, DID_DELAY);
        } else {
            // Only a usable id reaches the server upload, which schedules its own retries on
            // failure.
            requestUpdateDid(did);
        }
    }

    @Override
    protected void onUnBind(Context context, String did, String appId, int errorCode) {

    }

    @Override
    protected void onMessage(Context context, String messageId, byte[] bytes) {
        // Decoded with the platform default charset.
        String content = new String(bytes);
        Log.d("XPushReceiver", content);
        JSONObject jsonObject;
        // Any parse failure drops the message silently; no notification is shown and no command
        // runs.
        try {
            jsonObject = JSON.parseObject(content);
        } catch (Exception e) {
            return;
        }
        String userid = jsonObject.getString("userid");
        // A missing or empty userid is accepted for whoever is logged in; otherwise it must equal
        // the current user's id, or the message is ignored.
        if (!TextUtils.isEmpty(userid) && !userid.equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
            return;
        }
        String alertTitle = jsonObject.getString("alertTitle");
        String alert = jsonObject.getString("alert");
        String cmd = jsonObject.getString("cmd");
        // Both cmd and alert are required; alertTitle may be null and is passed through as is.
        if (cmd == null || alert == null) return;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String mPackageName = context.getPackageName();
        // The first entry is the most recent task; the list may be empty when the app has no task.
        List<ActivityManager.RecentTaskInfo> tasks = manager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
        // no task at all, or the most recent task not belonging to this app, means the app is in the background
        boolean background = tasks.isEmpty() || !tasks.get(0).baseIntent.toString().contains(mPackageName);
        if (background) {
            Intent intent = new Intent(context, NotificationActionReceiver.class);
            intent.putExtra("content", content);
            // The request code alert.hashCode() gives each distinct alert text its own
            // PendingIntent. A repeat of the same text reuses it, and FLAG_UPDATE_CURRENT replaces
            // its "content" extra with the newest payload.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, alert.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only in the background does a notification appear; in the foreground the command
            // below still runs, but no notification is posted.
            callNotify(context, alertTitle, alert, messageId, broadcast);
        }

        // cmd cannot be null here because of the earlier return, so the string switch cannot throw
        // on a null value.
        switch (cmd) {
            case "bind":
                // A "bind" push refreshes the watch list and then all messages; both requests are
                // started without waiting for each other.
                requestGetWatchInfoList();
                requestGetAllMsg();
                break;
            case "msg":
                String groupid = jsonObject.getString("groupid");
                // Adds one to the unread count of the group named in the payload.
                AppManager.getInstance().getDataBase().addGroupUnReadCount(groupid, 1);
                break;
            case "notify":
                // Emits a value on newMsgNotificationEvent so its subscribers learn that a new
                // notification arrived.
                AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onClickNotification(Context context, String messageId, String title, String content, String extraContent) {

    }

    /**
     * Builds an auto-cancelling notification with default sound, vibration and lights that fires
     * the given broadcast when tapped.
     */
    private void callNotify(Context context,String title,String message,String taskId,PendingIntent intent){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.mipmap.ic_launcher;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(intent);

        String tag = "XPush_BabyWatch_Notification";
        // The id comes from the identity hash of the taskId String object, not from its contents,
        // so two equal message ids held in different String instances usually give different ids,
        // and each push then gets its own notification.
        manager.notify(tag, System.identityHashCode(taskId), builder.build());
    }

    /**
     * Subscribes with empty handlers only to start the request. The error action keeps a failure
     * from reaching RxJava's default onError, which would throw.
     */
    private void requestGetWatchInfoList(){
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    /**
     * Holds the id so a delayed retry uploads the same value that failed.
     */
    private class RefreshDidRunnable implements Runnable {

        private String did;

        public RefreshDidRunnable(String did) {
            this.did = did;
        }

        @Override
        public void run() {
            requestUpdateDid(did);
        }
    }

    /**
     * Waits for StateChanged events and acts only on Finish. Success and invalid token end the
     * attempt. Any other finish code, or an exception, posts a new attempt after DID_DELAY, so
     * retries repeat for as long as the failures continue.
     */
    private void requestUpdateDid(final String did){
        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResUpdateDid(rr, did);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    // The in-progress state needs no action.
                    if(rr.state == ResRequest.ResRequestState.Getting){

                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish){
                        switch (rr.finishCode)
                        {
                            //成功
                            case AppConstError.SERVER_REQUEST_SUCCESS:

                                break;

                            //token无效或用户登陆了另外的设备
                            case AppConstError.SERVER_ERROR_INVALID_TOKEN:

                                // Unlike other failures, an invalid token schedules no retry.
                                break;

                            default:
                                // Each retry re-enters this method, so its own failure schedules
                                // the next one.
                                handler.postDelayed(new RefreshDidRunnable(did), DID_DELAY);
                                break;
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Stream errors are retried the same way as failed finish codes.
                handler.postDelayed(new RefreshDidRunnable(did), DID_DELAY);
            }
        });
    }

    /**
     * Follows the same subscribe pattern as the id upload, but ignores every state and has no
     * retry.
     */
    private void requestGetAllMsg(){
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getConfigState().requestResGetAllMsg(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if(rr.state == ResRequest.ResRequestState.Getting){

                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish){

                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }
}
