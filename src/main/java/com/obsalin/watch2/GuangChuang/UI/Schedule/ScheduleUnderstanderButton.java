/*
 * A push-to-talk button that turns spoken Chinese into a ScheduleInfo using iFlytek's speech and
 * text understanders. Pressing starts a speech session and shows a modal progress dialog, and
 * releasing stops recording and starts a frame animation while the result is awaited. The speech
 * result JSON is walked from service through semantic.slots.datetime. If the service is not
 * schedule or a node is missing, the recognized text is sent through the text understander with
 * the reminder phrase in front. Each outcome reaches a private show* method, which dismisses the
 * dialog (this also stops the animation) and reports to the registered ScheduleUnderstandListener,
 * if one is set.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import ZallaTix.OurFrameAnimation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Every touch event is consumed here, so press and release drive the recognition session instead
 * of normal click handling.
 */
public class ScheduleUnderstanderButton extends Button {

    /**
     * Callbacks carrying the outcome of a press; the show* methods below choose which one is
     * called.
     */
    public interface ScheduleUnderstandListener {
        /**
         * Receives a schedule with repeat 0, the slot content, and the parsed date and time in
         * whole seconds.
         */
        void onUnderstandSuccess(ScheduleInfo info);

        void onUnderstandFail();

        void onNoPermission();

        void onError();
    }

    /**
     * Recording session started on press and stopped on release; this view owns it and destroys it
     * on detach.
     */
    private SpeechUnderstander speechUnderstander;
    /**
     * Used only for a second pass over recognized text when the speech result is not a usable
     * schedule.
     */
    private TextUnderstander textUnderstander;
    /**
     * Non-cancelable progress dialog that stays up from the press until a result, an error or
     * detach dismisses it.
     */
    private Dialog dialog;

    private ImageView ivRecognize;
    private TextView tvTitle;
    private TextView tvContent;

    private ScheduleUnderstandListener scheduleUnderstandListener;

    /**
     * Rebuilt on every press; the dismiss listener stops whichever instance is current.
     */
    private OurFrameAnimation frameAnimation;

    /**
     * Localized reminder phrase that is prepended to text before the second pass.
     */
    private String remindMe;

    public ScheduleUnderstanderButton(Context context) {
        super(context);
        init(context);
    }

    public ScheduleUnderstanderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScheduleUnderstanderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Skipped in the layout editor, where neither the SDK objects nor the dialog are created. The
     * listener fields are already assigned at this point, because instance initializers run right
     * after super() returns.
     */
    private void init(Context context) {
        if (!isInEditMode()) {
            this.speechUnderstander = SpeechUnderstander.createUnderstander(context, initListener);
            this.textUnderstander = TextUnderstander.createTextUnderstander(context, initListener);

            this.dialog = new Dialog(context, R.style.custom_dialog_loading);
            dialog.setContentView(R.layout.schedule_recognize_dialog);
            dialog.setCancelable(false);
            // All dismissal paths pass through here, so each show* method stops the animation just
            // by dismissing the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                }
            });

