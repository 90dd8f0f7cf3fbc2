/*
 * Lets the user rename a chat group: the field is filled from the saved state, or else from the
 * launching intent, and the toolbar confirm icon checks the text and then submits it.
 * requestModifyGroupName subscribes to the chat model's event stream and reads the state of a
 * shared ResRequest on each StateChanged event. It shows a loading dialog while the request is
 * Getting. On Finish it closes the activity when the code is 10000, and otherwise shows the code
 * in a hint dialog.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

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
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

public class ModifyGroupNameActivity extends BaseActivity {
    private EditText etGroupName;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_group_name_activity);
        setToolbarTitle(R.string.group_name);

        // Final so the click listener can capture it; it is passed unchanged to the rename request
        // and is never checked for null here.
        final String groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");

        String groupName;
        // A restored bundle takes precedence over the intent, so the user's unsaved edits survive
        // recreation, such as a rotation, instead of being reset to the original name.
        if (savedInstanceState != null) {
            groupName = (String) savedInstanceState.getString("INTENT_KEY_GROUP_NAME");
        } else {
            groupName = getIntent().getStringExtra("INTENT_KEY_GROUP_NAME");
        }

        this.etGroupName = (EditText) findViewById(R.id.et_group_name);

        if (!TextUtils.isEmpty(groupName)) {
            this.etGroupName.setText(groupName);
            // Puts the cursor after the last character so typing appends to the prefilled name.
            this.etGroupName.setSelection(this.etGroupName.length());
        }

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        // Without the toolbar icon in the layout there is no way to submit, and the activity works
        // only as a read-only view.
        if (null != ivConfirm) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String groupName = ModifyGroupNameActivity.this.etGroupName.getText().toString();

                    // Checks run in order and only the first failure is reported: empty text, then
                    // the InputCheck character test, then length.
                    if (TextUtils.isEmpty(groupName)) {
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_cannot_be_empty);
                    } else if (!InputCheck.isChineseOrEnglish(groupName)) {
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_must_be_chinese_english);
                    } else if (groupName.length() > 12) {
                        RequestDialogUtil.showCheck(ModifyGroupNameActivity.this, R.string.group_name_cannot_over_12);
                    }
                    else {
                        ModifyGroupNameActivity.this.requestModifyGroupName(groupId, groupName);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key the intent uses, so onCreate reads it back with getString on
        // recreation.
        outState.putSerializable("INTENT_KEY_GROUP_NAME", this.etGroupName.getText().toString());
    }

    /**
     * The model reports progress through events, while the outcome is read from rr, which the
     * model updates before emitting StateChanged.
     */
    private void requestModifyGroupName(final String groupId, final String groupName) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResModifyGroupName(rr, groupId, groupName);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // showDialog is handed the current dialog and returns the one to keep, so
                        // repeated Getting events reuse a single field.
                        ModifyGroupNameActivity.this.loadingDialog = LoadingDialogUtil.showDialog(ModifyGroupNameActivity.this, ModifyGroupNameActivity.this.loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(ModifyGroupNameActivity.this.loadingDialog);
                        // 10000 is the success code; any other code stays on screen so the user
                        // can retry.
                        if (rr.finishCode == 10000) {
                            ModifyGroupNameActivity.this.finish();
                        } else {
                            RequestDialogUtil.show(ModifyGroupNameActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(ModifyGroupNameActivity.this.loadingDialog);
                // A stream error has no finishCode, so the fixed code 11 is shown instead.
                RequestDialogUtil.show(ModifyGroupNameActivity.this, R.string.hint, 11);
            }
        });
    }
}
