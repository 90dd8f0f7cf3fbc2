/*
 * Feedback screen: the toolbar confirm icon sends the text field's content through the config
 * state's feedback request. Blank input, including whitespace only, shows a check dialog and sends
 * nothing. While the request runs, a loading dialog is shown. Finish code 10000 closes the screen,
 * and any other code, or a thrown error, shows the feedback failure dialog with that code.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import rx.Observable;
import rx.functions.Action1;

public class FeedBackActivity extends BaseActivity {
    private EditText etFeedBack;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        setToolbarTitle(R.string.feedback);
        etFeedBack = (EditText) findViewById(R.id.et_feed_back);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        // The icon is made visible and wired here. Each tap reads the current text and starts a
        // separate request, so repeated taps send repeated requests.
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etFeedBack.getText().toString();
                requestFeedBack(content);
            }
        });
    }

    private void requestFeedBack(String content) {
        // trim is used only for this emptiness check, and the untrimmed text is what gets sent.
        // Example: "   " is rejected, while " hi " is sent with its spaces.
        if (TextUtils.isEmpty(content.trim())) {
            RequestDialogUtil.showCheck(this, R.string.content_cannot_be_empty);
        } else {
            // A new ResRequest is created for each submit. The callbacks read its state and
            // finishCode, because the signal only reports that the state changed.
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getConfigState().requestResPostFeedBack
                    (this, rr, content);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    if (event == ResManager.Event.StateChanged) {
                        if (rr.state == ResRequest.ResRequestState.Getting) {
                            // The returned dialog is stored in the field so the Finish and error
                            // paths can close it.
                            loadingDialog = LoadingDialogUtil.showDialog(FeedBackActivity.this, loadingDialog);
                        } else if (rr.state == ResRequest.ResRequestState.Finish) {
                            LoadingDialogUtil.closeDialog(loadingDialog);
                            // Success closes the screen without any confirmation. The failure
                            // dialog receives the server's finish code.
                            if (rr.finishCode == 10000) {
                                finish();
                            } else {
                                RequestDialogUtil.show(FeedBackActivity.this, R.string.feed_back_fail, rr.finishCode);
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Errors thrown by the signal close the loading dialog and show the failure
                    // message with the fixed code 11.
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    RequestDialogUtil.show(FeedBackActivity.this, R.string.feed_back_fail, 11);
                }
            });
        }
    }
}
