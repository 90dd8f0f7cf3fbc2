/*
 * Edits one class-time entry (a title, a begin and end time of day, and a set of weekdays) and
 * saves it to, or deletes it from, the watch config model. onCreate loads the entry from the model
 * by the id in the launching intent; the id "-1" opens the screen in add mode. Each row opens a
 * child screen with startActivityForResult, and onActivityResult writes the returned value into
 * the shared classTimeInfo before redrawing. The confirm icon checks the entry and sends a save
 * request, and the delete button sends a delete request. Both requests drive a loading dialog from
 * the request state and close the screen when the finish code is 10000.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.ClassTimeInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ClassTimeSetActivity extends BaseActivity {
	/**
	 * The entry being edited. The result of each child screen is written into this object, and the
	 * save request sends this object.
	 */
	private ClassTimeInfo classTimeInfo;
	/**
	 * "-1" selects add mode. Any other value is also the id sent by the delete request.
	 */
	private String classTimeId;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvRepeat;
	private LoadingDialog loadingDialog;
	/**
	 * Seven weekday labels, built in initData. They are passed to SelectActivity, so position 0 is
	 * weekday 1.
	 */
	private ArrayList<String> selectableDayList;
	/**
	 * Seven day-number labels indexed by weekday minus one. refreshLlWeek joins them into the
	 * repeat row text.
	 */
	private ArrayList<String> numberList;
	private String pauseMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ContentView
		setContentView(R.layout.watch_classtime_set_activity);
		// The id is compared with equals() at once, so the intent is expected to always carry this
		// extra.
		classTimeId = getIntent().getStringExtra("INTENT_KEY_CLASSTIME_ID");
		classTimeInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getClassTimeInfo(classTimeId);

		// 标题栏
		Button btnDeleteClassTime = (Button) findViewById(R.id.btn_dissolve_group);
		// The delete button is only made visible here, for an entry that already exists.
		if (classTimeId.equals("-1")) {
			setToolbarTitle(R.string.add_classtime);
		} else {
			setToolbarTitle(R.string.edit_classtime);
			btnDeleteClassTime.setVisibility(View.VISIBLE);
		}

		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSaveClassTime();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_classtime_title);
		tvTime = (TextView) findViewById(R.id.tv_classtime_time);
		tvRepeat = (TextView) findViewById(R.id.tv_classtime_repeat);

		// initData must run before initView, because refreshLlWeek reads numberList and pauseMark.
		initData();
		initView();
	}

	private void initView() {
		if (classTimeInfo != null) {
			tvTitle.setText(classTimeInfo.getTitle());
			// 时间
			Date begin = new Date(classTimeInfo.getBeginTime() * 1000);
			Date end = new Date(classTimeInfo.getEndTime() * 1000);
			String time = ClassTimeInfo.CLASSTIME_SDF.format(begin) + "-" + ClassTimeInfo.CLASSTIME_SDF.format(end);
			tvTime.setText(time);
			// 周
			refreshLlWeek();
		}
	}

	/**
	 * Request code 8 pairs with case 8 in onActivityResult, which reads the title back.
	 */
	public void onClickLlTitle(View view) {
		Intent intentTime = new Intent(this, ClassTimeSetTitleActivity.class);
		intentTime.putExtra("INTENT_KEY_CLASSTIME_TITLE", classTimeInfo.getTitle());
		startActivityForResult(intentTime, 8);
	}

	/**
	 * Request code 7 pairs with case 7, which reads both times back in seconds.
	 */
	public void onClickLlTime(View view) {
		Intent intentTime = new Intent(this, ClassTimeSetTimeActivity.class);
		intentTime.putExtra("INTENT_KEY_CALSSTIME_BEGINTIME", classTimeInfo.getBeginTime());
		intentTime.putExtra("INTENT_KEY_CALSSTIME_ENDTIME", classTimeInfo.getEndTime());
		startActivityForResult(intentTime, 7);
	}

	/**
	 * Request code 0 pairs with case 0. The multi-select screen receives the seven labels and the
	 * positions that are already selected.
	 */
	public void onClickLlRepeat(View view) {
		Intent intentSelectRepeatDays = new Intent(this, SelectActivity.class);
		intentSelectRepeatDays.putExtra("INTENT_KEY_TITLE_RES_ID", R.string.week);
		intentSelectRepeatDays.putExtra("INTENT_KEY_IS_SINGLE_SELECT", false);
		intentSelectRepeatDays.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", selectableDayList);
		List<Integer> selectedDayList = classTimeInfo.getWeekIntList();
		if (selectedDayList != null && !selectedDayList.isEmpty()) {
			// weekdays are 1-based, list positions are 0-based
			for (int i = 0; i < selectedDayList.size(); i++) {
				selectedDayList.set(i, selectedDayList.get(i) - 1);
			}
			intentSelectRepeatDays.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST", (ArrayList<Integer>) selectedDayList);
		}
		startActivityForResult(intentSelectRepeatDays, 0);
	}

	public void onClickBtnDeleteClassTime(View view) {
		requestDeleteClassTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled screens and results without data leave the entry unchanged.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
					case 8:
						classTimeInfo.setTitle(data.getStringExtra("INTENT_KEY_CLASSTIME_TITLE"));
						break;
					case 7:
						classTimeInfo.setBeginTime(data.getLongExtra("INTENT_KEY_CALSSTIME_BEGINTIME", 0));
						classTimeInfo.setEndTime(data.getLongExtra("INTENT_KEY_CALSSTIME_ENDTIME", 0));
						break;
					case 0:
						// The positions come back 0-based and are shifted to weekdays, for example
						// [0, 2] becomes [1, 3].
						ArrayList<Integer> selectWeekDays = data.getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
						for (int i = 0; i < selectWeekDays.size(); i++) {
							selectWeekDays.set(i, selectWeekDays.get(i) + 1);
						}
						classTimeInfo.setWeekByIntList(selectWeekDays);
						refreshLlWeek();
						break;
					default:
						break;
				}
				// The screen is redrawn after any accepted result, so a new title or time shows at
				// once.
				initView();
			}
		}
	}

	private void initData() {
		this.selectableDayList = new ArrayList<>();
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
	 * Builds the repeat text from the entry's weekdays. For example, [1, 3, 5] gives the first,
	 * third and fifth numberList labels joined by pauseMark. Values outside 1..7 are skipped, and
	 * an empty or null list clears the row.
	 */
	private void refreshLlWeek() {
		List<Integer> weekIntList = classTimeInfo.getWeekIntList();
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
		tvRepeat.setText(week);
	}

	//网络请求
	private void requestSaveClassTime() {
		// Same title rules as the title screen, which is non-empty and at most 12 characters. At
		// least one weekday is also required. Nothing is sent until all three checks pass.
		if (TextUtils.isEmpty(classTimeInfo.getTitle())) {
			RequestDialogUtil.showCheck(this, R.string.class_time_title_cannot_be_empty);
		} else if (classTimeInfo.getTitle().length() > 12) {
			RequestDialogUtil.showCheck(this, R.string.class_time_title_cannot_over_12);
		} else if (classTimeInfo.getWeekIntList().isEmpty()) {
			RequestDialogUtil.showCheck(this, R.string.please_choose_week);
		} else {
			//Request
			final ResRequest rr = new ResRequest();
			Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSaveClassTime(rr, classTimeInfo);
			// Each StateChanged event is checked against rr.state. Getting shows or reuses the
			// loading dialog, and Finish closes it and then either finishes or reports the finish
			// code.
			signal.subscribe(new Action1<ResManager.Event>() {
				@Override
				public void call(ResManager.Event event) {
					if (event == ResManager.Event.StateChanged) {
						if (rr.state == ResRequest.ResRequestState.Getting) {
							loadingDialog = LoadingDialogUtil.showDialog(ClassTimeSetActivity.this, loadingDialog);
						} else if (rr.state == ResRequest.ResRequestState.Finish) {
							LoadingDialogUtil.closeDialog(loadingDialog);
							// A finish code of 10000 is taken as success and closes the screen.
							// Any other code is shown with the save failure message.
							if (rr.finishCode == 10000) {
								finish();
							} else {
								RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.save_class_time_fail, rr.finishCode);
							}
						}
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					LoadingDialogUtil.closeDialog(loadingDialog);
					// On an error from the observable, the dialog is closed and the failure
					// message is shown with code 11.
					RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.save_class_time_fail,11);
				}
			});
		}
	}

	private void requestDeleteClassTime() {
		//Request
		final ResRequest rr = new ResRequest();
		// Deletes by classTimeId and follows the same state handling as the save request, with the
		// delete failure message.
		Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResDelClassTime(rr,classTimeId);
		signal.subscribe(new Action1<ResManager.Event>() {
			@Override
			public void call(ResManager.Event event) {
				if (event == ResManager.Event.StateChanged) {
					if (rr.state == ResRequest.ResRequestState.Getting) {
						loadingDialog = LoadingDialogUtil.showDialog(ClassTimeSetActivity.this, loadingDialog);
					} else if (rr.state == ResRequest.ResRequestState.Finish) {
						LoadingDialogUtil.closeDialog(loadingDialog);
						if (rr.finishCode == 10000) {
							finish();
						} else {
							RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.del_class_time_fail, rr.finishCode);
						}
					}
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				LoadingDialogUtil.closeDialog(loadingDialog);
				RequestDialogUtil.show(ClassTimeSetActivity.this, R.string.del_class_time_fail, 11);
			}
		});
	}
}
