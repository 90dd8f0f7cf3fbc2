/*
 * Shows the watch's schedule reminders in a list and lets the user open, add, switch on or off, or
 * dictate a reminder, and flip the watch's auto-delete schedule setting. onCreate wires the voice
 * button and the adapter. It subscribes to two model change events, one refreshing the list and
 * one refreshing the toolbar button. It then starts the schedule-list and watch-settings requests.
 * Each request method builds its own ResRequest and reacts to StateChanged events by reading
 * rr.state: it shows the shared loadingDialog while Getting and closes it on Finish, reporting any
 * finishCode other than 10000. The model subscriptions are keyed by this.toString() and dropped in
 * onDestroy.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class ScheduleActivity extends BaseActivity {

    /**
     * Still null when handed to the adapter in onCreate, so the list starts empty. It is only
     * filled when refreshSchedule copies in the model's list.
     */
    private List<ScheduleInfo> scheduleInfoList;

    /**
     * Created only when the RecyclerView is found in the layout. refreshSchedule and both row
     * listeners read it without a check.
     */
    private ScheduleAdapter scheduleAdapter;

    /**
     * Its selected state mirrors the watch's auto-delete setting. requestSetAutoDeleteSchedule
     * reads that state to pick the value to send.
     */
    private ImageView ivAutoDeleteSchedule;

    /**
     * Shared by all four request methods. showDialog receives the current instance and its result
     * is stored back, so the requests reuse one dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_activity);

        setToolbarTitle(R.string.schedule_reminder);

        ivAutoDeleteSchedule = (ImageView) findViewById(R.id.iv_toolbar_schedule);

        // A failed recognition and an error both end in the same understand_fail dialog. A success
        // opens the editor with the parsed ScheduleInfo under the same extra key used for list
        // clicks.
        ScheduleUnderstanderButton btnRecord = (ScheduleUnderstanderButton) findViewById(R.id.btn_record);
        RecyclerView rvSchedule = (RecyclerView) findViewById(R.id.rv_schedule);

        if (btnRecord != null) {
            btnRecord.setScheduleUnderstandListener(new ScheduleUnderstanderButton.ScheduleUnderstandListener() {
                @Override
                public void onError() {
                    new ConfirmDialog.Builder(ScheduleActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.understand_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onUnderstandFail() {
                    new ConfirmDialog.Builder(ScheduleActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.understand_fail)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onUnderstandSuccess(ScheduleInfo scheduleInfo) {
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleSetActivity.class);
                    intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
                    startActivity(intent);
                }

                @Override
                public void onNoPermission() {
                    // Puts the app name into the permission hint's format placeholder.
                    String hint = String.format(getString(R.string.record_no_permission_hint), getString(R.string.app_name));

                    new ConfirmDialog.Builder(ScheduleActivity.this)
                            .setTitle(R.string.record_fail)
                            .setMessage(hint)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }


        if (rvSchedule != null) {
            rvSchedule.setLayoutManager(new LinearLayoutManager(this));
            rvSchedule.setHasFixedSize(true);
            rvSchedule.addItemDecoration(new RecyclerViewListDecoration(ScheduleActivity.this, LinearLayoutManager.VERTICAL));

            // scheduleInfoList is null here, so getItemCount returns 0 until refreshSchedule
            // supplies data.
            scheduleAdapter = new ScheduleAdapter(ScheduleActivity.this, scheduleInfoList, R.layout.schedule_item);
            // Both listeners must be set before setAdapter. ScheduleAdapter.ViewHolder attaches
            // click handlers only if a listener already exists when the holder is built.
            scheduleAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleSetActivity.class);
                    // Passes a new ScheduleInfo built from the row's item, not the list's own
                    // instance.
                    ScheduleInfo scheduleInfo = new ScheduleInfo(scheduleAdapter.getItem(position));
                    intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
                    startActivity(intent);
                }
            });

            scheduleAdapter.setOnSwitchClickListener(new RecyclerViewOnImageViewClickListener() {
                @Override
                public void onImageViewClick(View view, int position) {
                    // The row's item is changed in place before saving. Status 1 becomes 0, and
                    // any other value becomes 1. The switch image is redrawn only when the list is
                    // next rebound.
                    ScheduleInfo scheduleInfo = scheduleAdapter.getItem(position);

                    if (scheduleInfo.getStatus() == 1) {
                        scheduleInfo.setStatus(0);
                    } else {
                        scheduleInfo.setStatus(1);
                    }

                    requestSaveSchedule(scheduleInfo);
                }
            });

            rvSchedule.setAdapter(scheduleAdapter);
        }

        // Any list-change event reloads the whole list from the model. The Integer payload is
        // ignored.
        Subscription subscription = AppManager.getInstance().getScheduleModel().getScheduleInfoListChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshSchedule();
                    }
                });
        // Both subscriptions share the key this.toString(), so the single remove call in onDestroy
        // drops them together.
        SubscriptionUtility.add(this.toString(), subscription);

        // Called after subscribing, so a list-change event the model raises for this request
        // reaches refreshSchedule.
        requestGetScheduleList();

        subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshAutoDeleteBtn();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Sets the button from whatever config the model already holds, before requestGetSets asks
        // for fresh settings.
        refreshAutoDeleteBtn();

        requestGetSets();
    }

    @Override
    protected void onDestroy() {

        SubscriptionUtility.remove(this.toString());

        super.onDestroy();
    }

    /**
     * Public and taking a View, the form used for onClick handlers named in a layout.
     */
    public void onClickIvToolbarSchedule(View view) {
        requestSetAutoDeleteSchedule();
    }

    public void onClickIvAddSchedule(View view) {
        // Unlike list clicks, this opens the editor with whatever the model returns for id "-1".
        ScheduleInfo scheduleInfo = AppManager.getInstance().getScheduleModel().getScheduleInfo("-1");

        Intent intent = new Intent(this, ScheduleSetActivity.class);
        intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
        startActivity(intent);
    }

    private void refreshSchedule() {
        // Replaces the adapter's list reference and redraws every row. setDataSet itself does not
        // notify.
        scheduleInfoList = AppManager.getInstance().getScheduleModel().getScheduleInfoList();

        scheduleAdapter.setDataSet(scheduleInfoList);
        scheduleAdapter.notifyDataSetChanged();
    }

    private void refreshAutoDeleteBtn() {
        // With no config or no button, nothing changes. A value of 1 selects the button, and any
        // other value clears it.
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null && ivAutoDeleteSchedule != null) {
            ivAutoDeleteSchedule.setSelected(watchConfigInfo.getAutoDeleteTimeoutSchedule() == 1);
        }
    }

    private void requestGetScheduleList() {
        // The callbacks read state and finishCode from this object, not from the event. It is
        // final so the anonymous classes can capture it.
        final ResRequest rr = new ResRequest();

        Observable<ResManager.Event> signal = AppManager.getInstance().getScheduleModel().requestResGetScheduleList(rr);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Events other than StateChanged are ignored.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        // Only finishCode 10000 counts as success. Any other code is shown with
                        // get_schedule_fail.
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ScheduleActivity.this, R.string.get_schedule_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error also closes the dialog and reports the fixed code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);

                RequestDialogUtil.show(ScheduleActivity.this, R.string.get_schedule_fail, 11);
            }
        });
    }

    private void requestSaveSchedule(ScheduleInfo scheduleInfo) {
        final ResRequest rr = new ResRequest();

        // The same loading and error pattern as requestGetScheduleList. A failed save is reported
        // with save_schedule_fail.
        Observable<ResManager.Event> signal = AppManager.getInstance().getScheduleModel().requestResSaveSchedule(rr, scheduleInfo);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ScheduleActivity.this, R.string.save_schedule_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);

                RequestDialogUtil.show(ScheduleActivity.this, R.string.save_schedule_fail, 11);
            }
        });
    }

    /**
     * Sends the opposite of the button's current state. If the button is selected, newState is 0,
     * otherwise it is 1.
     */
    private void requestSetAutoDeleteSchedule() {
        int newState;
        if (ivAutoDeleteSchedule.isSelected()) {
            newState = 0;
        } else {
            newState = 1;
        }
        // A final copy, so the success callback can pick the on or off message.
        final int value = newState;

        final ResRequest rr = new ResRequest();

        // Passes newState plus the literal 7 to requestResPostSetsWatch as it stands.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetsWatch(rr, newState, 7);

        // doOnNext runs for each event before the subscriber below. On success, the list reload
        // therefore starts before the confirmation dialog appears.
        signal = signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // The reload happens only when the request finishes with 10000. It does not run on
                // Getting events or on failure codes.
                if (event == ResManager.Event.StateChanged && rr.state == ResRequest.ResRequestState.Finish && rr.finishCode == 10000) {
                    requestGetScheduleList();
                }
            }
        });

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        // The message comes from the value sent, not from the refreshed config.
                        // For example, value 1 shows auto_delete_schedule_on.
                        if (rr.finishCode == 10000) {
                            String message;
                            if (value == 1) {
                                message = getString(R.string.auto_delete_schedule_on);
                            } else {
                                message = getString(R.string.auto_delete_schedule_off);
                            }

                            new ConfirmDialog.Builder(ScheduleActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(message)
                                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // A failed finishCode is reported with set_fail. A stream error
                            // reports set_fail with code 11.
                            RequestDialogUtil.show(ScheduleActivity.this, R.string.set_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);

                RequestDialogUtil.show(ScheduleActivity.this, R.string.set_fail, 11);
            }
        });
    }

    private void requestGetSets() {
        // Skipped entirely when the current watch id is null or empty, so no dialog or request
        // happens.
        if (TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            return;
        }

        final ResRequest rr = new ResRequest();

        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ScheduleActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ScheduleActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);

                RequestDialogUtil.show(ScheduleActivity.this, R.string.get_sets_fail, 11);
            }
        });
    }
}
