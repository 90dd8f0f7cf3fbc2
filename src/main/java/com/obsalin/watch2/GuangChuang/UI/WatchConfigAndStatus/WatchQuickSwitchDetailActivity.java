/*
 * Shows a detail screen for one of seven watch quick switches, chosen by an integer type from the
 * launching intent, and lets the user toggle that switch on the watch. onCreate fills in the
 * title, guide image and explanation for the type. It then subscribes to the model's config-change
 * event and draws the switch once; each later event redraws it from the current WatchConfigInfo.
 * Tapping the switch sends the opposite value through the model and shows request progress in a
 * loading dialog. The switch image changes only when refreshSwitch runs again.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WatchQuickSwitchDetailActivity extends BaseActivity {
    private ImageView ivBackground;
    private ImageView ivSwitch;
    private TextView tvExplain;
    private LoadingDialog loadingDialog;
    /**
     * An index from 0 to 6 that picks the screen content in initView and the config field read in
     * refreshSwitch; it is also sent with each set request.
     */
    private int quickSwitchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_quick_swith_detail_activity);

        // Read before initView and refreshSwitch, since both of them switch on this value.
        quickSwitchType = (Integer)getIntent().getSerializableExtra("INTENT_KEY_QUICK_SWITCH_TYPE");
        initView();

        // Every change event redraws the switch; the Integer the event emits is ignored.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfoChangeEvent().subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshSwitch();
                    }
                });
        // Keyed by this activity's toString(), so onDestroy can remove the same entry.
        SubscriptionUtility.add(toString(), subscription);

        // Draws the first state without waiting for an event; if no config is loaded yet, the
        // switch keeps the state set in the layout.
        refreshSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same key as onCreate, so the change-event subscription ends with the activity.
        SubscriptionUtility.remove(toString());
    }

    private void initView(){
        ivBackground=(ImageView)findViewById(R.id.iv_backgroud);
        ivSwitch=(ImageView)findViewById(R.id.iv_switch);
        tvExplain=(TextView)findViewById(R.id.tv_explain);

        // Types outside 0 to 6 leave the title, image and text as the layout sets them.
        switch (quickSwitchType){
            case 0:
                setToolbarTitle(R.string.strange_call);
                ivBackground.setImageResource(R.drawable.quick_switch_strange_call_guide);
                tvExplain.setText(R.string.quick_switch_explain_strange_call);
                break;
            case 1:
                setToolbarTitle(R.string.no_disturb);
                ivBackground.setImageResource(R.drawable.quick_switch_no_disturb_guide);
                tvExplain.setText(R.string.quick_switch_explain_no_disturb);
                break;
            case 2:
                setToolbarTitle(R.string.reserve_power);
                ivBackground.setImageResource(R.drawable.quick_switch_reserve_power_guide);
                tvExplain.setText(R.string.quick_switch_explain_reserve_power);
                break;
            case 3:
                setToolbarTitle(R.string.call_position);
                ivBackground.setImageResource(R.drawable.quick_switch_call_position_guide);
                tvExplain.setText(R.string.quick_switch_explain_call_position);
                break;
            case 4:
                setToolbarTitle(R.string.disallow_shutdown);
                ivBackground.setImageResource(R.drawable.quick_switch_disallow_shutdown_guide);
                tvExplain.setText(R.string.quick_switch_explain_disallow_shutdown);
                break;
            case 5:
                setToolbarTitle(R.string.auto_answer);
                ivBackground.setImageResource(R.drawable.quick_switch_auto_answer_guide);
                tvExplain.setText(R.string.quick_switch_explain_auto_answer);
                break;
            case 6:
                setToolbarTitle(R.string.power_save_mode);
                ivBackground.setImageResource(R.drawable.quick_switch_powersave_mode_guide);
                tvExplain.setText(R.string.quick_switch_explain_powersave_mode);
                break;
        }
    }

    /**
     * Maps the config field for quickSwitchType to on or off: 0 means off and any other value
     * means on. Nothing is redrawn when getCurrentWatchConfigInfo returns null.
     */
    private void refreshSwitch(){
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().
                getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if(watchConfigInfo != null){
            // Stays true for an unknown type, so such a switch is drawn as off.
            boolean isSwitchOff = true;
            switch (quickSwitchType){
                case 0:
                    if(watchConfigInfo.getStrangeCall() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 1:
                    if(watchConfigInfo.getNoDisturb() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 2:
                    if(watchConfigInfo.getReservePower() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 3:
                    if(watchConfigInfo.getCallPosition() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 4:
                    if(watchConfigInfo.getDisAllowShutdown() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 5:
                    if(watchConfigInfo.getAutoAnswer() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
                case 6:
                    if(watchConfigInfo.getPowerSaveMode() == 0) isSwitchOff = true;
                    else isSwitchOff = false;
                    break;
            }
            // Selected means on; for example, type 1 with getNoDisturb() returning 2 gives
            // isSwitchOff false and a selected switch.
            ivSwitch.setSelected(!isSwitchOff);
        }
    }

    public void onClickIvSwitch(View v){
        requestSetsWatch();
    }

    private void requestSetsWatch(){
        // Sends the opposite of what is shown: a selected (on) switch sends 0 and an unselected
        // one sends 1. The switch is not flipped here; it waits for refreshSwitch.
        final int value = (ivSwitch.isSelected() ? 0 : 1);

        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal =
                AppManager.getInstance().getWatchConfigAndStatusModel()
                        .requestResPostSetsWatch(rr, value, quickSwitchType);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are handled; Getting opens the loading dialog and
                // Finish closes it.
                if(event == ResManager.Event.StateChanged){
                    if(rr.state == ResRequest.ResRequestState.Getting){
                        // The returned dialog is kept in the field, so the Finish branch and the
                        // error handler close this same dialog.
                        loadingDialog = LoadingDialogUtil.showDialog(WatchQuickSwitchDetailActivity.this, loadingDialog);
                    } else if(rr.state == ResRequest.ResRequestState.Finish){
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Any finish code other than 10000 is reported with the set_fail message
                        // and that code.
                        if(rr.finishCode != 10000){
                            RequestDialogUtil.show(WatchQuickSwitchDetailActivity.this, R.string.set_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On an error the dialog is closed and the failure is shown with the fixed code
                // 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchQuickSwitchDetailActivity.this,
                        R.string.set_fail,
                        11);
            }
        });
    }
}
