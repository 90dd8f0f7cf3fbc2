/*
 * Changes the account's phone number, which needs an SMS code for the new number and the current
 * login password. The get-code button validates the number and calls requestGetSmsCode. That
 * method encrypts the number and, on success, starts the countdown tied to that button. The
 * toolbar confirm icon validates all three fields and calls requestModifyPhone, which sends the
 * number and code as typed and the password encrypted. Both requests subscribe to a user-model
 * Observable, follow their own ResRequest and share one loading dialog field, and success on the
 * change leaves through onBackPressed.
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

public class UserModifyPhoneActivity extends BaseActivity {
    // 等待框
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate around the get-code button, and started only after a code request
     * finishes with code 10000.
     */
    private CustomCountDownTimer countDownTimer;

    // UI
    private EditText etNewPhoneNumber;      // 新的手机号
    private EditText etSmsCode;             // 短信验证码
    private EditText etPassword;            // 登录密码
    private ImageView ivPasswordVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_phone_activity);
        setToolbarTitle(R.string.modify_phone);

        // Toolbar
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

        // UI
        etNewPhoneNumber = (EditText) findViewById(R.id.et_new_phone_number);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        // The icon is used here without a null check, so this layout must contain
        // iv_toolbar_confirm.
        ivConfirm.setVisibility(View.VISIBLE);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are read when the icon is tapped. The checks run in a fixed
                // order (phone, then code, then password) and stop at the first failure, so only
                // one message is shown.
                String phoneNum = etNewPhoneNumber.getText().toString();
                String smsCode = etSmsCode.getText().toString();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.empty_phone_hint);
                    return;
                }
                // 判断手机号码长度
                else if (phoneNum.length() < 2) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.contact_phone_must_long_than_2);
                    return;
                }
                //判断手机号码是否纯数字
                else if (!InputCheck.isPhoneNumber(phoneNum)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.phone_number_must_be_number);
                    return;
                }
                //判断短信验证码是否为空
                else if (TextUtils.isEmpty(smsCode)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.empty_smscode_hint);
                    return;
                }
                //判断短信验证码是纯数字
                else if (!InputCheck.isNumber(smsCode)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.sms_code_must_be_number);
                    return;
                }
                //判断短信验证码长度
                else if (smsCode.length() > 4) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.sms_code_cannot_over_4);
                    return;
                }
                //判断登录密码是否为空
                else if (TextUtils.isEmpty(password)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_cannot_be_empty);
                    return;
                }//判断密码是否由英文或数字组成
                else if (!InputCheck.isEnglishOrNumber(password)) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_must_be_english_number);
                    return;
                }
                //判断密码长度
                else if (password.length() < 6 || password.length() > 16) {
                    RequestDialogUtil.showCheck(UserModifyPhoneActivity.this, R.string.password_must_within_6_16);
                    return;
                }

                // 验证信息通过，请求
                requestModifyPhone();
            }
        });

        Button btnSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
        // The timer is bound to this button, and startWithButtonDisabled is the only call that
        // starts it on this screen.
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    public void onClickIvPhoneClearInput(View view) {
        etNewPhoneNumber.setText("");
    }

    public void onClickBtnGetSmsCode(View view) {
        // Only the phone number is checked here, because requesting a code does not need the SMS
        // code or password fields.
        String phoneNum = etNewPhoneNumber.getText().toString();
        // 判断手机号是否为空
        if (TextUtils.isEmpty(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.empty_phone_hint);
            return;
        }
        // 判断手机号码长度
        else if (phoneNum.length() < 2) {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        }
        //判断手机号码是否纯数字
        else if (!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }
        requestGetSmsCode();
    }

    public void onClickIvPasswordVisibility(View view) {
        // The selected flag means the password is visible. A click masks it and clears the flag;
        // otherwise it reveals the text and sets the flag.
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the caret, so it goes back to the end.
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    private void requestGetSmsCode() {
        // 获取短信验证码请求
        ResRequest rr = new ResRequest();
        // The number is read from the field again after onClickBtnGetSmsCode validated it, and it
        // is encrypted before sending.
        String phone = Encode.encryptUseDES3(etNewPhoneNumber.getText().toString(), "DES3_KEY_PLACEHOLDER_24B");
        // The fixed type value "5" is passed to requestResGetMsmCode together with the encrypted
        // number.
        String type = "5";
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResGetMsmCode(rr, phone, type);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     // 获取中
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         // Both requests store their dialog in this one field. The
                                         // Finish and error branches close whichever instance is
                                         // held there.
                                         loadingDialog = LoadingDialogUtil.showDialog(UserModifyPhoneActivity.this, loadingDialog);
                                     }
                                     // 获取完成
                                     else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         // 获取验证码成功
                                         if (rr.finishCode == 10000) {
                                             // Only success starts the countdown. On a failure
                                             // code or an error, the button is left as it was.
                                             countDownTimer.startWithButtonDisabled();
                                         } else {
                                             // The failure dialog shows the returned code; the
                                             // error branch below passes the fixed value 11
                                             // because it has no finishCode.
                                             RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.get_smscode_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.get_smscode_fail, 11);
                    }
                });
    }

    // 修改手机号
    private void requestModifyPhone() {
        ResRequest rr = new ResRequest();
        // Unlike the get-code request, the phone number and SMS code go to requestResUpdatePhone
        // as typed, and only the password is encrypted.
        String newPhone = etNewPhoneNumber.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        String password = Encode.encryptUseDES3(etPassword.getText().toString(), "DES3_KEY_PLACEHOLDER_24B");
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResUpdatePhone(rr, newPhone, smsCode, password);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     // 修改中
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         loadingDialog = LoadingDialogUtil.showDialog(UserModifyPhoneActivity.this, loadingDialog);
                                     }
                                     // 修改完成
                                     else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         // 修改成功
                                         if (rr.finishCode == 10000) {
                                             // Success leaves through onBackPressed, the same
                                             // route as the back key, rather than calling finish
                                             // directly.
                                             onBackPressed();
                                         } else {
                                             // Any code other than 10000 keeps the screen open and
                                             // shows the failure dialog with that code.
                                             RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.modify_phone_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // The fixed value 11 is passed as the code, because the error path has no
                        // finishCode.
                        RequestDialogUtil.show(UserModifyPhoneActivity.this, R.string.modify_phone_fail, 11);
                    }
                });
    }

}
