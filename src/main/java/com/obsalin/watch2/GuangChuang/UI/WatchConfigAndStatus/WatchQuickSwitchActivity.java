/*
 * Shows the current watch's quick switches as a list of rows and sends a request to flip one when
 * its switch image is tapped. The seven items are built once by initQuickSwitchList, and
 * refreshList then decides which of them appear and with what status. refreshList runs at creation
 * and again whenever the model reports a config change or a change of current watch id. Both of
 * those subscriptions are stored under this activity's toString() key and dropped together in
 * onDestroy. requestGetSets and requestSetsWatch share the loadingDialog field, so the last dialog
 * shown by either one is the one later closed.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WatchQuickSwitchActivity extends BaseActivity {

    /**
     * The seven item objects are created once and kept for the life of the activity; refreshList
     * only updates their status and re-adds them to the list, so their listeners are never
     * rebuilt.
     */
    private WatchQuickSwitchItem strangeCallItem;   // 陌生来电
    private WatchQuickSwitchItem noDisturbItem;     // 勿扰模式
    private WatchQuickSwitchItem reservePowerItem;  // 保留电量
    private WatchQuickSwitchItem powerSaveModeItem; // 省电模式
    private WatchQuickSwitchItem callPositionItem;  // 通话位置
    private WatchQuickSwitchItem autoAnswerItem;    // 自动接听
    private WatchQuickSwitchItem disAllowShutdownItem; // 禁止关机

    /**
     * The same list instance is given to the adapter, and refreshList clears and refills it in
     * place.
     */
    private List<WatchQuickSwitchItem> quickSwitchList = new ArrayList<>();
    private WatchQuickSwitchAdapter adapter;

    /**
     * LoadingDialogUtil.showDialog receives the dialog held here and returns the one to keep, and
     * both request callbacks close whatever this field holds when they finish.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_config_quick_switch_activity);
        setToolbarTitle(R.string.quick_switch);

        // This has to run before refreshList, because refreshList reads the item fields that this
        // call fills in.
        initQuickSwitchList();
        RecyclerView rvQuickSwitch = (RecyclerView) findViewById(R.id.rv_watch_config_quick_switch);
        // If the view is not found, adapter stays null and no rows can be shown.
        if (rvQuickSwitch != null) {
            rvQuickSwitch.setLayoutManager(new LinearLayoutManager(this));
            rvQuickSwitch.setHasFixedSize(true);
            rvQuickSwitch.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            adapter = new WatchQuickSwitchAdapter(quickSwitchList);
            rvQuickSwitch.setAdapter(adapter);
        }

        // One variable is reused for both subscriptions, since each one is handed to
        // SubscriptionUtility right after it is created.
        Subscription subscription;

        subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshList();
                    }
                });
        // Both subscriptions are registered under the same key, toString(), so one remove call in
        // onDestroy cancels both of them.
        SubscriptionUtility.add(toString(), subscription);

        subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshList();
                    }
                });
        SubscriptionUtility.add(toString(), subscription);

        // The list is built at once from whatever config is already cached, and the settings
        // request follows. The rows are rebuilt again only if the model then fires its
        // config-change event.
        refreshList();
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing by the same toString() key stops both change subscriptions, so refreshList is
        // not called after the activity is destroyed.
        SubscriptionUtility.remove(toString());
    }

    /**
     * Each item uses one numeric type code for both the detail screen extra and requestSetsWatch:
     * 0 strange call, 1 no disturb, 2 reserve power, 6 power save, 3 call position, 5 auto answer,
     * 4 disallow shutdown.
     */
    private void initQuickSwitchList() {
        // 陌生来电
        strangeCallItem = new WatchQuickSwitchItem();
        strangeCallItem.setIconResId(R.drawable.quick_switch_strange_call);
        strangeCallItem.setTitleResId(R.string.strange_call);
        strangeCallItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                // Tapping the row opens the detail screen, and the type code tells it which switch
                // to edit.
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 0);
                startActivity(intentQuickSwitchDetail);
            }
        });
        strangeCallItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current status is passed as it is, and requestSetsWatch inverts it. The
                // local status is not changed here, so the switch image changes only when
                // refreshList runs again.
                requestSetsWatch(0, strangeCallItem.getItemStatus());
            }
        });

        // 勿扰模式
        noDisturbItem = new WatchQuickSwitchItem();
        noDisturbItem.setIconResId(R.drawable.quick_switch_no_disturb);
        noDisturbItem.setTitleResId(R.string.no_disturb);
        noDisturbItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 1);
                startActivity(intentQuickSwitchDetail);
            }
        });
        noDisturbItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(1, noDisturbItem.getItemStatus());
            }
        });

        // 保留电量
        reservePowerItem = new WatchQuickSwitchItem();
        reservePowerItem.setIconResId(R.drawable.quick_switch_reserve_power);
        reservePowerItem.setTitleResId(R.string.reserve_power);
        reservePowerItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 2);
                startActivity(intentQuickSwitchDetail);
            }
        });
        reservePowerItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(2, reservePowerItem.getItemStatus());
            }
        });

        // 省电模式
        powerSaveModeItem = new WatchQuickSwitchItem();
        powerSaveModeItem.setIconResId(R.drawable.quick_switch_power_save_mode);
        powerSaveModeItem.setTitleResId(R.string.power_save_mode);
        powerSaveModeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                // The power save item uses code 6 even though it is the fourth row, so the codes
                // do not follow list order.
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 6);
                startActivity(intentQuickSwitchDetail);
            }
        });
        powerSaveModeItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(6, powerSaveModeItem.getItemStatus());
            }
        });

        // 通话位置
        callPositionItem = new WatchQuickSwitchItem();
        callPositionItem.setIconResId(R.drawable.quick_switch_call_position);
        callPositionItem.setTitleResId(R.string.call_position);
        callPositionItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 3);
                startActivity(intentQuickSwitchDetail);
            }
        });
        callPositionItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(3, callPositionItem.getItemStatus());
            }
        });

        // 自动接听
        autoAnswerItem = new WatchQuickSwitchItem();
        autoAnswerItem.setIconResId(R.drawable.quick_switch_auto_answer);
        autoAnswerItem.setTitleResId(R.string.auto_answer);
        autoAnswerItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 5);
                startActivity(intentQuickSwitchDetail);
            }
        });
        autoAnswerItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(5, autoAnswerItem.getItemStatus());
            }
        });

        // 禁止关机
        disAllowShutdownItem = new WatchQuickSwitchItem();
        disAllowShutdownItem.setIconResId(R.drawable.quick_switch_disallow_shutdown);
        disAllowShutdownItem.setTitleResId(R.string.disallow_shutdown);
        disAllowShutdownItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitchDetail = new Intent(WatchQuickSwitchActivity.this,
                        WatchQuickSwitchDetailActivity.class);
                intentQuickSwitchDetail.putExtra("INTENT_KEY_QUICK_SWITCH_TYPE", 4);
                startActivity(intentQuickSwitchDetail);
            }
        });
        disAllowShutdownItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetsWatch(4, disAllowShutdownItem.getItemStatus());
            }
        });
    }

    /**
     * Rebuilds the visible rows from the current config. When no config is cached, the list is
     * cleared and the adapter is notified, so no rows are shown.
     */
    private void refreshList() {
        // The list is cleared first so that repeated refreshes do not add the same items twice.
        quickSwitchList.clear();

        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {
            // 陌生来电
            strangeCallItem.setItemStatus(watchConfigInfo.getStrangeCall());
            quickSwitchList.add(strangeCallItem);

            // The no-disturb and reserve-power rows appear only when the skin model allows them,
            // so row positions change. Each item keeps its own listeners with fixed type codes, so
            // the requests still use the correct type.
            if (AppManager.getInstance().getWatchSkinModel().isShowNoDisturb(this)) {
                // 勿扰模式
                noDisturbItem.setItemStatus(watchConfigInfo.getNoDisturb());
                quickSwitchList.add(noDisturbItem);
            }

            if (AppManager.getInstance().getWatchSkinModel().isShowReservePower(this)) {
                // 保留电量
                reservePowerItem.setItemStatus(watchConfigInfo.getReservePower());
                quickSwitchList.add(reservePowerItem);
            }

            // 省电模式
            powerSaveModeItem.setItemStatus(watchConfigInfo.getPowerSaveMode());
            quickSwitchList.add(powerSaveModeItem);

            // 通话位置
            callPositionItem.setItemStatus(watchConfigInfo.getCallPosition());
            quickSwitchList.add(callPositionItem);

            // 自动接听
            autoAnswerItem.setItemStatus(watchConfigInfo.getAutoAnswer());
            quickSwitchList.add(autoAnswerItem);

            // 禁止关机
            disAllowShutdownItem.setItemStatus(watchConfigInfo.getDisAllowShutdown());
            quickSwitchList.add(disAllowShutdownItem);

            // The list given here is the one the adapter already holds, so this call is needed
            // only to make that link explicit. The notify call that follows is what redraws the
            // rows.
            adapter.setDataSet(quickSwitchList);
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestGetSets() {
        // The settings request is sent only when a current watch id exists; with no id, nothing is
        // requested and no dialog appears.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            // The request object is final because the callback reads its state and finishCode each
            // time an event arrives.
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
            signal.subscribe(new Action1<ResManager.Event>() {
                                 @Override
                                 public void call(ResManager.Event event) {
                                     // Only StateChanged events are handled. Getting shows the
                                     // loading dialog and Finish closes it, and any finishCode
                                     // other than 10000 is reported as a failed settings fetch
                                     // with that code.
                                     if (event == ResManager.Event.StateChanged) {
                                         if (rr.state == ResRequest.ResRequestState.Getting) {
                                             loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchActivity.this, loadingDialog);
                                         } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                             LoadingDialogUtil.closeDialog(loadingDialog);
                                             if (rr.finishCode != 10000) {
                                                 RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.get_sets_fail, rr.finishCode);
                                             }
                                         }
                                     }
                                 }
                             },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On a stream error, the dialog is closed and the failure is reported
                            // with the fixed code 11, since there is no finishCode to show.
                            LoadingDialogUtil.closeDialog(loadingDialog);

                            RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.get_sets_fail, 11);
                        }
                    });
        }
    }

    /**
     * The requested value is the opposite of the current status, and the type is one of the item
     * codes set in initQuickSwitchList.
     */
    private void requestSetsWatch(int type, int statues) {
        // value 为目标状态，1表示开启，0表示关闭
        int value;
        // Only status 0 counts as off. For example, status 0 posts 1, while status 1, or any other
        // non-zero value such as 2, posts 0.
        if (statues == 0) {
            value = 1;
        } else {
            value = 0;
        }
        final ResRequest rr = new ResRequest();
        // Note the argument order: the request object first, then the target value, then the
        // switch type.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, value, type);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     // The dialog handling is the same as in requestGetSets.
                                     // Because both methods share one loadingDialog field, a set
                                     // request started while a fetch is running replaces the
                                     // dialog the fetch will later close.
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         // Any finishCode other than 10000 is reported with the
                                         // set-failure message and the returned code.
                                         if (rr.finishCode != 10000) {
                                             RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.set_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a stream error, the dialog is closed and the failure is reported with
                        // code 11, the same as in requestGetSets.
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        RequestDialogUtil.show(WatchQuickSwitchActivity.this, R.string.set_fail, 11);
                    }
                });
    }
}
