/*
 * Logs in with a phone number and an SMS code, then sends the user on to set a new password. The
 * phone field starts with the current user's phone, and the send-code button requests a code; when
 * that request finishes with 10000, a countdown starts on that button through
 * CustomCountDownTimer. The login button checks both fields, then requestSmsCodeLogin sends the
 * phone, the code and a stored device id. On finishCode 10000 it calls ActivityCollector.removeAll
 * and opens UserSetNewPasswordActivity with the phone and code as extras. Both requests keep a
 * ResRequest whose state drives the loading dialog and whose finishCode picks success or an error
 * dialog.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.UI.Shared.CustomCountDownTimer;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import rx.Observable;
import rx.functions.Action1;

/**
 * 短信验证码登录
 */

public class UserSmsCodeLoginActivity extends BaseActivity {
    /**
     * Read again each time a request is built, and again in the login success handler to fill the
     * extras for the next screen.
     */
    private EditText etPhoneNumber, etSmsCode;
    /**
     * Bound to the send-code button in onCreate and started only after a send-code request
     * finishes with code 10000.
     */
    private CustomCountDownTimer countDownTimer;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sms_code_login_activity);

        setToolbarTitle(R.string.smscode_login);

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);

        // Prefills the phone from the current user's info and moves the cursor to the end of it.
        etPhoneNumber.setText(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
        etPhoneNumber.setSelection(etPhoneNumber.length());

        Button btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    /**
     * Checks run in this order: phone empty, shorter than 2, not a phone number, then code empty,
     * not numeric, longer than 4. The first failing check shows its message and nothing is sent.
     * For example, a numeric code "12345" fails the length check, while codes of 1 to 4 characters
     * pass it.
     */
    public void onClickBtnLogin(View view) {
        String phoneNum = etPhoneNumber.getText().toString();
        String smsCode = etSmsCode.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.phone_number_cannot_be_empty);
        } else if (phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.contact_phone_must_long_than_2);
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.phone_number_must_be_number);
        } else if (TextUtils.isEmpty(smsCode)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.sms_code_cannot_be_empty);
        } else if (!InputCheck.isNumber(smsCode)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.sms_code_must_be_number);
        } else if (smsCode.length() > 4) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.sms_code_cannot_over_4);
        } else {
            requestSmsCodeLogin();

        }
    }

    public void onClickIvPhoneClearInput(View view) {
        etPhoneNumber.setText("");
    }

    /**
     * Runs the same phone checks as the login button but none of the code checks, so a code can be
     * requested before one is typed.
     */
    public void onClickBtnGetSmsCode(View view) {
        String phoneNum = etPhoneNumber.getText().toString();

        if (TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.phone_number_cannot_be_empty);
        } else if (phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.contact_phone_must_long_than_2);
        } else if (!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(UserSmsCodeLoginActivity.this, R.string.phone_number_must_be_number);
        } else {
            requestGetSmsCode();
        }
    }

    private void requestGetSmsCode() {
        final ResRequest rr = new ResRequest();
        // The phone is DES3-encrypted for this request, and type "4" is passed to the model as
        // given.
        String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER");
        String type = "4";

        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, type);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(UserSmsCodeLoginActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);

                                         // On 10000 the countdown starts with the button disabled;
                                         // any other code shows the get-code failure dialog with
                                         // that code.
                                         if (rr.finishCode == 10000) {
                                             countDownTimer.startWithButtonDisabled();
                                         } else {
                                             RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.get_smscode_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error closes the dialog and shows code 11 under the get-code
                        // failure title; the countdown does not start.
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.get_smscode_fail, 11);
                    }
                });
    }

    /**
     * The phone and code are sent as typed, together with the device id stored under "did"; an
     * empty string is sent when none is stored.
     */
    private void requestSmsCodeLogin() {
        final ResRequest rr = new ResRequest();

        String phone = etPhoneNumber.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        String did = SharedPreferenceUtil.getString("did", "");

        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResSmsCodeLogin(rr, phone, smsCode, did);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     // Getting passes the previous dialog to showDialog and keeps
                                     // the returned one in the field, so Finish and the error
                                     // handler can close it.
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(UserSmsCodeLoginActivity.this, loadingDialog);
                                     } else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);

                                         if (rr.finishCode == 10000) {
                                             // After removeAll, the new-password screen is
                                             // started. The phone and code are read from the
                                             // fields again and stored under the keys that screen
                                             // reads, and this activity does not call finish here.
                                             ActivityCollector.removeAll();

                                             Intent intentSetNewPassword = new Intent(UserSmsCodeLoginActivity.this, UserSetNewPasswordActivity.class);
                                             intentSetNewPassword.putExtra("INTENT_KEY_PHONE", etPhoneNumber.getText().toString());
                                             intentSetNewPassword.putExtra("INTENT_KEY_SMS_CODE", etSmsCode.getText().toString());
                                             startActivity(intentSetNewPassword);

                                         } else {
                                             RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.login_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // When the stream reports an error, code 11 is shown under the
                        // login-failure title.
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(UserSmsCodeLoginActivity.this, R.string.login_fail, 11);
                    }
                });
    }
}
