/*
 * Lets the user pick a date with three cyclic wheels and returns it to the caller as a yyyy-MM-dd
 * string. The starting date comes from the intent, or from saved state after recreation, and is
 * spread onto the year, month and day wheels. Changing the year or month rebuilds the day wheel so
 * it never offers more days than that month has. Confirming reads the wheels back into a Calendar
 * and finishes with RESULT_OK and the date under INTENT_KEY_TRACK_CHOOSE_DATE.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.OnWheelChangedListener;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.NoDoubleClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrackChooseDateActivity extends BaseActivity implements OnWheelChangedListener {
    /**
     * Date handed in and returned; it only changes on confirm, so after recreation the wheels
     * start again from the date first passed in.
     */
    private String currDate;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_choose_date_activity);
        setToolbarTitle(R.string.date);

        if (savedInstanceState != null) {
            currDate = savedInstanceState.getString("INTENT_KEY_TRACK_CHOOSE_DATE");
        } else {
            Intent intent = getIntent();
            currDate = intent.getStringExtra("INTENT_KEY_TRACK_CHOOSE_DATE");
        }
        initView();
    }

    private void initView() {
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Wheel items are offsets: year item 0 is 1900, month items are 0-based like
                // Calendar.MONTH, and day item 0 is day 1.
                calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
                calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
                calendar.set(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem() + 1);
                currDate = sdf.format(calendar.getTime());

                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_TRACK_CHOOSE_DATE", currDate);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);

        Date date = DateTimeUtils.getDateFromString(currDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // year
        int startYear = 1900;
        // The year wheel spans 1900 to ten years after the current year, so a year's item index is
        // the year minus 1900.
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 10;
        wvYear.setViewAdapter(new NumericWheelAdapter(this, startYear, endYear));
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        wvYear.setVisibleItems(3);
        wvYear.setCyclic(true);
        // Only the year and month wheels get the changing listener, since only they change how
        // many days the day wheel needs.
        wvYear.addChangingListener(this);

        // month
        wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        wvMonth.setVisibleItems(3);
        wvMonth.setCyclic(true);
        wvMonth.addChangingListener(this);

        // day
        updateDays();
        // The day item is set after updateDays has sized the day wheel for the chosen year and
        // month.
        wvDay.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        wvDay.setVisibleItems(3);
        wvDay.setCyclic(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("INTENT_KEY_TRACK_CHOOSE_DATE", currDate);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());

        // Day 1 is set before asking for the maximum because a calendar still on day 31 would roll
        // past a shorter month, such as February, into the next month and report that month's
        // length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wvDay.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays));
        // Keeps the chosen day when it still fits and clamps it otherwise: day 31 with a 30-day
        // month becomes 30.
        int curDay = Math.min(maxDays, wvDay.getCurrentItem() + 1);
        wvDay.setCurrentItem(curDay - 1, true);
    }


}
