/*
 * Lets the user pick a begin and end time of day on four wheels (hour and minute for each) and
 * returns both as seconds. The times come from intent extras or saved state and are converted
 * through the local calendar to select wheel items. On confirm, each pair of wheel positions is
 * turned back into seconds on the fixed date 2 January 1970. Only times where begin is earlier
 * than end are returned with RESULT_OK.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ClassTimeSetTimeActivity extends BaseActivity {
	private WheelView wvHourBegin;
	private WheelView wvMinuteBegin;
	private WheelView wvHourEnd;
	private WheelView wvMinuteEnd;
	/**
	 * Times are in seconds since the epoch, matching what ClassTimeSetActivity stores. Only the
	 * hour and minute are used to position the wheels.
	 */
	private Long beginTime;
	private Long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtime_set_time_activity);
		// Saved state comes first, so the wheel positions from before a recreation win over the
		// original extras.
		if (savedInstanceState != null) {
			beginTime = savedInstanceState.getLong("INTENT_KEY_CALSSTIME_BEGINTIME");
			endTime = savedInstanceState.getLong("INTENT_KEY_CALSSTIME_ENDTIME");
		} else {
			beginTime = getIntent().getLongExtra("INTENT_KEY_CALSSTIME_BEGINTIME", 0);
			endTime = getIntent().getLongExtra("INTENT_KEY_CALSSTIME_ENDTIME", 0);
		}
		initView();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 开始时间
		GregorianCalendar calendarBegin = new GregorianCalendar(1970, 0, 2, wvHourBegin.getCurrentItem(), wvMinuteBegin.getCurrentItem());
		beginTime = calendarBegin.getTimeInMillis() / 1000;
		// 结束时间
		GregorianCalendar calendarEnd = new GregorianCalendar(1970, 0, 2, wvHourEnd.getCurrentItem(), wvMinuteEnd.getCurrentItem());
		endTime = calendarEnd.getTimeInMillis() / 1000;
		outState.putLong("INTENT_KEY_CALSSTIME_BEGINTIME", beginTime);
		outState.putLong("INTENT_KEY_CALSSTIME_ENDTIME", endTime);
	}

	private void initView() {
		setToolbarTitle(R.string.time);
		// 确认
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GregorianCalendar calendarBegin = new GregorianCalendar(1970, 0, 2, wvHourBegin.getCurrentItem(), wvMinuteBegin.getCurrentItem());
				beginTime = calendarBegin.getTimeInMillis() / 1000;

				GregorianCalendar calendarEnd = new GregorianCalendar(1970, 0, 2, wvHourEnd.getCurrentItem(), wvMinuteEnd.getCurrentItem());
				endTime = calendarEnd.getTimeInMillis() / 1000;
				// Both values share the same fixed date, so this compares times of day only. For
				// example, 09:00 against 08:45 is rejected, and equal times are rejected too.
				if (beginTime >= endTime) {
					new ConfirmDialog.Builder(ClassTimeSetTimeActivity.this)
							.setTitle(R.string.hint)
							.setMessage(R.string.begin_time_later_than_end_time)
							.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("INTENT_KEY_CALSSTIME_BEGINTIME", beginTime);
					intent.putExtra("INTENT_KEY_CALSSTIME_ENDTIME", endTime);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// Seconds are converted to milliseconds and read back in the local zone, so the wheels
		// show the hour and minute that was saved.
		Date begin = new Date(beginTime * 1000);
		Date end = new Date(endTime * 1000);
		Calendar calendarBegin = Calendar.getInstance();
		calendarBegin.setTime(begin);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(end);
		// 时分
		wvHourBegin = (WheelView) findViewById(R.id.wv_hour_begin);
		wvMinuteBegin = (WheelView) findViewById(R.id.wv_minute_begin);
		wvHourEnd = (WheelView) findViewById(R.id.wv_hour_end);
		wvMinuteEnd = (WheelView) findViewById(R.id.wv_minute_end);
		// 开始时间
		wvHourBegin.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		wvHourBegin.setCurrentItem(calendarBegin.get(Calendar.HOUR_OF_DAY));
		wvHourBegin.setVisibleItems(3);
		wvHourBegin.setCyclic(true);
		wvMinuteBegin.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		wvMinuteBegin.setCurrentItem(calendarBegin.get(Calendar.MINUTE));
		wvMinuteBegin.setVisibleItems(3);
		wvMinuteBegin.setCyclic(true);
		// 结束时间
		wvHourEnd.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		wvHourEnd.setCurrentItem(calendarEnd.get(Calendar.HOUR_OF_DAY));
		wvHourEnd.setVisibleItems(3);
		wvHourEnd.setCyclic(true);
		wvMinuteEnd.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		wvMinuteEnd.setCurrentItem(calendarEnd.get(Calendar.MINUTE));
		wvMinuteEnd.setVisibleItems(3);
		wvMinuteEnd.setCyclic(true);
	}
}
