/*
 * Lets the user choose one of four alert modes for the current watch from a single-select list and
 * send it. The screen keeps the selection as a list position but sends a mode number. The confirm
 * button's switch converts a position to a mode, and switchAlertModeToPosition converts a mode to
 * a position. refreshUI copies the mode from the current WatchConfigInfo once at start and on
 * every config-change event. A settings fetch starts when a watch is selected, and confirming
 * sends alertMode and closes the screen on finish code 10000.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectSingleAdapter;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Description:
 * 移动客户端进入情景模式页面
 */

public class WatchAlertModeActivity extends BaseActivity {

    /**
     * Display strings in position order, filled by init, which must run before the adapter is
     * built from this list.
     */
    List<String> alertModeList;
    private SelectSingleAdapter singleAdapter;
    /**
     * Mode sent on confirm and shown until the config loads; the start value 4 selects position 2.
     */
    private int alertMode = 4;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_alert_mode_activity);

        setToolbarTitle(R.string.scene_mode);
        init();
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions 0 to 3 map to modes 3, 2, 4 and 1; any other position leaves
                    // alertMode at its last value.
                    switch (singleAdapter.getSelectPosition()) {
                        case 0:
                            alertMode = 3;
                            break;
                        case 1:
                            alertMode = 2;
                            break;
                        case 2:
                            alertMode = 4;
                            break;
                        case 3:
                            alertMode = 1;
                            break;
                    }
                    requestSetAlertMode();
                }
            });

        }
        RecyclerView rvAlertMode = (RecyclerView) findViewById(R.id.rv_alertmode);
        if (rvAlertMode != null) {
            rvAlertMode.setHasFixedSize(true);
            rvAlertMode.setLayoutManager(new LinearLayoutManager(this));
            rvAlertMode.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvAlertMode.setItemAnimator(new RecyclerViewItemAnimator());
            // The adapter is created here, so refreshUI, which uses it, must run after this block.
            singleAdapter = new SelectSingleAdapter(this, alertModeList, switchAlertModeToPosition(alertMode));
            rvAlertMode.setAdapter(singleAdapter);
        }
        // Each config-change event rereads the mode from the model. The Integer payload is
        // ignored, and onDestroy drops the subscription by the same toString key.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUI();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);
        refreshUI();
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    private void init() {
        alertModeList = new ArrayList<>();
        alertModeList.add(getString(R.string.alert_mode_ring));
        alertModeList.add(getString(R.string.alert_mode_shake));
        alertModeList.add(getString(R.string.alert_mode_ring_and_shake));
        alertModeList.add(getString(R.string.alert_mode_mute));

    }

    /**
     * Inverse of the confirm switch: mode 1 gives position 3, mode 2 gives 1 and mode 4 gives 2.
     * Any other mode, 3 included, yields 0, which maps back to mode 3. So an unknown mode shows as
     * position 0 and is sent as 3 if confirmed without a change.
     */
    private int switchAlertModeToPosition(int alertMode) {
        int i = 0;
        switch (alertMode) {
            case 1:
                i = 3;
                break;
            case 2:
                i = 1;
                break;
            case 4:
                i = 2;
                break;
        }
        return i;
    }

    private void refreshUI() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {
            // Also overwrites alertMode, so for modes 1 to 4 a confirm without touching the list
            // sends the same mode back.
            alertMode = watchConfigInfo.getAlertMode();
            singleAdapter.setSelectPosition(switchAlertModeToPosition(alertMode));
            singleAdapter.notifyDataSetChanged();
        }
    }

    private void requestGetSets() {

        // Skipped when no watch is selected; TextUtils.isEmpty treats a null id and an empty id
        // alike, so no request or dialog appears then.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event e) {
                    if (e == ResManager.Event.StateChanged)
                        if (rr.state == ResRequest.ResRequestState.Getting) {
                            loadingDialog = LoadingDialogUtil.showDialog(WatchAlertModeActivity.this, loadingDialog);
                        } else if (rr.state == ResRequest.ResRequestState.Finish) {
                            LoadingDialogUtil.closeDialog(loadingDialog);
                            // Only 10000 counts as success. Other codes show get_sets_fail, and
                            // errors raised by the observable show the fixed code 11.
                            if (rr.finishCode != 10000) {
                                RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.get_sets_fail, rr.finishCode);
                            }
                        }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.get_sets_fail, 11);
                }
            });
        }
    }

    /**
     * Sends the alertMode field as it stands when called, so the confirm switch must set it first.
     */
    private void requestSetAlertMode() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetAlertMode(rr, alertMode);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if (e == ResManager.Event.StateChanged)
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WatchAlertModeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            // Success closes the screen; a failure keeps it open with the chosen
                            // position still selected.
                            finish();
                        } else {
                            RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.set_alert_mode_fail, rr.finishCode);
                        }
                    }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchAlertModeActivity.this, R.string.set_alert_mode_fail, 11);
            }
        });
    }
}
