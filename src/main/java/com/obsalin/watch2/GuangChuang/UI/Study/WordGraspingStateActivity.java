/*
 * Shows how many words of one book are known, recited and mastered, using data held by the study
 * model. onCreate reads the book id from the intent, subscribes refreshView to the model's change
 * event, sends a request for the grasping state and renders whatever the model already holds.
 * refreshView re-reads the entry for the book from the model each time instead of keeping its own
 * copy. The request callback only drives the loading dialog and the error hint.
 */
package com.obsalin.watch2.GuangChuang.UI.Study;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Study.WordGraspingStateInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WordGraspingStateActivity extends BaseActivity {

    private TextView tvWordCount;

    private TextView tvReciteCount;
    private TextView tvReciteDetail;

    private TextView tvGraspingCount;
    private TextView tvGraspingDetail;

    /**
     * Book id read from INTENT_KEY_STUDY_BOOK, or 0 when the extra is missing; every lookup in
     * refreshView uses it.
     */
    private int book;
    private WordGraspingStateInfo wordGraspingStateInfo;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_grasping_state_activity);
        setToolbarTitle(R.string.word_study_statistics);
        book = getIntent().getIntExtra("INTENT_KEY_STUDY_BOOK",0);

        tvWordCount = (TextView) findViewById(R.id.tv_word_count);

        tvReciteCount = (TextView) findViewById(R.id.tv_recite_count);
        tvReciteDetail = (TextView) findViewById(R.id.tv_recite_detail);

        tvGraspingCount = (TextView) findViewById(R.id.tv_grasping_count);
        tvGraspingDetail = (TextView) findViewById(R.id.tv_grasping_detail);

        // Registered before the request goes out, so any change event the model raises while the
        // request runs reaches refreshView; the event's integer value is ignored.
        Subscription subscription = AppManager.getInstance().getStudyModel().wordGraspingStateInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshView();
            }
        });
        // Stored under this activity's toString() key, which is the same key passed to
        // SubscriptionUtility.remove in onDestroy.
        SubscriptionUtility.add(this.toString(),subscription);

        requestGetGraspingState();
        // Renders whatever the model holds now, without waiting for the request to finish.
        refreshView();

    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(this.toString());
        super.onDestroy();
    }

    private void refreshView(){
        wordGraspingStateInfo = AppManager.getInstance().getStudyModel().getWordGraspingStateInfo(book);
        // With no entry for this book, the views keep their current text.
        if (wordGraspingStateInfo != null){
            String wordCount = String.format(getString(R.string.word_count),wordGraspingStateInfo.getWordCount());
            tvWordCount.setText(wordCount);
            String reciteWordCount = String.format(getString(R.string.recite_word_count),wordGraspingStateInfo.getReciteCount());
            tvReciteCount.setText(reciteWordCount);
            // Detail text is replaced only when it is non-empty, so an empty detail leaves the
            // previous text or the layout text in place.
            if (!TextUtils.isEmpty( wordGraspingStateInfo.getReciteDetail())){
                tvReciteDetail.setText(wordGraspingStateInfo.getReciteDetail());
            }
            String graspingWordCount = String.format(getString(R.string.grasping_word_count),wordGraspingStateInfo.getGraspingCount());
            tvGraspingCount.setText(graspingWordCount);
            if (!TextUtils.isEmpty(wordGraspingStateInfo.getGraspingDetail())){
                tvGraspingDetail.setText(wordGraspingStateInfo.getGraspingDetail());
            }
        }

    }

    /**
     * Progress is read from rr.state each time a StateChanged event arrives. Getting shows the
     * loading dialog, passing the current one back in so the helper can reuse it and keeping the
     * returned one. Finish closes that dialog, and other events are ignored.
     */
    private void requestGetGraspingState(){
        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal = AppManager.getInstance().getStudyModel().requestResGetGraspingState(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(WordGraspingStateActivity.this, loadingDialog);

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                    }

                }
            }
        }, new Action1<Throwable>() {
            // On error, the dialog is closed and a hint dialog is shown with the code 11 passed to
            // RequestDialogUtil.
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WordGraspingStateActivity.this,R.string.hint, 11);
            }
        });
    }
}
