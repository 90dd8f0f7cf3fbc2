/*
 * Lets the user choose a watch's sex with a single two-sided toggle image and sends the choice to
 * the watch manager model. The image's selected state holds the choice, with selected meaning
 * Woman and unselected meaning Man, and a GestureDetector turns taps on the image into state
 * changes. onCreate loads the WatchInfo from saved state or the intent, sets the initial toggle,
 * and wires the confirm button to write the choice into WatchInfo and call requestModifyWatchInfo.
 * That method shows and closes a loading dialog as the request progresses and returns the updated
 * WatchInfo with RESULT_OK on success.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Shared.Sex;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import rx.Observable;
import rx.functions.Action1;

public class ModifySexActivity extends BaseActivity {

    private ImageView ivSex;
    private LoadingDialog loadingDialog;
    /**
     * Receives every touch on ivSex through the touch listener and reports gestures to
     * SexOnGestureListener.
     */
    private GestureDetector gestureDetector;

    private WatchInfo watchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_sex_activity);

        setToolbarTitle(R.string.sex);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        ivSex = (ImageView) findViewById(R.id.iv_modify_sex);
        gestureDetector = new GestureDetector(this, new SexOnGestureListener());
        ivSex.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The detector's return value becomes the listener's, which decides
                        // whether the rest of the gesture reaches it.
                        return gestureDetector.onTouchEvent(event);
                    }
                }
        );

        // Default 1 is the only handled type; any other type leaves the toggle at Man and the
        // confirm button without a listener.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        Sex sex = Sex.Unknown;

        switch (type) {
            case 1:
                // Saved state wins so the toggle position from before recreation, stored by
                // onSaveInstanceState, is restored.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable(
                            "INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra(
                            "INTENT_KEY_WATCH_INFO");
                }
                if (watchInfo == null) {
                    return;
                }
                sex = watchInfo.getSex();
                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sex is read from the toggle, not from watchInfo, so only Woman or Man
                        // can be sent.
                        Sex sex = ivSex.isSelected() ? Sex.Woman : Sex.Man;
                        watchInfo.setSex(sex);
                        requestModifyWatchInfo(watchInfo);
                    }
                });
                break;
        }
        // Any value other than Woman, including Unknown, shows as Man; confirming without a tap
        // then sends Man.
        if (sex == Sex.Woman) {
            ivSex.setSelected(true);
        } else {
            ivSex.setSelected(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (watchInfo != null) {
            // Maps the toggle to Sex the same way confirm does, so a recreated screen restores the
            // current choice.
            Sex sex = ivSex.isSelected() ? Sex.Woman : Sex.Man;
            watchInfo.setSex(sex);
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
        signal.subscribe(
                new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                        if (event == ResManager.Event.StateChanged) {

                            if (rr.state == ResRequest.ResRequestState.Getting) {
                                loadingDialog =
                                        LoadingDialogUtil.showDialog(ModifySexActivity.this, loadingDialog);

                            } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // Only finishCode 10000 returns the WatchInfo to the caller and
                                // closes the screen; other codes show the failure dialog with that
                                // code.
                                if (rr.finishCode == 10000) {
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    RequestDialogUtil.show(ModifySexActivity.this,
                                            R.string.modify_sex_fail, rr.finishCode);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors close the dialog and report the fixed code 11.
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        RequestDialogUtil.show(ModifySexActivity.this,
                                R.string.modify_sex_fail,
                                11);
                    }
                });
    }

    // Tapping the left half selects man, the right half selects woman
    private class SexOnGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning true claims the gesture; otherwise the touch listener would return false on
         * the down event, and the lift that completes a single tap would not reach the detector.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap only moves the state toward the tapped half: for a 200-pixel-wide image the
            // midpoint is 100, so a tap at x=40 when selected switches to Man, a tap at x=150 when
            // unselected switches to Woman, and a tap on the side already chosen or exactly at
            // x=100 changes nothing. The width is halved with integer division, so a 201-pixel
            // image also splits at 100.
            if (e.getX() < ivSex.getWidth() / 2 && ivSex.isSelected()) {
                ivSex.setSelected(false);
            } else if (e.getX() > ivSex.getWidth() / 2 && !ivSex.isSelected()) {
                ivSex.setSelected(true);
            }
            return true;
        }

        /**
         * Scrolls and flings are ignored, so only taps change the choice.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