            // These views belong to the dialog's layout, so they are looked up on the dialog and
            // not on this button.
            this.ivRecognize = (ImageView) dialog.findViewById(R.id.iv_recognize);
            this.tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            this.tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_content);

            remindMe = context.getString(R.string.remind_me);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Parameters are applied again on every press, before a session starts.
                setParam();
                // A press while a session is still running stops that session instead of starting
                // a new one, and the dialog is still shown afterwards.
                if (speechUnderstander.isUnderstanding()) {
                    speechUnderstander.stopUnderstanding();
                } else {
                    int ret = speechUnderstander.startUnderstanding(speechUnderstanderListener);
                    // A non-zero return means the session did not start; the dialog is dismissed
                    // and the press ends here without showing it.
                    if (ret != 0) {
                        showErrorDialog();
                        return true;
                    }
                }
                tvTitle.setText(R.string.please_talk);
                tvContent.setText(R.string.accurate_time_and_content);
                ivRecognize.setImageResource(R.drawable.speech_recognize_01);
                // Created here but started only on release; until then the volume callback sets
                // the image directly.
                frameAnimation = new OurFrameAnimation(ivRecognize, understanderFrames, 100, null);
                dialog.show();
                break;
            // Release switches the dialog to the waiting text. The animation starts only if the
            // press actually showed the dialog, which also ensures that frameAnimation was built.
            case MotionEvent.ACTION_UP:
                tvTitle.setText(R.string.understanding);
                tvContent.setText("");
                if (dialog.isShowing()) {
                    frameAnimation.start();
                }
                // Stopping the session ends recording; the result then arrives through
                // speechUnderstanderListener.
                speechUnderstander.stopUnderstanding();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running sessions are cancelled before both understanders are destroyed, and the dialog
        // is dismissed so its window is not left showing after the view goes away.
        if (speechUnderstander.isUnderstanding()) {
            speechUnderstander.cancel();
        }
        speechUnderstander.destroy();
        
        if (textUnderstander.isUnderstanding()) {
            textUnderstander.cancel();
        }
        textUnderstander.destroy();

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Shared by both understanders; a non-zero init code is reported as a general error.
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int errorCode) {
            if (errorCode != 0) {
                showErrorDialog();
            }
        }
    };

    /**
     * Handles the spoken session: volume feedback while recording, then either the result or an
     * error.
     */
    private SpeechUnderstanderListener speechUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Maps the volume level to one of six images in steps of five. For example, a level of
            // 12 fails the first two tests and shows image 03, and any level above 25 shows image
            // 06.
            if (i <= 5) {
                ivRecognize.setImageResource(R.drawable.speech_recognize_01);
            } else if (i <= 10) {
                ivRecognize.setImageResource(R.drawable.speech_recognize_02);
            } else if (i <= 15) {
                ivRecognize.setImageResource(R.drawable.speech_recognize_03);
            } else if (i <= 20) {
                ivRecognize.setImageResource(R.drawable.speech_recognize_04);
            } else if (i <= 25) {
                ivRecognize.setImageResource(R.drawable.speech_recognize_05);
            } else {
                ivRecognize.setImageResource(R.drawable.speech_recognize_06);
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(UnderstanderResult understanderResult) {
            // A null or empty result, or JSON that fails to parse, is reported as a failed
            // understanding rather than as an error.
            if (understanderResult == null) {
                showNoticeDialog();
            } else {
                String jsonString = understanderResult.getResultString();
                if (TextUtils.isEmpty(jsonString)) {
                    showNoticeDialog();
                } else {
                    JSONObject parseObject;

                    try {
                        // 注意使用fastjson jar包
                        parseObject = JSON.parseObject(jsonString);
                    } catch (Exception e) {
                        showNoticeDialog();
                        return;
                    }

                    String text = parseObject.getString("text"); // 用户说的话的文本
                    if (text == null) {
                        showNoticeDialog();
                        return;
                    }

                    // From here on, a missing node means the speech was recognized but not read as
                    // a schedule. In that case the recognized text gets one more try through the
                    // text understander instead of failing.
                    String service = parseObject.getString("service");
                    if (service == null || !service.equals("schedule")) {
                        doTextUnderstand(text);
                        return;
                    }

                    JSONObject semanticParseObject = parseObject.getJSONObject("semantic"); // 语义节点
                    if (semanticParseObject == null) {
                        doTextUnderstand(text);
                        return;
                    }

                    JSONObject slotParseObject = semanticParseObject.getJSONObject("slots"); // slots对象
                    if (slotParseObject == null) {
                        doTextUnderstand(text);
                        return;
                    }

                    JSONObject dateTimeParseObject = slotParseObject.getJSONObject("datetime");
                    if (dateTimeParseObject == null) {
                        doTextUnderstand(text);
                        return;
                    }

                    String date = dateTimeParseObject.getString("date");
                    String time = dateTimeParseObject.getString("time");
                    String content = slotParseObject.getString("content");

                    // A date of 0 or 0000-00-00 counts as no date. A missing date, time or content
                    // ends the press as a failed understanding.
                    if (date == null || date.equals("0") || date.equals("0000-00-00") || time == null || content == null) {
                        showNoticeDialog();
                        return;
                    }

                    // The slots were complete, so the schedule is built without the text pass.
                    showNewScheduleDialog(date, time, content);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            // doNothing
        }

        @Override
        public void onError(SpeechError speechError) {
            // 20006 is reported as a missing permission
            if (speechError.getErrorCode() == 20006) {
                showNoPermissionDialog();
            } else {
                showErrorDialog();
            }
        }
    };

    /**
     * The values are passed as strings, and the recording path is fixed, so each session writes to
     * the same file name under AppConst.SD_PATH.
     */
    private void setParam() {
        // 设置语言
        speechUnderstander.setParameter("language", "zh_cn");
        // 设置语言区域
        speechUnderstander.setParameter("accent", "mandarin");
        // 设置语音前端点
        speechUnderstander.setParameter("vad_bos", "15000");
        // 设置语音后端点
        speechUnderstander.setParameter("vad_eos", "30000");
        // 设置标点符号
        speechUnderstander.setParameter("asr_ptt", "1");
        // 音频将要保存的格式
        speechUnderstander.setParameter("audio_format", "wav");
        // 音频将要保存的文件
        speechUnderstander.setParameter("asr_audio_path", AppConst.SD_PATH + "/SpeechCache.wav");
    }

    /**
     * Second pass over recognized text. If the text understander is busy, the running pass is
     * cancelled and this text is dropped, not queued.
     */
    private void doTextUnderstand(String textContent) {
        if (textContent == null) {
            return;
        }

        if (textUnderstander.isUnderstanding()) {
            textUnderstander.cancel();
        } else {
            String content;
            // The phrase is added only when absent, so text that already contains it is sent
            // unchanged; with phrase P and text T the request becomes P followed by T.
            if (!textContent.contains(remindMe)) {
                content = remindMe.concat(textContent);
            } else {
                content = textContent;
            }
            int ret = textUnderstander.understandText(content, textUnderstanderListener);
            if (ret != 0) {
                showErrorDialog();
            }
        }
    }

    /**
     * Follows the same parsing walk as the speech listener, but every missing node ends in a
     * failed understanding, so the text pass never starts another pass.
     */
    private TextUnderstanderListener textUnderstanderListener = new TextUnderstanderListener() {

        @Override
        public void onResult(UnderstanderResult understanderResult) {
            if (understanderResult == null) {
                showNoticeDialog();
            } else {
                String jsonString = understanderResult.getResultString();
                if (TextUtils.isEmpty(jsonString)) {
                    showNoticeDialog();
                } else {
                    JSONObject parseObject;

                    try {
                        // 注意使用fastjson jar包
                        parseObject = JSON.parseObject(jsonString);
                    } catch (Exception e) {
                        showNoticeDialog();
                        return;
                    }

                    String text = parseObject.getString("text"); // 用户说的话的文本
                    if (text == null) {
                        showNoticeDialog();
                        return;
                    }

                    // A non-schedule service is final here, unlike in the speech path.
                    String service = parseObject.getString("service");
                    if (service == null || !service.equals("schedule")) {
                        showNoticeDialog();
                        return;
                    }

                    JSONObject semanticParseObject = parseObject.getJSONObject("semantic"); // 语义节点
                    if (semanticParseObject == null) {
                        showNoticeDialog();
                        return;
                    }

                    JSONObject slotParseObject = semanticParseObject.getJSONObject("slots"); // slots对象
                    if (slotParseObject == null) {
                        showNoticeDialog();
                        return;
                    }

                    JSONObject dateTimeParseObject = slotParseObject.getJSONObject("datetime");
                    if (dateTimeParseObject == null) {
                        showNoticeDialog();
                        return;
                    }

                    String date = dateTimeParseObject.getString("date");
                    String time = dateTimeParseObject.getString("time");
                    String content = slotParseObject.getString("content");

                    if (date == null || date.equals("0") || date.equals("0000-00-00") || time == null || content == null) {
                        showNoticeDialog();
                        return;
                    }

                    showNewScheduleDialog(date, time, content);
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            showErrorDialog();
        }
    };

    /**
     * All four show* methods share one shape: dismiss the progress dialog, which stops the
     * animation, then forward to the listener if one is set. With no listener set, the outcome is
     * dropped.
     */
    private void showErrorDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (scheduleUnderstandListener != null) {
            scheduleUnderstandListener.onError();
        }
    }

    private void showNoticeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (scheduleUnderstandListener != null) {
            scheduleUnderstandListener.onUnderstandFail();
        }
    }

    private void showNoPermissionDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (scheduleUnderstandListener != null) {
            scheduleUnderstandListener.onNoPermission();
        }
    }

    /**
     * The dialog is dismissed before the null check, so on null input the press ends with the
     * dialog closed and no callback.
     */
    private void showNewScheduleDialog(String date, String time, String content) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (content == null || date == null || time == null) {
            return;
        }

        ScheduleInfo scheduleInfo = new ScheduleInfo();
        // Repeat is fixed at 0 for every understood schedule.
        scheduleInfo.setRepeat(0);
        scheduleInfo.setContent(content);

        // Date and time are joined with one space and parsed with ScheduleInfo's shared format;
        // text that does not match is reported as a failed understanding.
        String datetime = date + " " + time;
        try {
            Date scheduleDate = ScheduleInfo.SCHEDULE_SDF.parse(datetime);
            // Milliseconds are cut to whole seconds by integer division, so 1500 ms becomes 1.
            scheduleInfo.setDateTime(scheduleDate.getTime() / 1000);
        } catch (ParseException e) {
            showNoticeDialog();
            return;
        }

        if (scheduleUnderstandListener != null) {
            scheduleUnderstandListener.onUnderstandSuccess(scheduleInfo);
        }
    }

    /**
     * Eleven frames, played in this order by the animation built on press and started on release.
     */
    private int[] understanderFrames = new int[]{
            R.drawable.voice_m_01,
            R.drawable.voice_m_02,
            R.drawable.voice_m_03,
            R.drawable.voice_m_04,
            R.drawable.voice_m_05,
            R.drawable.voice_m_06,
            R.drawable.voice_m_07,
            R.drawable.voice_m_08,
            R.drawable.voice_m_09,
            R.drawable.voice_m_10,
            R.drawable.voice_m_11
    };

    /**
     * Can be set at any time, because each callback reads the field when it fires.
     */
    public void setScheduleUnderstandListener(ScheduleUnderstandListener listener) {
        this.scheduleUnderstandListener = listener;
    }
}
