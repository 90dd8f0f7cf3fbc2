/*
 * Edits or creates a schedule: its content text, a one-time date and time picked on five wheels,
 * or a weekly repeat whose weekdays are chosen in SelectActivity. The schedule comes in as a
 * parcelable from saved state or the intent. initView fills the widgets from it, and the click
 * handlers and the weekday result write the user's choices back into that same object. Confirm
 * validates the text and the chosen moment, stores the time in seconds and sends a save request,
 * and schedules whose id is not "-1" can also be deleted. Both requests follow ResRequest state
 * events to drive a loading dialog and close the screen on success.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.OnWheelChangedListener;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * A single click listener serves the toolbar confirm icon, the week/date toggle buttons, the
 * weekday row and the delete button; the same object is also the change listener of the year and
 * month wheels.
 */
public class ScheduleSetActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private ScheduleInfo scheduleInfo;
    private Button btnWeek;
    private Button btnDate;
    private LinearLayout llWeekDate;
    private LinearLayout llWeek;
    private LinearLayout llDate;
    private TextView tvWeek;
    private EditText etContent;

    private LoadingDialog loadingDialog;

    /**
     * Wheel item indexes map to date fields by offsets used both when filling and when reading:
     * year = index + 1900, month = index (0-based as in Calendar), day = index + 1, hour and
     * minute = index.
     */
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;

    // 多选星期时的选项
    private ArrayList<String> selectableDayList;
    /**
     * Digit labels for weekdays 1 to 7 at indexes 0 to 6, joined with pauseMark to build the text
     * of the weekday row.
     */
    private ArrayList<String> numberList;
    private String pauseMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_set_activity);

        // Saved state takes precedence so a recreated activity keeps the edits held in its last
        // saved schedule.
        if(null != savedInstanceState) {
            scheduleInfo = savedInstanceState.getParcelable("INTENT_KEY_SCHEDULE_INFO");
        } else {
            scheduleInfo = getIntent().getParcelableExtra("INTENT_KEY_SCHEDULE_INFO");
        }

        // initData must run first because initView's refreshLlWeek reads numberList and pauseMark.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the watch-id subscription registered in initView under the same toString key.
        SubscriptionUtility.remove(this.toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("INTENT_KEY_SCHEDULE_INFO", scheduleInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_confirm:
                // Checks run in order, and each failure shows a dialog and breaks out without
                // saving: empty text, more than 20 characters (exactly 20 passes), a one-time date
                // in the past, or a weekly repeat with no weekday.
                String content = etContent.getText().toString();
                if(TextUtils.isEmpty(content)) {
                    RequestDialogUtil.showCheck(this, R.string.schedule_content_cannot_be_empty);
                    break;
                }

                if(content.length() > 20) {
                    RequestDialogUtil.showCheck(this, R.string.schedule_content_cannot_over_20);
                    break;
                }

                // Content is set on the schedule before the later checks, so it stays on the
                // object even if a date check then fails.
                scheduleInfo.setContent(content);

                // getInstance starts from the current time and then every field from year to
                // minute is replaced from the wheels, e.g. year index 124, month index 1, day
                // index 27, hour 9 and minute 30 give 28 Feb 2024 09:30.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
                calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
                calendar.set(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem() + 1);
                calendar.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
                calendar.set(Calendar.MINUTE, wvMinute.getCurrentItem());


                // Only a one-time schedule (repeat 0) must lie in the future; a weekly one (repeat
                // 1) may carry any date but needs at least one weekday.
                if(0 == scheduleInfo.getRepeat()
                        && calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    RequestDialogUtil.showCheck(this, R.string.schedule_cannot_before_now);
                    break;
                }

                if(1 == scheduleInfo.getRepeat() && scheduleInfo.getWeekIntList().isEmpty()) {
                    RequestDialogUtil.showCheck(this, R.string.repeat_schedule_must_set_weekday);
                    break;
                }

                // Stored in whole seconds, the same unit initView multiplies by 1000 when reading
                // it back.
                scheduleInfo.setDateTime(calendar.getTimeInMillis() / 1000);

                requestSaveSchedule(scheduleInfo);
                break;
            case R.id.ll_week:
                Intent intentSelectRepeatDays = new Intent(this, SelectActivity.class);
                intentSelectRepeatDays.putExtra("INTENT_KEY_TITLE_RES_ID", R.string.week);
                intentSelectRepeatDays.putExtra("INTENT_KEY_IS_SINGLE_SELECT", false);
                intentSelectRepeatDays.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", selectableDayList);

                // Weekdays are held as 1 to 7, while SelectActivity works with list positions 0 to
                // 6, so each entry is shifted down by one, e.g. 3 becomes position 2. The shift is
                // written into the list returned by getWeekIntList.
                List<Integer> selectedDayList = scheduleInfo.getWeekIntList();

                if(!(null == selectedDayList || selectedDayList.isEmpty())) {
                    for (int i = 0; i < selectedDayList.size(); i++) {
                        // -1为使Week对应到selectableDayList的索引
                        selectedDayList.set(i, selectedDayList.get(i) - 1);
                    }
                    // The cast requires getWeekIntList to return an ArrayList; any other List type
                    // throws ClassCastException here.
                    intentSelectRepeatDays.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", (ArrayList<Integer>) selectedDayList);
                }

                // Request code 0 is the one onActivityResult handles as the weekday selection.
                startActivityForResult(intentSelectRepeatDays, 0);
                break;
            case R.id.btn_week:
                // A second press on the already active button does nothing, so repeat and
                // visibility are only touched on a real switch.
                if(btnWeek.isSelected()) {
                    break;
                }

                btnWeek.setSelected(true);
                btnDate.setSelected(false);
                llWeek.setVisibility(View.VISIBLE);
                llDate.setVisibility(View.GONE);
                // Switching modes only changes repeat and section visibility; the weekday list and
                // the wheel values stay as they were.
                scheduleInfo.setRepeat(1);
                break;
            case R.id.btn_date:
                if(btnDate.isSelected()) {
                    break;
                }

                btnDate.setSelected(true);
                llWeek.setVisibility(View.GONE);
                llDate.setVisibility(View.VISIBLE);
                btnWeek.setSelected(false);
                scheduleInfo.setRepeat(0);
                break;
            case R.id.btn_delete_schedule:
                requestDeleteSchedule();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the schedule untouched.
        if(RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case 0:
                // SelectWeekday
                ArrayList<Integer> selectWeekDays = data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");

                // Shifts the returned positions 0 to 6 back to weekdays 1 to 7, e.g. position 0
                // becomes 1, before storing them and redrawing the row.
                for(int i = 0; i < selectWeekDays.size(); i++) {
                    selectWeekDays.set(i, selectWeekDays.get(i) + 1);
                }

                scheduleInfo.setWeekByIntList(selectWeekDays);
                refreshLlWeek();
                break;
            default:
                break;
        }

    }

    private void initData() {
        selectableDayList = new ArrayList<>();
        // Entry i is the week label followed by digit i+1, so its position matches weekday i+1
        // after the shift done in onClick and onActivityResult.
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.one)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.two)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.three)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.four)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.five)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.six)));
        selectableDayList.add(getString(R.string.week).concat(getString(R.string.seven)));

        numberList = new ArrayList<>();
        numberList.add(getString(R.string.one));
        numberList.add(getString(R.string.two));
        numberList.add(getString(R.string.three));
        numberList.add(getString(R.string.four));
        numberList.add(getString(R.string.five));
        numberList.add(getString(R.string.six));
        numberList.add(getString(R.string.seven));

        // Separator placed between weekday digits in the row text.
        pauseMark = getString(R.string.pause_mark);
    }

    private void initView() {
        // An id of "-1" marks a schedule not yet saved; it picks the title here and keeps the
        // delete button hidden further down.
        if(scheduleInfo.getId().equals("-1")) {
            setToolbarTitle(R.string.new_schedule);
        } else {
            setToolbarTitle(R.string.edit_schedule);
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        btnWeek = (Button) findViewById(R.id.btn_week);
        btnDate = (Button) findViewById(R.id.btn_date);
        llWeekDate = (LinearLayout) findViewById(R.id.ll_week_date);
        llWeek = (LinearLayout) findViewById(R.id.ll_week);
        llDate = (LinearLayout) findViewById(R.id.ll_date);

        wvYear = (WheelView) findViewById(R.id.wv_year);
        wvMonth = (WheelView) findViewById(R.id.wv_month);
        wvDay = (WheelView) findViewById(R.id.wv_day);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMinute = (WheelView) findViewById(R.id.wv_minute);
        Button btnDeleteSchedule = (Button) findViewById(R.id.btn_delete_schedule);

        tvWeek = (TextView) llWeek.findViewById(R.id.tv_item_content);
        etContent = (EditText) findViewById(R.id.et_content);

        // Set Listener
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
        btnDate.setOnClickListener(this);

        // performClick runs after the listeners are set, so onClick applies the matching mode,
        // sets repeat and shows the week or date section.
        if(1 == scheduleInfo.getRepeat()) {
            btnWeek.performClick();
        } else {
            btnDate.performClick();
        }

        ((TextView) llWeek.findViewById(R.id.tv_item_title)).setText(R.string.week);
        llWeek.setOnClickListener(this);
        refreshLlWeek();

        refreshContent();

        Date date = new Date(scheduleInfo.getDateTime() * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Year
        int startYear = 1900;
        // The year wheel spans 1900 to ten years past the current year, and the selected index is
        // the year minus 1900, e.g. 2024 sits at 124.
        int endYear = Calendar.getInstance().get(Calendar.YEAR) + 10;
        wvYear.setViewAdapter(new NumericWheelAdapter(this, startYear, endYear));
        wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);

        wvYear.setVisibleItems(3);
        wvYear.setCyclic(true);
        wvYear.addChangingListener(this);

        // Month
        wvMonth.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
        // Calendar.MONTH is already 0-based, so it is used directly as the index into the 1 to 12
        // labels.
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));

        wvMonth.setVisibleItems(3);
        wvMonth.setCyclic(true);
        wvMonth.addChangingListener(this);

        // Day
        updateDays();
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        wvDay.setVisibleItems(3);
        wvDay.setCyclic(true);

        // Hour
        wvHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
        wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

        wvHour.setVisibleItems(3);
        wvHour.setCyclic(true);

        // Minute
        wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
        wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));

        wvMinute.setVisibleItems(3);
        wvMinute.setCyclic(true);

        // Delete is offered only for schedules that already have an id.
        if(!scheduleInfo.getId().equals("-1")) {
            btnDeleteSchedule.setVisibility(View.VISIBLE);
            btnDeleteSchedule.setOnClickListener(this);
        }

        // Each change of the current watch id calls showOrHideLlWeek again; the subscription is
        // keyed by this.toString() so onDestroy can remove it.
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        showOrHideLlWeek();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);
        showOrHideLlWeek();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    private void showOrHideLlWeek() {
        // The week/date section is made visible in every case, both at start and on each watch id
        // change.
        llWeekDate.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the weekday text from the schedule, skipping values outside 1 to 7 and putting
     * pauseMark only between entries, e.g. [1, 3, 9] gives the digits for one and three with one
     * separator. An empty or null list yields an empty row.
     */
    private void refreshLlWeek() {
        List<Integer> weekIntList = scheduleInfo.getWeekIntList();

        String week = "";
        if(!(null == weekIntList || weekIntList.isEmpty())) {
            for(Integer integer : weekIntList) {
                if(integer > 0 && integer <= 7) {
                    if(!week.equals("")) {
                        week = week.concat(pauseMark);
                    }
                    week = week.concat(numberList.get(integer - 1));
                }
            }
        }

        tvWeek.setText(week);
    }

    private void refreshContent() {
        etContent.setText(scheduleInfo.getContent());
        // Moves the cursor to the end of the loaded text.
        etContent.setSelection(etContent.length());
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays() {
        // Day is set to 1 before asking for the month length so the calendar cannot roll into the
        // next month, e.g. today's 31 applied to February.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, wvYear.getCurrentItem() + 1900);
        calendar.set(Calendar.MONTH, wvMonth.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wvDay.setViewAdapter(new NumericWheelAdapter(this, 1, maxDays));

        // Clamps the kept day to the new length, e.g. day 31 becomes 30 (index 29) when switching
        // to a 30-day month.
        int curDay = Math.min(maxDays, wvDay.getCurrentItem() + 1);
        wvDay.setCurrentItem(curDay - 1, true);
    }

    /**
     * 保存日程
     */
    private void requestSaveSchedule(ScheduleInfo scheduleInfo) {
        // rr is updated by the schedule model, and StateChanged events drive the dialog from its
        // state; on finish code 10000 the screen returns RESULT_OK to its caller before finishing.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getScheduleModel()
                .requestResSaveSchedule( rr, scheduleInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (ResManager.Event.StateChanged == event) {
                    // 设置中:显示
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil
                                .showDialog(ScheduleSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            RequestDialogUtil.show(ScheduleSetActivity.this,
                                    R.string.save_schedule_fail,
                                    rr.finishCode);
                        }
                    }
                }
            }
        },
                new Action1<Throwable>() {
                    // A stream error closes the dialog and reports failure with the fixed code 11.
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(ScheduleSetActivity.this, R.string.save_schedule_fail, 11);
                    }
                });
    }

    /**
     * 删除日程
     */
    private void requestDeleteSchedule() {
        // Deletes by the schedule's id; unlike saving, success finishes without setting a result.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getScheduleModel()
                .requestResDeleteSchedule( rr, scheduleInfo.getId());
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (ResManager.Event.StateChanged == event) {
                    // 设置中:显示
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil
                                .showDialog(ScheduleSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(ScheduleSetActivity.this,
                                    R.string.delete_schedule_fail,
                                    rr.finishCode);
                        }
                    }
                }
            }
        },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(ScheduleSetActivity.this, R.string.delete_schedule_fail, 11);
                    }
                });
    }
}
