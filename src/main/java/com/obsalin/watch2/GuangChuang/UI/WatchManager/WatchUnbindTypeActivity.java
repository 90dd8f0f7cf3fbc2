/*
 * Lets the user choose how to unbind a watch: transfer the manager role, unbind one user, or
 * unbind everyone. On create it fetches the watch's bound users and removes the current user from
 * that list. The two list-based choices pass the list and watch id on to their own activities
 * through the same Intent keys. Unbind-all confirms first and then sends an unbind with type 2 and
 * an empty user id. Both requests follow a shared ResRequest through StateChanged events, and they
 * drive a single loadingDialog field.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;

/**
 * 选择解绑类型
 */
public class WatchUnbindTypeActivity extends BaseActivity{
    /**
     * Watch id from the launching Intent, forwarded to both child screens and used by both
     * requests here.
     */
    private String watchId;
    /**
     * One loading dialog field shared by the bind-list fetch and the unbind-all request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Null until the bind-list request succeeds, and stays null if it fails. After a success the
     * current user's own entry has been removed.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_type_activity);
        setToolbarTitle(R.string.unbind);
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        // The fetch starts on every create, so the list is loaded again each time this screen is
        // rebuilt.
        requestWatchBindList(watchId);
    }

    /**
     * Forwards the list as it is now. If the fetch has not finished or has failed this is null,
     * and the next screen then shows no rows.
     */
    public void onClickLlTransferManager(View view) {
        Intent intent = new Intent(this, WatchUnbindTransferManagerActivity.class);
        intent.putParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST", watchBindInfoList);
        intent.putExtra("INTENT_KEY_WATCH_ID", watchId);
        startActivity(intent);
    }

    /**
     * Same hand-off as the transfer option, but opens the single-user unbind screen, which sends
     * type 1.
     */
    public void onClickLlUnbindSingleUser(View view) {
        Intent intent = new Intent(this, WatchUnbindSingleUserActivity.class);
        intent.putParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST", watchBindInfoList);
        intent.putExtra("INTENT_KEY_WATCH_ID", watchId);
        startActivity(intent);
    }

    /**
     * Both branches send the same unbind-all request and differ only in the dialog title. The
     * all-users title is used when other users remain, and the plain confirm title when the list
     * is null or empty.
     */
    public void onClickLlUnbindAllUsers(View view) {
        if(watchBindInfoList!=null && !watchBindInfoList.isEmpty()){
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.confirm_unbind_all_users_title)
                    .setMessage(R.string.confirm_unbind_all_users_content)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestUnBindWatch(watchId);
                        }
                    }).show();
        } else {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.confirm_unbind)
                    .setMessage(R.string.confirm_unbind_all_users_content)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestUnBindWatch(watchId);
                        }
                    }).show();
        }
    }

    /**
     * Fetches the watch's bound users with type 0. A result that passes the success check is
     * stored in watchBindInfoList; otherwise an error dialog is shown and the field keeps its old
     * value.
     */
    private void requestWatchBindList(String watchId){
        final ResRequest rr = new ResRequest();
        final int type = 0;
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResGetWatchBindList(rr, watchId, type);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event e) {
                                 if (e == ResManager.Event.StateChanged) {
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTypeActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         if (rr.finishCode == 10000) {
                                             // The response map is read under the key
                                             // "watchbindlist" and cast without a check, so the
                                             // model must store an ArrayList of WatchBindInfo
                                             // under that key.
                                             watchBindInfoList = (ArrayList<WatchBindInfo>) rr.respDataClassMap.get("watchbindlist");
                                             if(watchBindInfoList!=null){
                                                 // 从列表中去掉当前用户自己
                                                 for(WatchBindInfo watchBindInfo : watchBindInfoList){
                                                     // Compares each entry's id with the signed-in user's
                                                     // id. This needs getId() on the entry to be
                                                     // non-null, and a current user info to be present.
                                                     if(watchBindInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())){
                                                         watchBindInfoList.remove(watchBindInfo);
                                                         // Only the first match is removed. Breaking out
                                                         // right after remove also stops the for-each loop
                                                         // before its iterator moves on past the change.
                                                         break;
                                                     }
                                                 }
                                             }
                                         } else {
                                             RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.get_watch_users_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // A stream error closes the loading dialog and reports the fetch failure
                        // with the fixed code 11, leaving the list as it was.
                        RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.get_watch_users_fail, 11);
                    }
                }
        );
    }

    /**
     * Unbinds with type 2 and an empty user id, with no single user chosen. Outcome handling is
     * the same as on the other unbind screens: 10000 returns to MainActivity and anything else
     * shows the failure dialog.
     */
    private void requestUnBindWatch(String watchId) {
        final ResRequest rr = new ResRequest();
        final int type = 2;
        String userId = "";
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if(e == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTypeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Success clears the activities above MainActivity, which includes this
                        // screen and any child screen that started it.
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent(WatchUnbindTypeActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//关闭该Activity之上的所有Activity返回到Mainactivity
                            startActivity(intent);
                        } else {
                            RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.unbind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Closes the dialog here because an error skips the Finish state; 11 is a fixed
                // code, not one from the request.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchUnbindTypeActivity.this, R.string.unbind_fail, 11);
            }
        });
    }
}
