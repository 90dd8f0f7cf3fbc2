/*
 * Signs a user in with a phone number and password. onCreate fills the phone field from the
 * current user info held by AppManager's user model. The login button runs requestLogin, which
 * validates both fields, encrypts the password and subscribes to the Observable returned by
 * requestResLogin, then reacts to state changes of the ResRequest it created. Registration is
 * started for a result, so the new credentials come back through onActivityResult and fill both
 * fields. The back key asks for confirmation before ActivityCollector.removeAll() is called.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.DialogInterface;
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
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import rx.Observable;
import rx.functions.Action1;

public class UserLoginActivity extends BaseActivity {
    /**
     * Reused across the state callbacks: showDialog receives the current instance and its return
     * value is kept here, so the Finish and error branches close that same dialog.
     */
    private LoadingDialog loadingDialog;

    private EditText etPhoneNumber;
    private EditText etPassword;
    private ImageView ivPasswordVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);

        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);

        etPhoneNumber.setText(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
        // Moves the cursor after the prefilled number so that typing appends to it.
        etPhoneNumber.setSelection(etPhoneNumber.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves both fields untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 从UserRegistActivity返回结果
                case 19:
                    // 获取注册的手机号码和密码并设置到输入框中
                    String phone = data.getStringExtra("INTENT_KEY_PHONE");
                    // These extra keys must match the ones the registration screen puts into its
                    // result Intent.
                    String password = data.getStringExtra("INTENT_KEY_PASSWORD");
                    etPhoneNumber.setText(phone);
                    etPassword.setText(password);
                    etPhoneNumber.setSelection(etPhoneNumber.length());
                    etPassword.setSelection(etPassword.length());
                    break;
                default:
                    break;
            }
        }
    }

    public void onClickBtnLogin(View view) {
        requestLogin();
    }

    public void onClickIvPhoneClearInput(View view) {
        etPhoneNumber.setText("");
    }

    public void onClickIvPasswordVisibility(View view) {
        // The clicked view's selected flag records whether the password is shown: selected means
        // visible, so a click masks the text again, otherwise it reveals it, and the flag is then
        // flipped to match.
        if (view.isSelected()) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the caret, so it is put back at the end of the
            // text.
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    public void onClickTvRegist(View view) {
        Intent intentRegist = new Intent(this, UserRegistActivity.class);
        // onActivityResult switches on request code 19, so the two places must change together.
        startActivityForResult(intentRegist, 19);
    }

    // 短信验证码登录
    public void onClickTvMsmCodeLogin(View view) {
        Intent intentForgetPass = new Intent(this, UserSmsCodeLoginActivity.class);
        startActivity(intentForgetPass);
    }

    // 忘记密码
    public void onClickTvForgetPassword(View view) {
        startActivity(new Intent(this, UserResetPasswordActivity.class));
    }

    private void requestLogin() {
        // A new request object is made for each attempt; the callbacks below read its state and
        // finishCode, not the event payload.
        ResRequest rr = new ResRequest();
        String phone = etPhoneNumber.getText().toString();
        // 判断手机号码是否为空
        if (TextUtils.isEmpty(phone)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
            return;
        }
        // 判断手机号码长度
        if (phone.length() < 2) {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
            return;
        }
        //判断手机号码是否纯数字
        if (!InputCheck.isPhoneNumber(phone)) {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
            return;
        }
        String password = etPassword.getText().toString();
        // 判断密码是否为空
        if (TextUtils.isEmpty(password)) {
            RequestDialogUtil.showCheck(this, R.string.password_cannot_be_empty);
            return;
        }//判断密码是否由英文或数字组成
        else if (!InputCheck.isEnglishOrNumber(password)) {
            RequestDialogUtil.showCheck(this, R.string.password_must_be_english_number);
            return;
        } //判断密码长度
        else if (password.length() < 6 || password.length() > 16) {
            RequestDialogUtil.showCheck(this, R.string.password_must_within_6_16);
            return;
        }
        // Only the encrypted form of the password is handed on, while the phone number is sent as
        // typed.
        String pwd = Encode.encryptUseDES3(password, "DES3_KEY_PLACEHOLDER_24B");
        // The device id comes from shared preferences, with an empty string when none is stored.
        String did = SharedPreferenceUtil.getString("did", "");
        String factoryType = "conceptech";
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResLogin(rr, phone, pwd, did, factoryType);
        signal.subscribe(
                new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                        // Only StateChanged events are acted on; any other event value is ignored.
                        if (event == ResManager.Event.StateChanged) {
                            // 获取中
                            if (rr.state == ResRequest.ResRequestState.Getting) {
                                loadingDialog = LoadingDialogUtil.showDialog(UserLoginActivity.this, loadingDialog);
                            }
                            // 获取完成
                            else if (rr.state == ResRequest.ResRequestState.Finish) {
                                LoadingDialogUtil.closeDialog(loadingDialog);
                                // A Finish with code 10000 counts as success. Every other code is
                                // shown in the failure dialog along with that code.
                                if (rr.finishCode == 10000) {
                                    // 登录成功
                                    Intent intentMain = new Intent(UserLoginActivity.this, MainActivity.class);
                                    startActivity(intentMain);
                                    // finish() removes the login screen from the back stack, so
                                    // back from MainActivity does not return here.
                                    finish();
                                } else {
                                    // 登录失败
                                    RequestDialogUtil.show(UserLoginActivity.this, R.string.login_fail, rr.finishCode);
                                }
                            }
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 登录失败
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // The error path has no finishCode, so the fixed value 11 is passed as the
                        // code.
                        RequestDialogUtil.show(UserLoginActivity.this, R.string.login_fail,
                                11);
                    }
                });
    }

    //重写返回键
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes this screen directly;
        // only the confirm button acts.
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_quit) + getString(R.string.app_name) + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //退出应用
                ActivityCollector.removeAll();
            }
        }).show();
    }
}
