/*
 * Lets the user pick an hour and minute on two cyclic wheels for either the power-on time (type 0)
 * or the power-off time (type 1). The wheels start from a time in seconds, taken from the intent
 * or kept across recreation. On confirm the wheel positions are turned into seconds, written into
 * the model's TimingSwitchInfo and sent through requestSetTimingSwitch. The activity closes once
 * the request finishes with code 10000.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import rx.Observable;
import rx.functions.Action1;

/**
 * Description:
 * 定时开关机，设置时间
 */

public class TimingSwitchSetTimeActivity extends BaseActivity {

    private WheelView wvHour;
    private WheelView wvMinute;
    private int type;
    /**
     * Seconds for an hour and minute on 2 January 1970 in the default time zone; only its hour and
     * minute are ever read back.
     */
    private Long time;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timing_switch_set_time_activity);

        setToolbarTitle(R.string.time);
        type = getIntent().getIntExtra("INTENT_KEY_TIMING_SWITCH_TYPE", 0);
        // After recreation the value saved in onSaveInstanceState wins over the intent, so the
        // wheel positions the user had chosen are restored.
        if (savedInstanceState != null) {
            time = savedInstanceState.getLong("INTENT_KEY_TIMING_SWITCH_TIME");
        } else
            time = getIntent().getLongExtra("INTENT_KEY_TIMING_SWITCH_TIME", 0);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same encoding as the confirm button, e.g. 07:30 gives 113400 in UTC and 84600 in UTC+8.
        // Using 2 January keeps the value positive in zones ahead of UTC, e.g. 00:00 in UTC+8
        // gives 57600.
        GregorianCalendar calendar = new GregorianCalendar(1970, 0, 2, wvHour.getCurrentItem(), wvMinute.getCurrentItem());
        outState.putLong("INTENT_KEY_TIMING_SWITCH_TIME", calendar.getTimeInMillis() / 1000);
    }

    private void initView() {
        if (type == 1)
            setToolbarTitle(R.string.timing_switch_off);
        else
            setToolbarTitle(R.string.timing_switch_on);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            // The listener reads wvHour and wvMinute, which are only assigned further down in
            // initView; this works because a click can only come after initView has returned.
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GregorianCalendar calendar = new GregorianCalendar(1970, 0, 2, wvHour.getCurrentItem(), wvMinute.getCurrentItem());
                    time = calendar.getTimeInMillis() / 1000;
                    WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
                    TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
                    // Type 0 writes the on time, and any other type writes the off time.
                    if (type == 0) {
                        timingSwitchInfo.setOnTime(time);
                    } else {
                        timingSwitchInfo.setOffTime(time);
                    }

                    requestSetTimingSwitch(timingSwitchInfo);
                }
            });
        }

        Calendar calendarBegin = Calendar.getInstance();
        // Reading the seconds back in the default zone returns the hour and minute that were
        // encoded. These become the wheel positions directly, since both adapters start at 0.
        calendarBegin.setTimeInMillis(time * 1000);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);
        wvHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        wvHour.setCurrentItem(calendarBegin.get(Calendar.HOUR_OF_DAY));
        wvHour.setVisibleItems(3);
        // Cyclic wheels wrap, so 23 is followed by 0 on the hour wheel and 59 by 0 on the minute
        // wheel.
        wvHour.setCyclic(true);
        wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
        wvMinute.setCurrentItem(calendarBegin.get(Calendar.MINUTE));
        wvMinute.setVisibleItems(3);
        wvMinute.setCyclic(true);
    }

    private void requestSetTimingSwitch(TimingSwitchInfo timingSwitchInfo) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetTimingSwitch(rr, timingSwitchInfo);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event e) {
                if (e == ResManager.Event.StateChanged)
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(TimingSwitchSetTimeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Only success closes the screen and returns to the caller; any other code
                        // keeps the picker open behind the error dialog.
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            LoadingDialogUtil.closeDialog(loadingDialog);
                            RequestDialogUtil.show(TimingSwitchSetTimeActivity.this, R.string.set_timing_switch_fail, rr.finishCode);
                        }
                    }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(TimingSwitchSetTimeActivity.this, R.string.set_timing_switch_fail, 11);
            }
        });
    }
}
