/*
 * Lists the watch's class-time alarms and lets the user open, add or toggle one. onCreate wires a
 * RecyclerView to a ClassTimeAdapter, subscribes to the model's list-change event, and then asks
 * the model to load the list. Each change event pulls the current list from the model into both
 * the activity field and the adapter. Loading and saving each create a ResRequest, hand it to the
 * model, and watch its StateChanged events to show or close the shared loading dialog and to
 * report failures.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.ClassTimeInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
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

public class ClassTimeActivity extends BaseActivity {
    /**
     * Shared by the load and save requests. On each Getting state the current dialog is passed to
     * LoadingDialogUtil.showDialog and its return value is stored here; Finish or a stream error
     * closes it.
     */
    private LoadingDialog loadingDialog;
    private ClassTimeAdapter classTimeAdapter;
    /**
     * Stays null until the first list change event. refreshClassTimeInfoList then points this
     * field and the adapter at the same list, so row clicks index the same list the adapter draws.
     */
    private List<ClassTimeInfo> classTimeInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_classtime_activity);

        //标题
        setToolbarTitle(R.string.class_time);

        RecyclerView rvClassTime = (RecyclerView) findViewById(R.id.rv_classtime);
        if(rvClassTime != null) {
            rvClassTime.setLayoutManager(new LinearLayoutManager(ClassTimeActivity.this));
            rvClassTime.setHasFixedSize(true);
            rvClassTime.addItemDecoration(new RecyclerViewListDecoration(ClassTimeActivity.this, LinearLayoutManager.VERTICAL));
            // The list is still null here, and the adapter's getItemCount treats that as zero
            // rows.
            classTimeAdapter = new ClassTimeAdapter(this, classTimeInfoList, R.layout.classtime_item);
            classTimeAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    Intent intent = new Intent(ClassTimeActivity.this, ClassTimeSetActivity.class);
                    // Sends the clicked item's id under the same extra key that the add button
                    // fills with "-1".
                    intent.putExtra("INTENT_KEY_CLASSTIME_ID", classTimeInfoList.get(adapterPosition).getId());
                    startActivity(intent);
                }
            });
            // Must be set before the adapter is attached. Each ViewHolder decides when it is built
            // whether to hook up its switch click, and it only does so if this listener already
            // exists.
            classTimeAdapter.setOnSwitchClickListener(new RecyclerViewOnImageViewClickListener() {
                @Override
                public void onImageViewClick(View v, int adapterPosition) {
                    ClassTimeInfo classTimeInfo = classTimeAdapter.getItem(adapterPosition);
                    // A status of 1 becomes 0 and any other value becomes 1. The item object is
                    // changed in place before the save request is sent.
                    if(classTimeInfo.getStatus() == 1) {
                        classTimeInfo.setStatus(0);
                    } else {
                        classTimeInfo.setStatus(1);
                    }
                    // Only refreshClassTimeInfoList calls notifyDataSetChanged, so the switch
                    // image shows the new status once the next list change event arrives.
                    requestSaveClassTime(classTimeInfo);

                }
            });
            rvClassTime.setAdapter(classTimeAdapter);
        }

        //监听上课闹钟列表变化的消息
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getClassTimeInfoListChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshClassTimeInfoList();
                    }
                });
        // Keyed by toString(), the same key onDestroy passes to SubscriptionUtility.remove, so
        // both calls must come from this instance for the listener to be dropped.
        SubscriptionUtility.add(toString(), subscription);

        //读取上课闹钟信息列表
        requestGetClassTime();
    }

    @Override
    protected void onDestroy() {
        //取消对上课闹钟列表变化的监听
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    private void refreshClassTimeInfoList() {
        // Replaces the list reference rather than filling the old list, hands that same reference
        // to the adapter, then redraws every row.
        classTimeInfoList = AppManager.getInstance().getWatchConfigAndStatusModel().getClassTimeInfoList();
        classTimeAdapter.setDataSet(classTimeInfoList);
        classTimeAdapter.notifyDataSetChanged();
    }

    //添加上课闹钟按钮的单击事件
    public void onClickTvAddClassTime(View view) {
        Intent intent = new Intent(ClassTimeActivity.this, ClassTimeSetActivity.class);
        // Same extra key as a row click, but with "-1" in place of an item id.
        intent.putExtra("INTENT_KEY_CLASSTIME_ID", "-1");
        startActivity(intent);
    }

    /**
     * Called at the end of onCreate after the change-event subscription exists, so any list change
     * event emitted during this load is already observed.
     */
    public void requestGetClassTime() {
        ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetClassTime(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Events other than StateChanged are ignored. The request's state is read from rr,
                // which the model updates, not from the event itself.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ClassTimeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Any finish code other than 10000 is passed to RequestDialogUtil with the
                        // load-failure text; a finish with 10000 shows nothing beyond closing the
                        // dialog.
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ClassTimeActivity.this, R.string.get_class_time_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and reports the fixed code 11 instead of a
                // finish code.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ClassTimeActivity.this, R.string.get_class_time_fail, 11);
            }
        });
    }

    public void requestSaveClassTime(ClassTimeInfo classTimeInfo) {
        ResRequest rr = new ResRequest();
        // Follows the same flow as requestGetClassTime, but passes the edited item and uses the
        // save-failure text for both non-10000 finish codes and stream errors.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSaveClassTime(rr, classTimeInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    // The returned dialog is stored back into the shared field, so a later Finish
                    // from either request closes the same instance.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ClassTimeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(ClassTimeActivity.this, R.string.save_class_time_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ClassTimeActivity.this, R.string.save_class_time_fail, 11);
            }
        });
    }
}
