/*
 * Lists the watch's other bound users so one can be picked for the transfer-manager unbind, then
 * sends that unbind after a confirmation naming the chosen user. The list and watch id arrive as
 * Intent extras from the unbind-type screen. A row tap opens a ConfirmDialog, and its positive
 * button calls requestUnBindWatch with type 0. Request progress is followed through StateChanged
 * events on a shared ResRequest, which drive a loading dialog. Success sends the app back to
 * MainActivity, and any failure shows an error dialog.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;

/**
 * 解绑转让管理员的用户列表
 */
public class WatchUnbindTransferManagerActivity extends BaseActivity {
    /**
     * Users from the Intent extra. A null value skips all list setup, which leaves the screen
     * empty.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;
    /**
     * Watch id from the Intent, used by every transfer request started from this screen.
     */
    private String watchId;
    /**
     * Loading dialog reused across state callbacks; it is replaced on Getting and closed on Finish
     * or error.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_user_list);
        setToolbarTitle(R.string.transfer_manager_to);
        watchBindInfoList = getIntent().getParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST");
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        // Without a list, or without the RecyclerView in the layout, no adapter is set and rows
        // cannot be tapped.
        if(watchBindInfoList!=null){
            RecyclerView rvWatchBindList = (RecyclerView) findViewById(R.id.rv_watch_bind_list);
            if(rvWatchBindList!=null){
                rvWatchBindList.setLayoutManager(new LinearLayoutManager(this));
                rvWatchBindList.setHasFixedSize(true);
                rvWatchBindList.addItemDecoration(new RecyclerViewListDecoration(this, 1));
                WatchUnbindUserListAdapter adapter = new WatchUnbindUserListAdapter(this,
                                                                watchBindInfoList,
                                                                R.layout.watch_bind_list_item,
                                                                new WatchUnbindUserListAdapter.OnWatchBindInfoClickListener() {
                    @Override
                    public void onWatchBindInfoClick(final WatchBindInfo watchBindInfo) {
                        new ConfirmDialog.Builder(WatchUnbindTransferManagerActivity.this)
                            .setTitle(R.string.watch_unbind_transfer_manager)
                            .setMessage(getString(R.string.confirm_unbind_transfer_manager) + watchBindInfo.getName())
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.unbind, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Sends the request only after the dialog is closed; cancel
                                    // does nothing else.
                                    requestUnBindWatch(watchId, watchBindInfo.getId());
                                }
                            }).create().show();
                    }
                });
                rvWatchBindList.setAdapter(adapter);
            }
        }
    }

    /**
     * Same flow as the single-user unbind, except type is 0. The userId passed is the row the user
     * picked, not the current user.
     */
    private void requestUnBindWatch(String watchId, String userId) {
        final ResRequest rr = new ResRequest();
        final int type = 0;
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if(e == ResManager.Event.StateChanged) {
                    // Getting shows or reuses the loading dialog through LoadingDialogUtil. Later
                    // events for the same request must reach Finish so it gets closed.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindTransferManagerActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the only code treated as success. Any other finishCode is shown
                        // with the unbind-failure message.
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent(WatchUnbindTransferManagerActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//关闭该Activity之上的所有Activity返回到Mainactivity
                            startActivity(intent);
                        } else {
                            RequestDialogUtil.show(WatchUnbindTransferManagerActivity.this, R.string.unbind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors never reach the Finish branch, so the loading dialog is closed here and
                // the fixed code 11 is reported.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchUnbindTransferManagerActivity.this, R.string.unbind_fail, 11);
            }
        });
    }
}
