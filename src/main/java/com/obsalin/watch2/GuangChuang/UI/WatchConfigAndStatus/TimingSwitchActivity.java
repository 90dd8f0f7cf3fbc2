/*
 * Shows and edits the watch's scheduled power-on and power-off settings from the model's current
 * WatchConfigInfo. onCreate subscribes to the model's config-change event so refresh redraws both
 * switch icons and both times whenever the config changes, draws once right away, then requests
 * the latest settings through requestGetSets. Tapping a switch flips its flag on the model's
 * TimingSwitchInfo and sends the whole object through requestSetTimingSwitch. Tapping a time opens
 * TimingSwitchSetTimeActivity with the stored time and a type of 0 for power-on or 1 for
 * power-off. Each request reports progress through a ResRequest whose state drives the loading
 * dialog.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Description:
 * 定时开关机页面
 */

public class TimingSwitchActivity extends BaseActivity {
    private ImageView ivOnSwitch, ivOffSwitch;
    private TextView tvOnSwitch, tvOffSwitch;
    /**
     * Shared by both requests: showDialog returns the dialog to keep here, so the later
     * closeDialog call on finish or error acts on that same instance.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_timing_switch_activity);

        setToolbarTitle(R.string.power_timer);

        tvOnSwitch = (TextView) findViewById(R.id.tv_on_switch);
        tvOffSwitch = (TextView) findViewById(R.id.tv_off_switch);
        ivOnSwitch = (ImageView) findViewById(R.id.iv_on_switch);
        ivOffSwitch = (ImageView) findViewById(R.id.iv_off_switch);
        // Subscribed before the first refresh and before the fetch, so no change event fired after
        // this point is missed; the Integer payload is ignored.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refresh();
                    }
                });
        // Registered under this activity's toString key, and onDestroy removes it with the same
        // key, so the key must stay the same between the two calls.
        SubscriptionUtility.add(this.toString(), subscription);
        refresh();

        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * Falls back to a TimingSwitchInfo with both switches off and both times 0 when there is no
     * config or no timing info, so the views always get a value. The fallback is only drawn and
     * never stored in the model.
     */
    private void refresh() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = null;
        if (watchConfigInfo != null) {
            timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
        }
        if (timingSwitchInfo == null) {
            timingSwitchInfo = new TimingSwitchInfo();
            timingSwitchInfo.setOnEnable(false);
            timingSwitchInfo.setOffEnable(false);
            timingSwitchInfo.setOnTime(0L);
            timingSwitchInfo.setOffTime(0L);
        }
        if (timingSwitchInfo.isOnEnable()) {
            ivOnSwitch.setImageResource(R.drawable.switch_on_yellow);
        } else {
            ivOnSwitch.setImageResource(R.drawable.switch_off);
        }
        if (timingSwitchInfo.isOffEnable()) {
            ivOffSwitch.setImageResource(R.drawable.switch_on_yellow);
        } else {
            ivOffSwitch.setImageResource(R.drawable.switch_off);
        }
        // Times are held in seconds, as TimingSwitchSetTimeActivity stores them, and are passed as
        // a decimal string with an HH:mm pattern in the default locale.
        tvOnSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOnTime()), new SimpleDateFormat("HH:mm", Locale.getDefault())));
        tvOffSwitch.setText(DateTimeUtils.getDate(String.valueOf(timingSwitchInfo.getOffTime()), new SimpleDateFormat("HH:mm", Locale.getDefault())));
    }

    public void onClickIvOnSwitch(View view) {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null && watchConfigInfo.getTimingSwitchInfo() != null) {
            TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
            // Unlike refresh, this path uses no fallback and does nothing for a null timing info.
            timingSwitchInfo.setOnEnable(!timingSwitchInfo.isOnEnable());
            // Sends the whole TimingSwitchInfo with only the on flag changed, so the off flag and
            // both times go out as they are.
            requestSetTimingSwitch(timingSwitchInfo);
        }
    }

    /**
     * Same as onClickIvOnSwitch but for the power-off flag; nothing happens while the config or
     * its timing info is null.
     */
    public void onClickIvOffSwitch(View view) {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null && watchConfigInfo.getTimingSwitchInfo() != null) {
            TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
            timingSwitchInfo.setOffEnable(!timingSwitchInfo.isOffEnable());
            requestSetTimingSwitch(timingSwitchInfo);
        }
    }

    /**
     * Opens the time picker with the current power-on time, type 0. Like the toggles,
     * it does nothing when watchConfigInfo is null.
     */
    public void onClickLlOnTime(View view) {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = watchConfigInfo == null ? null : watchConfigInfo.getTimingSwitchInfo();
        if (timingSwitchInfo != null) {
            Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOnTime());
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 0);
            startActivity(intentTimingSwitchSetTime);
        }
    }

    /**
     * Same as onClickLlOnTime but passes the power-off time and type 1, which
     * TimingSwitchSetTimeActivity uses to pick the off title and write the off time.
     */
    public void onClickLlOffTime(View view) {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        TimingSwitchInfo timingSwitchInfo = watchConfigInfo == null ? null : watchConfigInfo.getTimingSwitchInfo();
        if (timingSwitchInfo != null) {
            Intent intentTimingSwitchSetTime = new Intent(this, TimingSwitchSetTimeActivity.class);
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TIME", timingSwitchInfo.getOffTime());
            intentTimingSwitchSetTime.putExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 1);
            startActivity(intentTimingSwitchSetTime);
        }
    }

    /**
     * Reacts only to StateChanged events: Getting shows the loading dialog, and Finish closes it
     * and reports get_sets_fail for any code other than 10000. Nothing here writes to the views.
     */
    private void requestGetSets() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if (e == ResManager.Event.StateChanged)
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the only finish code treated as success.
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(TimingSwitchActivity.this, R.string.get_sets_fail, rr.finishCode);
                        }
                    }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // Errors from the observable carry no finish code, so the fixed code 11 is shown
                // instead.
                RequestDialogUtil.show(TimingSwitchActivity.this, R.string.get_sets_fail, 11);
            }
        });
    }

    /**
     * Follows the same dialog flow as requestGetSets but stays on this screen after success; a
     * failure shows set_timing_switch_fail.
     */
    private void requestSetTimingSwitch(TimingSwitchInfo timingSwitchInfo) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetTimingSwitch(rr, timingSwitchInfo);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if (e == ResManager.Event.StateChanged)
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            LoadingDialogUtil.closeDialog(loadingDialog);
                            RequestDialogUtil.show(TimingSwitchActivity.this, R.string.set_timing_switch_fail, rr.finishCode);
                        }
                    }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(TimingSwitchActivity.this, R.string.set_timing_switch_fail, 11);
            }
        });
    }
}
