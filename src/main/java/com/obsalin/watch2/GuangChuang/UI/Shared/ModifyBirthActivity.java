/*
 * Lets the user change a watch's birth date with three wheel pickers and send the new date to the
 * server. onCreate reads a WatchInfo from the saved state or the launching intent and parses its
 * birth string into currDate. initView then positions the year, month and day wheels from that
 * date. Year and month changes rebuild the day wheel through updateDays, so it never offers more
 * days than the month has. Confirm writes the wheel selection back into the WatchInfo as
 * yyyy-MM-dd, and requestModifyWatchInfo submits it and returns the updated object as the activity
 * result on success.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.OnWheelChangedListener;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;

public class ModifyBirthActivity extends BaseActivity implements OnWheelChangedListener{

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    /**
     * Date the wheels start from: parsed from the watch's birth string before initView, then
     * overwritten with the wheel selection on confirm or on state save.
     */
    private Date currDate;

    private LoadingDialog loadingDialog;
    /**
     * Passed in by the caller and edited in place; its birth field is what is sent to the server
     * and handed back in the result intent.
     */
    private WatchInfo watchInfo;

    /**
     * The fixed US locale keeps the digits ASCII whatever the device language, so the birth string
     * always has the same yyyy-MM-dd shape.
     */
    private static final SimpleDateFormat BIRTH_SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_choose_date_activity);
        setToolbarTitle(R.string.date);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        // Only type 1, which is also the default when the extra is missing, loads a WatchInfo and
        // wires the confirm button.
        int type = getIntent().getIntExtra(
                "INTENT_KEY_MODIFY_TYPE", 1);
        switch (type) {
            case 1:
                // After recreation the saved copy wins over the intent extra, because
                // onSaveInstanceState stored the user's unconfirmed wheel choice in it.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo)
                            savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo != null) {
                    currDate = DateTimeUtils.getDateFromString(watchInfo.getBirth());
                    initView();
                    ivConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            // Wheel indexes map back to calendar fields: year index 90 means 1990,
                            // month index 2 means March (Calendar.MONTH is zero-based), and day
                            // index 9 means day 10.
                            calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
                            calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
                            calendar.set(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem() + 1);
                            currDate = calendar.getTime();
                            // All three fields are set before getTime, so the lenient Calendar
                            // normalises only once. The day has already been capped by updateDays
                            // to the selected month's length, which keeps the date from rolling
                            // into the next month.
                            watchInfo.setBirth(BIRTH_SDF.format(currDate));
                            requestModifyWatchInfo(watchInfo);
                        }
                    });
                }
                else {
                    // Without a WatchInfo the method stops here, before either initView call, so
                    // the wheels get no adapters.
                    return;
                }
                break;
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (watchInfo != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
            calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
            calendar.set(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem() + 1);
            currDate = calendar.getTime();
            watchInfo.setBirth(BIRTH_SDF.format(currDate));
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    private void initView() {
        //Year wheel
        wvYear = (WheelView) findViewById(R.id.wv_year);
        //Month wheel
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        //Day wheel
        wvDay = (WheelView) findViewById(R.id.wv_day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);

        // The year wheel spans 1900 through ten years past the current year, and its item index is
        // the year minus 1900, so a 1990 birth selects item 90.
        int startYear = 1900;
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 10;
        wvYear.setViewAdapter(new NumericWheelAdapter(this, startYear, endYear));
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        wvYear.setVisibleItems(3);
        wvYear.setCyclic(true);
        // Year and month register this activity as their listener so onChanged can resize the day
        // wheel; the day wheel does not, since changing the day never alters the month length.
        wvYear.addChangingListener(this);

        // month
        wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        // The zero-based Calendar.MONTH equals the wheel index, while the adapter displays 1 to
        // 12.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        wvMonth.setVisibleItems(3);
        wvMonth.setCyclic(true);
        wvMonth.addChangingListener(this);

        // day
        updateDays();
        // updateDays runs before this line, so the day wheel already has an adapter sized to the
        // stored month; the index is the day minus 1.
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvDay.setVisibleItems(3);
        wvDay.setCyclic(true);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays() {
        // The day is set to 1 before getActualMaximum so that today's day-of-month cannot push the
        // lenient Calendar into the next month, for example when February is chosen on the 31st.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900 + wvYear.getCurrentItem());
        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wvDay.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays));
        // Keeps the chosen day if it fits and otherwise clamps to the last day: moving from the
        // 31st to February 2000 gives min(29, 31) = 29, which is item 28.
        int curDay = Math.min(maxDays, wvDay.getCurrentItem() + 1);
        wvDay.setCurrentItem(curDay - 1, true);
    }

    /**
     * rr is shared with the watch model, which updates its state and emits StateChanged events;
     * the observer reads rr on each event.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ModifyBirthActivity.this, loadingDialog);
                    }
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the success code, and the edited WatchInfo goes back to the
                        // caller with RESULT_OK. Any other code leaves the screen open and shows
                        // the failure dialog with that code.
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                            setResult(RESULT_OK, intent);
                            ModifyBirthActivity.this.finish();
                        } else {
                            RequestDialogUtil.show(ModifyBirthActivity.this,
                                    R.string.modify_birth_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the loading dialog and reports code 11 through the same
                // failure dialog.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ModifyBirthActivity.this,
                        R.string.modify_birth_fail, 11);
            }
        });
    }

}
