/*
 * Lets the user edit a watch's height and send it to the watch manager model. onCreate loads a
 * WatchInfo from saved state or, failing that, from the launching intent, then fills the text
 * field with its height. It wires the toolbar confirm button to validate the entry and call
 * requestModifyWatchInfo. That method subscribes to the model's event stream, showing and closing
 * a loading dialog as the shared ResRequest changes state, and on success returns the updated
 * WatchInfo with RESULT_OK. onSaveInstanceState copies the typed text into watchInfo so a
 * recreated screen shows the unsent edit.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

public class ModifyHeightActivity extends BaseActivity {

    private EditText etHeight;
    /**
     * Reassigned from LoadingDialogUtil.showDialog on each Getting state and closed by both the
     * event handler and the error handler.
     */
    private LoadingDialog loadingDialog;

    /**
     * Set only on the type-1 path; while it is null, onSaveInstanceState writes nothing.
     */
    private WatchInfo watchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_height_activity);

        setToolbarTitle(R.string.height);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        etHeight = (EditText) findViewById(R.id.et_height);

        // A missing extra defaults to 1, the only type handled; any other value skips the switch,
        // leaving the field empty and the confirm button without a listener.
        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 1);
        String height = "";

        switch (type) {
            case 1:
                // Saved state is preferred over the intent so an edit typed before recreation,
                // stored by onSaveInstanceState, is not replaced by the value the caller passed.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable(
                            "INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra(
                            "INTENT_KEY_WATCH_INFO");
                }
                // Returning here skips filling the field, so the screen shows an empty height and
                // the confirm button does nothing.
                if (watchInfo == null) {
                    return;
                }
                height = watchInfo.getHeight();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String heightStr = etHeight.getText().toString();
                        // Checks run in order and only the first failure is shown; for example
                        // "1750" passes the number check but is rejected at 4 characters by the
                        // 3-character limit, while "175" is sent.
                        if (TextUtils.isEmpty(heightStr)) {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,
                                    R.string.height_cannot_be_empty);
                        } else if (!InputCheck.isNumber(heightStr)) {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,
                                    R.string.height_must_be_number);
                        } else if (heightStr.length() > 3) {
                            RequestDialogUtil.showCheck(ModifyHeightActivity.this,
                                    R.string.height_cannot_over_3);
                        } else {
                            // The shared watchInfo is changed before the request, so it keeps the
                            // new height even if the request fails.
                            watchInfo.setHeight(heightStr);
                            requestModifyWatchInfo(watchInfo);
                        }
                    }
                });
                break;
        }
        etHeight.setText(height);
        // Puts the cursor after the last character.
        etHeight.setSelection(etHeight.length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (watchInfo != null) {
            watchInfo.setHeight(etHeight.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    private void requestModifyWatchInfo(final WatchInfo watchInfo) {
        // rr is filled in by the model and read on each StateChanged event; its state and
        // finishCode drive the handler.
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
                                        LoadingDialogUtil.showDialog(ModifyHeightActivity.this, loadingDialog);

                            } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // Only finishCode 10000 returns the updated WatchInfo to the
                                // caller and closes the screen; any other code shows the failure
                                // dialog with that code and leaves the screen open for another
                                // try.
                                if (rr.finishCode == 10000) {
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    RequestDialogUtil.show(ModifyHeightActivity.this,
                                            R.string.modify_height_fail, rr.finishCode);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error closes the dialog and reports the fixed code 11 in place
                        // of a finish code.
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        RequestDialogUtil.show(ModifyHeightActivity.this,
                                R.string.modify_height_fail,
                                11);
                    }
                });
    }
}
