/*
 * Lets the user choose a new password after the SMS-code step. onCreate reads the phone number and
 * SMS code from the launching Intent, and the toolbar confirm icon checks the typed password
 * before requestModifyPwdByPhone sends the phone, the code and the DES3-encrypted password through
 * the user model. The request's Observable reports state changes on a ResRequest that the handler
 * also holds: the loading dialog is shown while it is Getting and closed on Finish. A finishCode
 * of 10000 calls onBackPressed, which returns to MainActivity, so a successful reset and the back
 * key end the same way.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

/**
 * 重置密码
 */

public class UserSetNewPasswordActivity extends BaseActivity {
    /**
     * Read both by the confirm handler and by requestModifyPwdByPhone, which takes its current
     * text again when building the request.
     */
    private EditText etPassword;
    private ImageView ivPasswordVisibility;

    /**
     * Kept across callbacks so the Finish state and the error handler can close the dialog that
     * the Getting state opened; showDialog receives the previous instance and its return replaces
     * it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_new_password_activity);

        setToolbarTitle(R.string.set_new_password);

        final ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        // These extras are put under the same keys by UserSmsCodeLoginActivity after a code login
        // with finishCode 10000; if they are absent, getStringExtra gives null and that is passed
        // on unchanged.
        final String phone = getIntent().getStringExtra("INTENT_KEY_PHONE");
        final String smsCode = getIntent().getStringExtra("INTENT_KEY_SMS_CODE");

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();

                // Checks run in order and only the first failure is shown, so an empty field never
                // reaches the length message; a 17-character input that passes the character check
                // still fails the 6–16 range, and no request is sent.
                if (TextUtils.isEmpty(password)) {
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_cannot_be_empty);
                } else if (!InputCheck.isEnglishOrNumber(password)) {
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_must_be_english_number);
                } else if (password.length() < 6 || password.length() > 16) {
                    RequestDialogUtil.showCheck(UserSetNewPasswordActivity.this, R.string.password_must_within_6_16);
                } else {
                    requestModifyPwdByPhone(phone, smsCode);
                }
            }
        });
    }

    /**
     * Switches between masked and visible text, with the icon's selected state meaning visible.
     * Changing the input type can move the cursor, so it is put back at the end of the text each
     * time.
     */
    public void onClickIvPasswordVisibility(View view) {
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setSelection(etPassword.length());

            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());

            ivPasswordVisibility.setSelected(true);
        }
    }

    /**
     * The password is read from the field again here and DES3-encrypted before sending; phone and
     * smsCode go to the model exactly as they came from the Intent.
     */
    private void requestModifyPwdByPhone(String phone, String smsCode) {
        final ResRequest rr = new ResRequest();

        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResResetPwd(rr, phone, smsCode, Encode.encryptUseDES3(etPassword.getText().toString(), "DES3_KEY_PLACEHOLDER"));
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 // Only StateChanged events are handled. rr is the same object
                                 // given to the model, so its state and finishCode are read from
                                 // it rather than from the event.
                                 if (event == ResManager.Event.StateChanged) {
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(UserSetNewPasswordActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);

                                         // Only finishCode 10000 takes the success path; any other
                                         // code is handed to the dialog so it can show a message
                                         // for that code.
                                         if (rr.finishCode == 10000) {
                                             onBackPressed();
                                         } else {
                                             RequestDialogUtil.show(UserSetNewPasswordActivity.this, R.string.hint, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a stream error the dialog is closed and code 11 is shown in place of
                        // a finishCode.
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(UserSetNewPasswordActivity.this, R.string.hint, 11);
                    }
                });
    }

    /**
     * Both back navigation and a successful reset come here. CLEAR_TOP with SINGLE_TOP brings an
     * existing MainActivity forward and drops the activities above it instead of stacking a new
     * one, then this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentMain);

        finish();
    }
}
