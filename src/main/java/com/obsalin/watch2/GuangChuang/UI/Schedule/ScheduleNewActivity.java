/*
 * Shows a read-only summary of one schedule (its time, date and content) and lets the user either
 * save it unchanged or open the editing screen. The schedule arrives as a parcelable under
 * INTENT_KEY_SCHEDULE_INFO, taken from saved state after recreation or from the launching intent
 * otherwise, and it is written back under the same key in onSaveInstanceState. The confirm icon
 * sends the schedule to the schedule model. It then follows the request's state events to show a
 * loading dialog, close the screen on success or report the failure code.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

/**
 * @description 新建日程界面
 */
@Deprecated
public class ScheduleNewActivity extends BaseActivity {
    /**
     * Schedule shown and saved by this screen. When no extra was passed it stays null, the view
     * fields are left unset and the confirm icon is never made visible.
     */
    private ScheduleInfo scheduleInfo;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_new_activity);

        // Saved state wins over the intent, so a recreated activity keeps the instance it last
        // saved rather than the original extra.
        if(null != savedInstanceState) {
            scheduleInfo = savedInstanceState.getParcelable("INTENT_KEY_SCHEDULE_INFO");
        } else {
            scheduleInfo = getIntent().getParcelableExtra("INTENT_KEY_SCHEDULE_INFO");
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);

        if(null != scheduleInfo) {
            if(null != ivConfirm) {
                ivConfirm.setVisibility(View.VISIBLE);
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSaveSchedule(scheduleInfo);
                    }
                });
            }

            // getDateTime holds seconds since the epoch, so it is scaled to milliseconds; the
            // 1000L literal keeps the product in long arithmetic, e.g. 1700000000 becomes
            // 1700000000000.
            Date date = new Date(scheduleInfo.getDateTime() * 1000L);
            SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
            if(null != tvTime) {
                tvTime.setText(timeSDF.format(date));
            }

            if(null != tvDate) {
                tvDate.setText(dateSDF.format(date));
            }

            if(null != tvContent) {
                tvContent.setText(scheduleInfo.getContent());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads first, so recreation restores this exact
        // schedule.
        outState.putParcelable("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
    }

    /**
     * RelativeLayout(日程概览)被点击
     * @param view
     */
    public void onClickRlNewSchedule(View view) {
        // Hands the current schedule to the editing screen under the same key that screen reads.
        Intent intent = new Intent(this, ScheduleSetActivity.class);
        intent.putExtra("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
        startActivity(intent);
    }

    /**
     * 保存日程
     */
    private void requestSaveSchedule(ScheduleInfo scheduleInfo) {
        // rr is filled in by the schedule model as the request progresses; the callbacks read its
        // state and finishCode whenever a StateChanged event arrives.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getScheduleModel()
                .requestResSaveSchedule( rr, scheduleInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 // Events other than StateChanged are ignored. Getting opens the
                                 // loading dialog and keeps the returned instance so later
                                 // branches can close it; Finish closes it and then either ends
                                 // the screen on code 10000 or shows the set_fail dialog with the
                                 // returned code.
                                 if (ResManager.Event.StateChanged == event) {
                                     // 设置中:显示
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil
                                                 .showDialog(ScheduleNewActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         if (rr.finishCode == 10000) {
                                             finish();
                                         } else {
                                             RequestDialogUtil.show(ScheduleNewActivity.this,
                                                     R.string.set_fail,
                                                     rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    // An error on the stream closes the dialog and reports failure with the fixed
                    // code 11 instead of a code from rr.
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(ScheduleNewActivity.this, R.string.set_fail, 11);
                    }
                });
    }
}
