/*
 * Shows the watch's bound users and, once the user confirms on a tapped row, asks the watch
 * manager model to unbind that one user from the watch. onCreate reads the user list and watch id
 * from the launching Intent and wires the adapter's row callback to a confirmation dialog. The
 * dialog's positive button calls requestUnBindWatch, which follows the shared ResRequest through
 * its event stream. While the request runs, the loadingDialog field is shown and then closed, and
 * on success the app returns to MainActivity.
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
 * 解绑单个用户
 */
public class WatchUnbindSingleUserActivity extends BaseActivity{
    /**
     * Bound users from the Intent extra. If the extra is missing this stays null and no list is
     * set up.
     */
    private ArrayList<WatchBindInfo> watchBindInfoList;
    /**
     * Watch id from the Intent, read by the confirm callback whenever a user is unbound.
     */
    private String watchId;
    /**
     * Holds whatever LoadingDialogUtil.showDialog returned. It is passed back in on the next show
     * and closed on finish or error.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_unbind_user_list);
        setToolbarTitle(R.string.watch_unbind_single_user);
        watchBindInfoList = getIntent().getParcelableArrayListExtra("INTENT_KEY_WATCH_BIND_LIST");
        watchId = getIntent().getStringExtra("INTENT_KEY_WATCH_ID");
        // With no list nothing is attached, so the layout shows empty. The second check covers a
        // layout that has no view with this id, since findViewById then returns null.
        if(watchBindInfoList!=null){
            RecyclerView rvWatchBindList = (RecyclerView) findViewById(R.id.rv_watch_bind_list);
            if(rvWatchBindList!=null){
                rvWatchBindList.setLayoutManager(new LinearLayoutManager(this));
                // The list is not changed by this screen after the adapter is set, so the
                // RecyclerView can treat its own size as fixed.
                rvWatchBindList.setHasFixedSize(true);
                rvWatchBindList.addItemDecoration(new RecyclerViewListDecoration(this, 1));
                WatchUnbindUserListAdapter adapter = new WatchUnbindUserListAdapter(this,
                        watchBindInfoList,
                        R.layout.watch_bind_list_item,
                        new WatchUnbindUserListAdapter.OnWatchBindInfoClickListener() {
                            @Override
                            public void onWatchBindInfoClick(final WatchBindInfo watchBindInfo) {
                                new ConfirmDialog.Builder(WatchUnbindSingleUserActivity.this)
                                        .setTitle(R.string.watch_unbind_single_user)
                                        .setMessage(getString(R.string.confirm_unbind_single_user))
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
                                                // Cancel only closes the dialog. Confirm closes it
                                                // and sends the unbind for this row's user id
                                                // against the watch id from the Intent.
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
     * Sends an unbind for a single user with type 1; the transfer screen sends 0 and the
     * unbind-all path sends 2. Only StateChanged events are handled, and each is read through the
     * state the model writes into rr.
     */
    private void requestUnBindWatch(String watchId, String userId) {
        final ResRequest rr = new ResRequest();
        final int type = 1;
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResUnBind(rr, watchId, type, userId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if(e == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // Getting shows a loading dialog; showDialog is given the current field,
                        // and its result replaces that field.
                        loadingDialog = LoadingDialogUtil.showDialog(WatchUnbindSingleUserActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Only finishCode 10000 is treated as success. Any other code is passed to
                        // RequestDialogUtil along with the unbind-failure message.
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent(WatchUnbindSingleUserActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//关闭该Activity之上的所有Activity返回到Mainactivity
                            startActivity(intent);
                        } else {
                            RequestDialogUtil.show(WatchUnbindSingleUserActivity.this, R.string.unbind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes any loading dialog and reports the failure with the fixed
                // code 11 in place of a code from the request.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchUnbindSingleUserActivity.this, R.string.unbind_fail, 11);
            }
        });
    }
}
