/*
 * Push-to-talk recording control: a long press prepares a recording through RecorderManager and
 * requests transient audio focus. Once the recorder reports it is ready, a handler message shows a
 * hint dialog and starts a 200 ms tick loop that counts elapsed time and refreshes a volume image.
 * Dragging the finger outside the button switches to a cancel state. Lifting it delivers the file
 * to AudioFinishRecorderListener, discards it, or shows a too-short hint when under one second.
 * Reaching ten seconds, losing audio focus or any other touch action ends the session in the same
 * ways, and these exits end in reset, which clears the flags that stop the tick loop and gives up
 * audio focus.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.R;

import java.util.Timer;

public class ChatAudioRecordButton extends RelativeLayout {
    /**
     * Extra margin, in raw touch pixels rather than dp, that the finger may stray above or below
     * the button before the gesture counts as canceling; see isCanceling.
     */
    private static final int DISTANCE_Y_CANCEL = 38;

    private static final int STATE_NORMAL = 0x01;
    private static final int STATE_RECORDING = 0x02;
    private static final int STATE_CANCELING = 0x03;
    /**
     * Gesture state that drives the button text and dialog; changeState ignores repeated values,
     * so only transitions update the UI.
     */
    private int currentState = STATE_NORMAL;
    /**
     * True from MSG_AUDIO_PREPARED until reset; the tick loop checks it on every run, so clearing
     * it is what stops the loop.
     */
    private boolean isRecording = false;

    /**
     * Both limits are compared against time, which grows by 0.2 per 200 ms tick rather than
     * reading a clock: ten seconds is about fifty ticks, one second about five.
     */
    private static final float MSG_MAX_TIME_SECONDS = 10;
    private static final float MSG_MIN_TIME_SECONDS = 1;

    private TextView tvBtn;

    private Context context;
    private TextView label;
    private Dialog recordDialog = null;

    private RecorderManager recorderManager;
    private Timer timer;
    private float time = 0;
    /**
     * Set when the recorder reports it is prepared and cleared by reset; ACTION_UP uses it to tell
     * a release before preparation, or after a timeout that already reset, from a real finish.
     */
    private boolean ready;

    /**
     * Drives the tick loop; kept apart from mHandler, which carries the UI messages.
     */
    private Handler handlerRecord = new Handler();
    private OnFocusChangeListener onFocusChangeListener;

    private AudioManager mAudioManager;
    /**
     * On any loss of focus the session ends as if the finger were lifted: the file is delivered,
     * discarded, or reported as too short.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // If preparation had not finished, this reset clears isRecording first, so the
                    // too-short branch below runs and the pending recording is canceled.
                    if (!ready) {
                        reset();
                    }
                    if (isRecording && time >= MSG_MIN_TIME_SECONDS) {
                        if (currentState == STATE_RECORDING) {
                            showVoiceDialog(MSG_DIALOG_DIMISS);
                            recorderManager.release();
                            if (audioFinishRecorderListener != null) {
                                audioFinishRecorderListener.onFinish(time, recorderManager.getFileName());
                            }
                        } else {
                            showVoiceDialog(MSG_DIALOG_DIMISS);
                            recorderManager.cancel();
                        }
                    } else {
                        showVoiceDialog(MSG_DIALOG_TOO_SHORT);
                        recorderManager.cancel();
                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
                    }
                    reset();
                    break;
            }
        }
    };


    public ChatAudioRecordButton(Context context) {
        this(context, null);
    }

    public ChatAudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In the layout editor's preview the audio service is not fetched and mAudioManager stays
        // null.
        if (!isInEditMode()) {
            mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        }
        LayoutInflater.from(context).inflate(R.layout.chat_record_button_layout, this, true);
        tvBtn = (TextView) findViewById(R.id.tv_button);

        String dir = AppConst.TempPath;
        recorderManager = RecorderManager.getInstance(dir);
        // wellPrepared only posts to mHandler; the dialog and the tick loop are started from the
        // handler callback, not here.
        recorderManager.setOnAudioStateListener(new RecorderManager.AudioStateListener() {
            @Override
            public void wellPrepared() {
                ready = true;
                mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
            }

            @Override
            public void startFailed() {
                if (audioFinishRecorderListener != null) {
                    audioFinishRecorderListener.onFail();
                }
            }
        });

        // Recording starts only on a long press; setting this listener makes the view
        // long-clickable, and the press is detected inside super.onTouchEvent, which onTouchEvent
        // below calls on every path.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recorderManager.prepareAudio();
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface AudioFinishRecorderListener {
        /**
         * seconds is the tick-counted time, not a measured duration.
         */
        void onFinish(float seconds, String filepath);

        void onFail();
    }

    public interface OnFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener audioFinishRecorderListener) {
        this.audioFinishRecorderListener = audioFinishRecorderListener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    private AudioFinishRecorderListener audioFinishRecorderListener;



    /**
     * Upper bound passed to getVoiceLevel; the level it returns selects a chat_voice_ drawable by
     * name.
     */
    private static final int MAX_VOLUME = 7;


    /**
     * Message codes for mHandler; MSG_VOICE_CHANGED and MSG_DIALOG_DIMISS are also used as
     * showVoiceDialog flags, as are the MSG_DIALOG_ codes.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_DIALOG_SHOW = 0x113;
    private static final int MSG_DIALOG_TOO_SHORT = 0x114;
    private static final int MSG_DIALOG_CANCELING = 0x115;
    private static final int MSG_DIALOG_TOO_LONG = 0x116;
    private static final int MSG_TIME_OUT = 0x109;

    /**
     * MSG_AUDIO_PREPARED starts the session only if ready is still set, so a release or focus loss
     * that reset in between leaves the button idle.
     */
    Handler.Callback myCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_AUDIO_PREPARED:
                    if (ready) {
                        showVoiceDialog(MSG_DIALOG_SHOW);
                        isRecording = true;
                        // Each run adds 0.2 to time, requests a volume image update and reposts
                        // itself 200 ms later; it stops on the first run after isRecording turns
                        // false.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (isRecording) {
                                    time += 0.2f;
                                    // At the limit the file is finalized and delivered here, or
                                    // discarded when in cancel mode; the MSG_TIME_OUT handler then
                                    // resets, which ends this loop at its next tick.
                                    if (time >= MSG_MAX_TIME_SECONDS) {
                                        if (currentState == STATE_CANCELING) {
                                            recorderManager.cancel();
                                        } else {
                                            recorderManager.release();
                                        }
                                        mHandler.sendEmptyMessage(MSG_TIME_OUT);
                                        mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
                                        if (audioFinishRecorderListener != null && currentState != STATE_CANCELING) {
                                            audioFinishRecorderListener.onFinish(time, recorderManager.getFileName());
                                        }
                                    }
                                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                                    handlerRecord.postDelayed(this, 200);
                                }
                            }
                        };
                        handlerRecord.postDelayed(runnable, 200);
                    }
                    break;

                case MSG_VOICE_CHANGED:
                    showVoiceDialog(MSG_VOICE_CHANGED);

                    break;
                case MSG_DIALOG_DIMISS:
                    showVoiceDialog(MSG_DIALOG_DIMISS);
                    break;
                // Shows the too-long hint and resets; the tick already queued the dismiss one
                // second later, its following MSG_VOICE_CHANGED does nothing since isRecording is
                // now false, and a later finger lift finds ready cleared and only resets again.
                case MSG_TIME_OUT:
                    showVoiceDialog(MSG_DIALOG_TOO_LONG);
                    reset();
                    break;
            }
            return true;
        }
    };

    /**
     * Declared after myCallback, so field initializers running in order give it a non-null
     * callback; with no Looper argument it binds to the thread that constructs the view.
     */
    private Handler mHandler = new Handler(myCallback);



    /**
     * Each path returns super.onTouchEvent so the framework still tracks the press and can fire
     * the long click that begins recording.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Called without a null check, so setOnFocusChangeListener must be called before
                // the first touch.
                onFocusChangeListener.onFocusChange(true);
                // Before preparation isRecording is false, so this only changes the button text;
                // the dialog appears later from MSG_AUDIO_PREPARED.
                changeState(STATE_RECORDING);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    if (isCanceling(event.getX(), event.getY())) {
                        changeState(STATE_CANCELING);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifted before the recorder was ready, or after a timeout already reset: there is
                // nothing to deliver.
                if (!ready) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Example: lifted after four ticks, time is about 0.8, below the one-second
                // minimum, so the file is canceled and the hint is dismissed a second later.
                if (!isRecording || time < MSG_MIN_TIME_SECONDS) {
                    showVoiceDialog(MSG_DIALOG_TOO_SHORT);
                    recorderManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
                } else if (currentState == STATE_RECORDING) {
                    showVoiceDialog(MSG_DIALOG_DIMISS);
                    recorderManager.release();

                    if (audioFinishRecorderListener != null) {
                        audioFinishRecorderListener.onFinish(time, recorderManager.getFileName());
                    }
                } else {
                    showVoiceDialog(MSG_DIALOG_DIMISS);
                    recorderManager.cancel();
                }
                reset();
                break;
            // Any other action, such as ACTION_CANCEL when a parent takes over the gesture,
            // discards the recording.
            default:
                showVoiceDialog(MSG_DIALOG_DIMISS);
                recorderManager.cancel();
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns to idle: clearing isRecording ends the tick loop, clearing ready turns a later
     * MSG_AUDIO_PREPARED or ACTION_UP into a no-op, and the focus requested at the long press is
     * abandoned. The dialog is left to the callers.
     */
    private void reset() {
        isRecording = false;
        time = 0;
        if (timer != null) {
            timer.cancel();
        }
        ready = false;
        changeState(STATE_NORMAL);
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    }


    /**
     * Coordinates are relative to the view. Example with a height of 100: y of -30 still records,
     * while y of -50 or 150 cancels; any x outside 0 to the width cancels.
     */
    private boolean isCanceling(float x, float y) {
        return x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    /**
     * Acts only on an actual change, so a stream of ACTION_MOVE events in the same zone does not
     * re-show the dialog.
     */
    private void changeState(int state) {
        if (currentState != state) {
            currentState = state;
            switch (currentState) {
                case STATE_NORMAL:
                    tvBtn.setText(R.string.press_and_talk);
                    break;

                case STATE_RECORDING:
                    tvBtn.setText(R.string.btn_release_to_send);
                    if (isRecording) {
                        showVoiceDialog(MSG_DIALOG_SHOW);
                    }
                    break;
                case STATE_CANCELING:
                    tvBtn.setText(R.string.btn_release_to_cancel);
                    showVoiceDialog(MSG_DIALOG_CANCELING);
                    break;
            }
        }
    }


    private ImageView icon, voice;

    /**
     * Builds the dialog on first use and caches its three views; later calls only switch content
     * and visibility according to the flag.
     */
    private void showVoiceDialog(int flag) {
        if (recordDialog == null) {
            recordDialog = new Dialog(context, R.style.audio_dialog);
            recordDialog.setContentView(R.layout.chat_hint_dialog);
            recordDialog.setCancelable(false);

            icon = (ImageView) recordDialog.findViewById(R.id.id_recorder_dialog_icon);
            voice = (ImageView) recordDialog.findViewById(R.id.id_recorder_dialog_voice);
            label = (TextView) recordDialog.findViewById(R.id.id_recorder_dialog_label);
        }
        switch (flag) {
            case MSG_DIALOG_SHOW:
                icon.setVisibility(View.VISIBLE);
                voice.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);

                icon.setImageResource(R.drawable.chat_recorder);
                label.setTextColor(context.getResources().getColor(R.color.white_ffffff));
                label.setText(R.string.btn_up_and_cancel);

                recordDialog.show();
                break;
            case MSG_VOICE_CHANGED:
                if (isRecording) {
                    // The level is turned into a drawable name resolved at run time, e.g. level 3
                    // looks up chat_voice_3; getIdentifier returns 0 when no such drawable exists.
                    int level = recorderManager.getVoiceLevel(MAX_VOLUME);
                    int resId = context.getResources().getIdentifier("chat_voice_" + level,
                            "drawable",
                            context.getPackageName());
                    voice.setImageResource(resId);
                    recordDialog.show();
                }

                break;
            case MSG_DIALOG_DIMISS:
                recordDialog.dismiss();
                break;
            case MSG_DIALOG_TOO_SHORT:
                icon.setVisibility(View.VISIBLE);
                voice.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.chat_voice_too_short);
                label.setTextColor(context.getResources().getColor(R.color.white_ffffff));
                label.setText(R.string.record_too_short);
                recordDialog.show();
                break;
            case MSG_DIALOG_CANCELING:
                icon.setVisibility(View.VISIBLE);
                voice.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.chat_cancel);
                label.setTextColor(context.getResources().getColor(R.color.orange_eb6100));
                label.setText(R.string.btn_release_to_cancel);
                recordDialog.show();
                break;
            case MSG_DIALOG_TOO_LONG:
                icon.setVisibility(View.VISIBLE);
                voice.setVisibility(View.GONE);
                label.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.chat_voice_too_short);
                label.setTextColor(context.getResources().getColor(R.color.white_ffffff));
                label.setText(R.string.record_too_long);
                recordDialog.show();
                break;

        }
    }

}
