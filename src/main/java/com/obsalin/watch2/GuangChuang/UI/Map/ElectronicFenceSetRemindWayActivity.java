/*
 * Lets the user choose how a watch's electronic fence alerts: on entering, on leaving, or when the
 * wearer has not entered by a set time. The fence object comes from the launching intent, or from
 * the saved state after recreation. The list clicks, the hour and minute wheels and the week
 * picker edit it in place, and it is returned with RESULT_OK when the toolbar confirm icon is
 * tapped. initData must run before initView, and initView before the adapter is built, because
 * initView decides the preselected row from the fence type. Days are picked in SelectActivity and
 * arrive back through onActivityResult.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters.NumericWheelAdapter;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ElectronicFenceSetRemindWayActivity extends BaseActivity
{
    /**
     * Row positions in the list; their order must match the order in which initData adds labels to
     * remindWayList. Each maps to a fence type code: enter to 2, leave to 3, not-entered-in-time
     * to 0.
     */
    private final static int TYPE_ENTER_POSITION = 0,
			TYPE_LEAVE_POSITION = 1,
    		TYPE_NOT_ENTER_AT_TIME_POSITION = 2;

    private ElectronicFenceInfo electronicFenceInfo;
    private List<String> remindWayList;
	/**
	 * selectableDayList holds the seven labels shown by the day picker, and numberList holds the
	 * bare numerals used for the short day summary in tvWeek; both use indexes 0 to 6 for days 1
	 * to 7.
	 */
	private ArrayList<String> selectableDayList, numberList;
    private String pauseMark;

    private SetRemindWayAdapter setRemindWayAdapter;
    private WheelView wvHour, wvMinute;
	private TextView tvWeek;
	private LinearLayout llWeek, llTime;
    /**
     * Row preselected in the list, set by initView; it stays 0 (enter) when the fence type is none
     * of 0, 2 or 3.
     */
    private int defaultPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_set_remind_way_activity);

        setToolbarTitle(R.string.remind_way);

		// Saved state is read first so edits made before a recreation survive; a fresh launch
		// takes the fence from the intent.
		if(savedInstanceState != null){
			electronicFenceInfo = (ElectronicFenceInfo) savedInstanceState.getSerializable("INTENT_KEY_ELECTRONICFENCE_INFO");
		}else{
			electronicFenceInfo = (ElectronicFenceInfo) getIntent().getSerializableExtra("INTENT_KEY_ELECTRONICFENCE_INFO");
		}

		tvWeek = (TextView)findViewById(R.id.tv_fence_remind_week);
		llWeek = (LinearLayout)findViewById(R.id.ll_week);
		llTime = (LinearLayout)findViewById(R.id.ll_time);

		//init data
		initData();

		//init view
		initView();

        RecyclerView rvRemindWay = (RecyclerView) findViewById(R.id.rv_remind_way);

        if (rvRemindWay != null) {
            rvRemindWay.setHasFixedSize(true);
            rvRemindWay.setLayoutManager(new LinearLayoutManager(this));
            rvRemindWay.setItemAnimator(new RecyclerViewItemAnimator());

            setRemindWayAdapter = new SetRemindWayAdapter(this, remindWayList, defaultPosition);

            setRemindWayAdapter.setOnItemClickListener(new
                    RecyclerViewOnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int adapterPosition) {
                            // Taps outside the list or on the row already chosen are ignored, so
                            // the type and the panels change only on a real switch.
                            if (adapterPosition < 0 ||
                                    adapterPosition >= setRemindWayAdapter.getItemCount()) {
                                return;
                            }

                            if (adapterPosition == setRemindWayAdapter
                                    .getSelectPosition()) {
                                return;
                            }

                            int formerPosition = setRemindWayAdapter.getSelectPosition();

                            setRemindWayAdapter.setSelectPosition(adapterPosition);

                            // Both the old and the new row are redrawn so that only one shows as
                            // selected.
                            setRemindWayAdapter.notifyItemChanged(formerPosition);
                            setRemindWayAdapter.notifyItemChanged(adapterPosition);

							// Only the timed reminder needs days and a time, so the panels show
							// just for it; the other two types hide them and blank the day text,
							// but the stored week is left unchanged.
							if(adapterPosition == TYPE_NOT_ENTER_AT_TIME_POSITION){
								llWeek.setVisibility(View.VISIBLE);
								llTime.setVisibility(View.VISIBLE);
								electronicFenceInfo.setType(0);
								refreshLlWeek();
							}else{
								llWeek.setVisibility(View.GONE);
								llTime.setVisibility(View.GONE);
								tvWeek.setText(" ");
								if(adapterPosition == TYPE_ENTER_POSITION){
									electronicFenceInfo.setType(2);
								}else {
									electronicFenceInfo.setType(3);
								}
							}
                        }
                    });
            rvRemindWay.setAdapter(setRemindWayAdapter);
		}
    }

	private void initView() {
		if(electronicFenceInfo != null){
			// Maps the stored type to a row and shows or hides the week and time panels to match.
			if(electronicFenceInfo.getType() == 0){
				defaultPosition = TYPE_NOT_ENTER_AT_TIME_POSITION;
				llTime.setVisibility(View.VISIBLE);
				llWeek.setVisibility(View.VISIBLE);
				refreshLlWeek();
			}else {
				if (electronicFenceInfo.getType() == 2) {
					defaultPosition = TYPE_ENTER_POSITION;
					llTime.setVisibility(View.GONE);
					llWeek.setVisibility(View.GONE);
					tvWeek.setText("");
				}else if(electronicFenceInfo.getType() == 3) {
					defaultPosition = TYPE_LEAVE_POSITION;
					llWeek.setVisibility(View.GONE);
					llTime.setVisibility(View.GONE);
					tvWeek.setText("");
				}
			}

			Date triggerTime;
			// An empty or "0" trigger time means none is set, so the wheels start at 08:30.
			if(electronicFenceInfo.getTriggerTime().equals("")
					|| electronicFenceInfo.getTriggerTime().equals("0")){
				triggerTime = DateTimeUtils.getDateFromString("08:30");
			}else{
				triggerTime = DateTimeUtils.getDateFromString(electronicFenceInfo.getTriggerTime());
			}

			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(triggerTime);

			wvHour = (WheelView) findViewById(R.id.wv_hour);
			wvMinute = (WheelView) findViewById(R.id.wv_minute);

			// The wheels are cyclic, so scrolling past 23 or 59 wraps to 0; each wheel index
			// equals the hour or minute value.
			wvHour.setViewAdapter(new NumericWheelAdapter(ElectronicFenceSetRemindWayActivity.this,
					0, 23));
			wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			wvHour.setVisibleItems(3);
			wvHour.setCyclic(true);

			wvMinute.setViewAdapter(new NumericWheelAdapter(ElectronicFenceSetRemindWayActivity.this,
					0, 59));
			wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
			wvMinute.setVisibleItems(3);
			wvMinute.setCyclic(true);
		}

		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the timed type, the wheel values become the trigger time, and a week must be
				// chosen before the result is returned; with no week, a dialog appears and the
				// screen stays open. Other types store "0" as the trigger time.
				if (electronicFenceInfo.getType() == 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
					calendar.set(Calendar.MINUTE, wvMinute.getCurrentItem());

					// Only the hour and minute are set on the current calendar; its date part goes
					// to the formatter unchanged.
					electronicFenceInfo.setTriggerTime(ElectronicFenceInfo.TRIGGERTIME_SDF.format(calendar.getTime()));
					if (TextUtils.isEmpty(electronicFenceInfo.getWeek())) {
						new ConfirmDialog.Builder(ElectronicFenceSetRemindWayActivity.this)
								.setTitle(R.string.hint)
								.setMessage(R.string.please_choose_week)
								.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();
						return;
					}
				}else{
					electronicFenceInfo.setTriggerTime("0");
				}

				Intent intent = new Intent();
				intent.putExtra("INTENT_KEY_ELECTRONICFENCE_INFO",electronicFenceInfo);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	/**
	 * Saves the wheel time into the fence before leaving, because onActivityResult calls initView,
	 * which rebuilds the wheels from the stored trigger time; without this step the chosen time
	 * would be reset.
	 */
	public void onClickLlWeek(View view) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
		calendar.set(Calendar.MINUTE, wvMinute.getCurrentItem());
		electronicFenceInfo.setTriggerTime(ElectronicFenceInfo.TRIGGERTIME_SDF.format(calendar.getTime()));
		Intent intentSelectWeek = new Intent(this,SelectActivity.class);
		intentSelectWeek.putExtra("INTENT_KEY_TITLE_RES_ID",R.string.week);
		intentSelectWeek.putExtra("INTENT_KEY_IS_SINGLE_SELECT",false);
		intentSelectWeek.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST",selectableDayList);
		// Stored days run 1 to 7 but the picker uses positions 0 to 6, so each is shifted down by
		// one; for example, stored days 1 and 3 are sent as 0 and 2. The shift is written into the
		// list returned by the fence.
		List<Integer> selectedDayList = electronicFenceInfo.getWeekIntList();
		if(selectedDayList != null && !selectedDayList.isEmpty()){
			for (int i = 0; i < selectedDayList.size(); i++) {
				selectedDayList.set(i,selectedDayList.get(i) - 1);
			}
			intentSelectWeek.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", (ArrayList<Integer>) selectedDayList);
		}

		startActivityForResult(intentSelectWeek,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			switch (requestCode){
				case 0:
					// Picker positions come back as 0 to 6 and are shifted up by one before
					// storing, so positions 0 and 2 become days 1 and 3.
					ArrayList<Integer> selectWeekDays = data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
					for (int i = 0; i < selectWeekDays.size(); i++) {
						selectWeekDays.set(i,selectWeekDays.get(i) + 1);
					}
					electronicFenceInfo.setWeekByIntList(selectWeekDays);
					refreshLlWeek();
			}

			// Reapplies the panels, the row choice and the wheel times from the updated fence, and
			// attaches the confirm handler again.
			initView();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the edited fence across recreation; onCreate reads it back under the same key.
		outState.putSerializable("INTENT_KEY_ELECTRONICFENCE_INFO", electronicFenceInfo);
	}

	private void initData() {
        remindWayList = new ArrayList<>();
        remindWayList.add(getString(R.string.fence_remind_way_enter));
        remindWayList.add(getString(R.string.fence_remind_way_leave));
		remindWayList.add(getString(R.string.fence_remind_way_not_enter_at_time));

		selectableDayList = new ArrayList<>();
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

        pauseMark = getString(R.string.pause_mark);
    }

	/**
	 * Builds the day summary from the stored day numbers, skipping any outside 1 to 7 and putting
	 * pauseMark between entries. For example, days 1 and 3 give numberList entries 0 and 2 joined
	 * by the mark, and with no valid days the text is empty.
	 */
	private void refreshLlWeek(){
		List<Integer> weekIntList = electronicFenceInfo.getWeekIntList();
		String week = "";
		if (weekIntList != null && !weekIntList.isEmpty()) {
			for (Integer integer : weekIntList) {
				if (integer > 0 && integer <= 7) {
					if (!week.equals("")) {
						week = week.concat(pauseMark);
					}
					week = week.concat(numberList.get(integer - 1));
				}
			}
		}
		tvWeek.setText(week);
	}
}
