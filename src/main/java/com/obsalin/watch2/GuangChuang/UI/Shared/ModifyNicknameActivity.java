/*
 * Edits one of two nicknames, chosen by the INTENT_KEY_MODIFY_TYPE extra: type 0, the default,
 * edits the current user's name through the user model, and type 1 edits a watch's name carried in
 * a WatchInfo through the watch manager model. For the chosen type, onCreate picks the starting
 * text, the validation rules and the input length cap, and wires them to the toolbar confirm
 * button. Each request method subscribes to its model's event stream, showing and closing a
 * loading dialog as the shared ResRequest changes state. Only the watch path keeps its edit across
 * recreation and returns a result to the caller; the user path just closes on success.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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

public class ModifyNicknameActivity extends BaseActivity {

    private EditText etNewNickname;
    private LoadingDialog loadingDialog;

    /**
     * Set only on the type-1 path; it stays null for type 0, so onSaveInstanceState writes nothing
     * for user nicknames.
     */
    private WatchInfo watchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname_activity);

        setToolbarTitle(R.string.nickname);
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        etNewNickname = (EditText) findViewById(R.id.et_new_nickname);

        int type = getIntent().getIntExtra("INTENT_KEY_MODIFY_TYPE", 0);
        // Stays null when the type matches no case or the source has no name; the check after the
        // switch turns that into an empty field.
        String nickname = null;

        switch (type) {
            case 0:
                nickname = AppManager.getInstance().getUserModel().getCurrentUserInfo().getName();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = etNewNickname.getText().toString();
                        // User nickname rules, checked in order with the first failure shown:
                        // non-empty, only Chinese, English or digit characters as judged by
                        // InputCheck, and at most 12 characters.
                        if (TextUtils.isEmpty(userName)) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.user_nickname_cannot_be_empty);
                        } else if (!InputCheck.isChineseEnglishOrNumber(userName)) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.user_nickname_must_be_chinese_english_number);
                        } else if (userName.length() > 12) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.user_nickname_cannot_over_12);
                        } else {
                            // Only the string is sent; no user info object is changed here, and on
                            // success the screen closes without a result.
                            requestModifyNickname(userName);
                        }
                    }
                });

                // The 12-character LengthFilter stops longer input while typing; because it is
                // installed before setText below, a longer stored name is also cut to 12
                // characters when shown.
                InputFilter[] filters = {new InputFilter.LengthFilter(12)};
                etNewNickname.setFilters(filters);
                break;
            case 1:
                // Saved state wins over the intent so a name typed before recreation survives.
                if (savedInstanceState != null) {
                    watchInfo = (WatchInfo) savedInstanceState.getSerializable(
                            "INTENT_KEY_WATCH_INFO");
                } else {
                    watchInfo = (WatchInfo) getIntent().getSerializableExtra(
                            "INTENT_KEY_WATCH_INFO");
                }
                // With no WatchInfo the method returns before filling the field, so it stays blank
                // and the confirm button has no listener.
                if (watchInfo == null) {
                    return;
                }
                nickname = watchInfo.getName();

                ivConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nickname = etNewNickname.getText().toString();
                        // Watch nickname rules are stricter than the user's: non-empty, Chinese
                        // only per InputCheck.isChinese, and at most 6 characters; for example a
                        // 7-character Chinese name fails only the last check.
                        if (TextUtils.isEmpty(nickname)) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.watch_nickname_cannot_be_empty);
                        } else if (!InputCheck.isChinese(nickname)) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.watch_nickname_must_be_chinese);
                        } else if (nickname.length() > 6) {
                            RequestDialogUtil.showCheck(ModifyNicknameActivity.this,
                                    R.string.watch_nickname_cannot_not_over_6);
                        } else {
                            // watchInfo is changed before sending, so the new name stays on it
                            // even if the request fails.
                            watchInfo.setName(etNewNickname.getText().toString());
                            requestModifyWatchInfo(watchInfo);
                        }
                    }
                });

                // Caps typing at 6 characters, matching the limit checked in the listener.
                InputFilter[] filterList = {new InputFilter.LengthFilter(6)};
                etNewNickname.setFilters(filterList);
                break;
        }
        if (nickname == null) {
            nickname = "";
        }
        etNewNickname.setText(nickname);
        etNewNickname.setSelection(etNewNickname.length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (watchInfo != null) {
            // Copies the unsent text into watchInfo so the saved-state branch in onCreate restores
            // the edit instead of the caller's original name.
            watchInfo.setName(etNewNickname.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Sends the user nickname and reacts to each StateChanged event by reading rr, which the model
     * fills in.
     */
    private void requestModifyNickname(final String userName) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getUserModel().requestResEditUserNickName(rr, userName);
        signal.subscribe(
                new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                        if (event == ResManager.Event.StateChanged) {

                            // Getting shows the loading dialog; the returned dialog is kept so the
                            // Finish branch and the error handler can close it.
                            if (rr.state == ResRequest.ResRequestState.Getting) {
                                loadingDialog =
                                        LoadingDialogUtil.showDialog(ModifyNicknameActivity.this, loadingDialog);
                            } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // Only finishCode 10000 counts as success here, and the screen
                                // closes without setting a result; any other code shows the
                                // failure dialog with that code.
                                if (rr.finishCode == 10000) {
                                    finish();
                                } else {
                                    RequestDialogUtil.show(ModifyNicknameActivity.this,
                                            R.string.modify_nickname_fail, rr.finishCode);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors close the dialog and report the fixed code 11.
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        RequestDialogUtil.show(ModifyNicknameActivity.this,
                                R.string.modify_nickname_fail,
                                11);
                    }
                });
    }

    /**
     * Same state handling as requestModifyNickname, but sends the whole WatchInfo and on success
     * hands it back to the caller.
     */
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
                                        LoadingDialogUtil.showDialog(ModifyNicknameActivity.this, loadingDialog);

                            } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // Finish code 10000 puts the updated WatchInfo in the result
                                // intent under the same key the activity reads on start, then
                                // closes; other codes show the failure dialog.
                                if (rr.finishCode == 10000) {
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    RequestDialogUtil.show(ModifyNicknameActivity.this,
                                            R.string.modify_nickname_fail, rr.finishCode);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path mirrors requestModifyNickname: it closes the dialog and
                        // reports code 11.
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        RequestDialogUtil.show(ModifyNicknameActivity.this,
                                R.string.modify_nickname_fail,
                                11);
                    }
                });
    }
}
