/*
 * Runs a countdown on a Button. startWithButtonDisabled makes the button unclickable and starts
 * the timer, onTick shows the remaining whole seconds as its label, and onFinish re-enables it and
 * restores the smscode text.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.os.CountDownTimer;
import android.widget.Button;

import com.obsalin.watch2.GuangChuang.R;

public class CustomCountDownTimer extends CountDownTimer {

    /**
     * The default run is 60 000 ms with 1 000 ms ticks, a one-minute count in one-second steps.
     */
    private static final int TIME_LENGTH = 60 * 1000;
    private static final int INTERVAL = 1000;
    private Button button;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    public CustomCountDownTimer(Button button) {
        super(TIME_LENGTH, INTERVAL);
        this.button = button;
    }

    /**
     * start() is called last, so the button is already disabled before the first tick changes its
     * text.
     */
    public void startWithButtonDisabled() {
        button.setClickable(false);
        button.setEnabled(false);
        button.setFocusable(false);

        start();
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59 800 ms remaining shows "59".
        button.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {

        button.setClickable(true);
        button.setEnabled(true);
        button.setFocusable(true);
        button.setText(R.string.smscode);
    }
}
