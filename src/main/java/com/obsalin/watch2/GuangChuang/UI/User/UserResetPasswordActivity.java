/*
 * Collects a phone number, an SMS code and a new password, checks them on the device, and sends
 * either a reset request or an SMS-code request through the user model. The toolbar confirm icon
 * runs every check in order and calls requestResetPassword only when all of them pass. The SMS
 * button handler repeats the phone checks before calling requestGetSmsCode. Both requests
 * subscribe to an Observable of ResManager events and read the shared ResRequest state to show or
 * close the single loadingDialog field. The countdown timer is created at the end of onCreate and
 * starts only after a successful SMS-code response.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.CustomCountDownTimer;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

public class UserResetPasswordActivity extends BaseActivity {
    private EditText etPhoneNumber;
    private EditText etSmsCode;
    private EditText etPassword;
    private ImageView ivPasswordVisibility;
    /**
     * Wraps the get-SMS-code button. It is assigned only in onCreate, so the SMS success callback
     * relies on onCreate having already run.
     */
    private CustomCountDownTimer countDownTimer;
    /**
     * Shared by both requests. showDialog receives the current instance and its return value
     * replaces it, and closeDialog is called with this field on finish or on error.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reset_password_activity);
        setToolbarTitle(R.string.forget_password);

        //init title controls
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

        //init controls
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read when the click happens. requestResetPassword later reads the
                // same fields again rather than taking these strings.
                String phoneNum = etPhoneNumber.getText().toString();
                String smsCode = etSmsCode.getText().toString();
                String password = etPassword.getText().toString();

                // The checks run in a fixed order and stop at the first failure, so only one
                // message is shown. For example, an empty phone field reports emptiness and never
                // reaches the length or format checks.
                if(TextUtils.isEmpty(phoneNum)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.phone_number_cannot_be_empty);
                    return;
                }

                // A one-character input such as "1" is rejected here, before
                // InputCheck.isPhoneNumber is consulted.
                if(phoneNum.length() < 2) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.contact_phone_must_long_than_2);
                    return;
                }

                if(!InputCheck.isPhoneNumber(phoneNum)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.phone_number_must_be_number);
                    return;
                }

                if(TextUtils.isEmpty(smsCode)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.sms_code_cannot_be_empty);
                    return;
                }

                if(!InputCheck.isNumber(smsCode)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.sms_code_must_be_number);
                    return;
                }

                // Together with the digit check, the accepted codes are 1 to 4 digits. "12345"
                // passes isNumber and is rejected here.
                if (smsCode.length() > 4) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.sms_code_cannot_over_4);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.password_cannot_be_empty);
                    return;
                }

                if (!InputCheck.isEnglishOrNumber(password)) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.password_must_be_english_number);
                    return;
                }

                // Length is checked after the character-class test. "abc12" (5 characters) fails
                // here, while a 6- to 16-character alphanumeric string passes.
                if (password.length() < 6 || password.length() > 16) {
                    RequestDialogUtil.showCheck(UserResetPasswordActivity.this, R.string.password_must_within_6_16);
                    return;
                }

                //request reset password
                requestResetPassword();
            }
        });

        //create countDownTimer
        Button btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    /**
     * Clears only the phone field; the SMS code and password keep whatever was entered.
     */
    public void onClickIvPhoneClearInput(View view) {
        this.etPhoneNumber.setText("");
    }

    /**
     * Applies the same three phone checks as the confirm handler, so an SMS code is requested only
     * for a number that would also pass the reset checks.
     */
    public void onClickBtnGetSmsCode(View view) {
        String phoneNum = etPhoneNumber.getText().toString();

        if(TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
            return;
        }

        if(phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        }

        if(!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }

        requestGetSmsCode();
    }

    /**
     * The icon's selected state tracks visibility: selected means the password is shown as plain
     * text, so a click while selected switches back to masked input.
     */
    public void onClickIvPasswordVisibility(View view) {
        if(view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type moves the cursor, so it is put back at the end of the text
            // in both branches.
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    /**
     * Sends the phone number and SMS code as typed, with only the password passed through
     * Encode.encryptUseDES3 with the fixed key string. rr is final so the callback can read its
     * state.
     */
    private void requestResetPassword() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResResetPwd(rr,
                etPhoneNumber.getText().toString(),
                etSmsCode.getText().toString(),
                Encode.encryptUseDES3(etPassword.getText().toString(), "DES3_KEY_PLACEHOLDER_24B"));

        // Each StateChanged event is handled by the current rr.state. Getting shows the loading
        // dialog. Finish closes it, then either ends the activity when finishCode is 10000 or
        // shows the failure dialog with that code. Other events and states are ignored.
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if(rr.state == ResRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(UserResetPasswordActivity.this, loadingDialog);
                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(UserResetPasswordActivity.this, R.string.reset_password_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            // On a stream error the dialog is closed and the same failure message is shown with
            // the fixed code 11 instead of a finish code.
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserResetPasswordActivity.this, R.string.reset_password_fail, 11);
            }
        });
    }

    /**
     * Unlike the reset request, here the phone number itself is encrypted, and the fixed type
     * string "3" is passed to requestResGetMsmCode.
     */
    private void requestGetSmsCode() {
        final ResRequest rr = new ResRequest();
        String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER_24B");
        String type = "3";
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResGetMsmCode(rr,
                phone, type);

        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if(rr.state == ResRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(UserResetPasswordActivity.this, loadingDialog);
                    }
                    else if(rr.state == ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            // Only finish code 10000 starts the countdown and disables the button.
                            // Any other code leaves the button usable so the user can ask again.
                            countDownTimer.startWithButtonDisabled();
                        } else {
                            RequestDialogUtil.show(UserResetPasswordActivity.this, R.string.get_smscode_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserResetPasswordActivity.this, R.string.get_smscode_fail, 11);
            }
        });
    }
}
