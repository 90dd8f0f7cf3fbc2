/*
 * Shows the results of one finished study session. onCreate reads a StudyProgressInfo from the
 * intent and then calls initView, which looks up five text views and fills them from the info's
 * date and answer statistics. When the extra is missing, the views are still looked up but keep
 * their layout text.
 */
package com.obsalin.watch2.GuangChuang.UI.Study;

import android.os.Bundle;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Study.StudyProgressInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

public class StudyProgressDetailActivity extends BaseActivity{

    private TextView tvDate;
    private TextView tvWordCount;
    private TextView tvAnswerCount;
    private TextView tvWrongCount;
    private TextView tvTime;
    private LoadingDialog loadingDialog;
    private StudyProgressInfo studyProgressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_progress_detail_activity);
        setToolbarTitle(R.string.complete_result);

        // Yields null when the extra is absent, and the cast assumes that whatever was stored
        // under this key is a StudyProgressInfo.
        studyProgressInfo = (StudyProgressInfo) getIntent().getSerializableExtra("INTENT_KEY_STUDY_PROGRESS_INFO");
        initView();
    }

    private void initView(){
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvWordCount = (TextView) findViewById(R.id.tv_word_count);
        tvAnswerCount = (TextView) findViewById(R.id.tv_answer_count);
        tvWrongCount = (TextView) findViewById(R.id.tv_wrong_count);
        tvTime = (TextView) findViewById(R.id.tv_time);

        // Each count is inserted into a localized format string, and the view named tvWrongCount
        // receives the accuracy through right_rate rather than a wrong-answer count.
        if (studyProgressInfo != null){
            tvDate.setText(studyProgressInfo.getStudyTime());
            String wordCount = String.format(getString(R.string.word_count),studyProgressInfo.getAnswerStatisticsInfo().getWordCount());
            tvWordCount.setText(wordCount);
            String answerCount = String.format(getString(R.string.answer_count),studyProgressInfo.getAnswerStatisticsInfo().getAnswerCount());
            tvAnswerCount.setText(answerCount);
            String rightRate = String.format(getString(R.string.right_rate),studyProgressInfo.getAnswerStatisticsInfo().getAccuracy());
            tvWrongCount.setText(rightRate);

            // The raw timeout value is first turned into display text by
            // DateTimeUtils.convertTime, and that string then fills the take_time format.
            String time = DateTimeUtils.convertTime(studyProgressInfo.getAnswerStatisticsInfo().getTimeout());
            String takeTime = String.format(getString(R.string.take_time),time);
            tvTime.setText(takeTime);
        }


    }
}
