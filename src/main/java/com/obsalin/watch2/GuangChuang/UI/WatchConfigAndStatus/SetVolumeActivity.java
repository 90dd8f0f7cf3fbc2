/*
 * Lets the user pick a watch volume level from 1 to 6 with a seek bar and step buttons, then sends
 * it to the watch. On creation it subscribes to the model's config-change event, fills the screen
 * from the cached config, and asks the watch for its current settings. Each change event redraws
 * the level from the model again. currentVolumeLevel is the one value shared by the seek bar
 * listener, the step buttons, refreshUI and the send call, so whichever touched it last decides
 * what confirm sends. A successful send closes the screen.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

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

public class SetVolumeActivity extends BaseActivity {
    /**
     * Inclusive bounds used by the step buttons and by refreshUI; the seek bar listener enforces
     * only the lower one.
     */
    private static final int MIN_VOLUME_LEVEL = 1;
    private static final int MAX_VOLUME_LEVEL = 6;

    /**
     * Level that requestSetVolume sends; it stays at the minimum until refreshUI reads a config or
     * the user moves it.
     */
    private int currentVolumeLevel = MIN_VOLUME_LEVEL;

    private SeekBar sbVolumeLevel;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_set_volume_activity);
        setToolbarTitle(R.string.watch_volume);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

        sbVolumeLevel = (SeekBar) findViewById(R.id.sb_volume_level);
        sbVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress at or below 1, including 0, snaps the bar back to 1, so a drag never
                // stores a level under MIN_VOLUME_LEVEL. There is no upper check here; the bar's
                // own maximum bounds a drag.
                if (progress <= MIN_VOLUME_LEVEL) {
                    seekBar.setProgress(MIN_VOLUME_LEVEL);
                    progress = MIN_VOLUME_LEVEL;
                }

                currentVolumeLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Redraws whenever the model reports a config change, ignoring the integer payload. The
        // subscription is stored under this activity's toString so that onDestroy can remove it by
        // the same key.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUI();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Draws the cached config at once, before the settings request below returns.
        refreshUI();

        requestGetSets();

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSetVolume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * Each step moves the level by one and stops at the bound, then moves the bar to match. For
     * example, at level 1 a tap on down does nothing.
     */
    public void onClickIvVolumeDown(View view) {
        if (currentVolumeLevel > MIN_VOLUME_LEVEL) {
            currentVolumeLevel--;
            refreshVolumeLevel();
        }
    }

    /**
     * At level 6 a tap on up does nothing; from 5 it goes to 6 and the bar follows.
     */
    public void onClickIvVolumeUp(View view) {
        if (currentVolumeLevel < MAX_VOLUME_LEVEL) {
            currentVolumeLevel++;
            refreshVolumeLevel();
        }
    }

    /**
     * Moving the bar to a new value fires onProgressChanged, which stores the same value back into
     * currentVolumeLevel.
     */
    private void refreshVolumeLevel() {
        sbVolumeLevel.setProgress(currentVolumeLevel);
    }

    /**
     * Reads the model's cached config, not the network; with no config yet, nothing changes. The
     * watch's volume is clamped into 1..6: 0 becomes 1, 9 becomes 6, and 4 stays 4.
     */
    private void refreshUI() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {
            int volume = watchConfigInfo.getVolume();
            if (volume < MIN_VOLUME_LEVEL) {
                currentVolumeLevel = MIN_VOLUME_LEVEL;
            } else if (volume > MAX_VOLUME_LEVEL) {
                currentVolumeLevel = MAX_VOLUME_LEVEL;
            } else {
                currentVolumeLevel = volume;
            }

            refreshVolumeLevel();
        }
    }

    /**
     * Fetches the watch's settings only when a current watch id is set; with none, the screen
     * keeps its cached values. Progress arrives as StateChanged events whose meaning is read from
     * rr.state: Getting opens the shared loading dialog, Finish closes it, and any finishCode
     * other than 10000 is shown as a failure. This callback leaves the level untouched on success.
     */
    private void requestGetSets() {
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    if (event == ResManager.Event.StateChanged) {
                        if (rr.state == ResRequest.ResRequestState.Getting) {
                            loadingDialog = LoadingDialogUtil.showDialog(SetVolumeActivity.this, loadingDialog);
                        } else if (rr.state == ResRequest.ResRequestState.Finish) {
                            LoadingDialogUtil.closeDialog(loadingDialog);

                            if (rr.finishCode != 10000) {
                                RequestDialogUtil.show(SetVolumeActivity.this, R.string.get_sets_fail, rr.finishCode);
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A stream error also closes the dialog and reports code 11 in place of a
                    // finish code.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    RequestDialogUtil.show(SetVolumeActivity.this, R.string.get_sets_fail, 11);
                }
            });
        }
    }

    /**
     * Sends currentVolumeLevel as it stands when confirm is tapped, reusing the same loading
     * dialog field. finishCode 10000 closes the activity; any other code shows a failure and keeps
     * the screen open, so the user can send again.
     */
    private void requestSetVolume() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetVolume(rr, currentVolumeLevel);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(SetVolumeActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(SetVolumeActivity.this, R.string.volume_set_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(SetVolumeActivity.this, R.string.volume_set_fail, 11);
            }
        });
    }
}
