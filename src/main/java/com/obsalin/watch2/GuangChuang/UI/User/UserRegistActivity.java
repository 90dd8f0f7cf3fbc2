/*
 * Registration screen: it collects a phone number, password, nickname, SMS code and head-image
 * URL, checks each field on the device, and only then sends a request through the user model from
 * AppManager. Getting an SMS code and registering follow the same pattern. A new ResRequest goes
 * to the model, and on each StateChanged event the subscriber reads its state: the shared loading
 * dialog is shown while Getting and closed on Finish. A finishCode of 10000 counts as success, and
 * a stream error is reported as code 11. After a successful registration, the phone and the typed
 * password go back to the caller as the activity result.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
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
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import rx.Observable;
import rx.functions.Action1;

public class UserRegistActivity extends BaseActivity{

    private EditText etPhoneNumber;
    private EditText etPassword;
    private EditText etNickName;
    private EditText etSmsCode;
    private ImageView ivPasswordVisibility;
    private ImageView ivHeadImage;
    /**
     * Bound to the SMS button in onCreate. It is started, with the button disabled, only after an
     * SMS request finishes with code 10000.
     */
    private CustomCountDownTimer countDownTimer;
    /**
     * Shared by both requests. showDialog receives the previous instance and its return value
     * replaces it, so closeDialog acts on the dialog that was returned last.
     */
    private LoadingDialog loadingDialog;
    /**
     * Starts as entry 1 of the system head-image list, so registration sends a head image even if
     * the picker is never opened.
     */
    private String headImageUrl = AppConstUI.SYSTEM_HEADIMAGE_URL[1];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_regist_activity);
        setToolbarTitle(R.string.regist);
        etPhoneNumber = (EditText)findViewById(R.id.et_phone_number);
        etPassword = (EditText)findViewById(R.id.et_password);
        etNickName = (EditText)findViewById(R.id.et_nickname);
        etSmsCode = (EditText)findViewById(R.id.et_sms_code);
        ivPasswordVisibility = (ImageView)findViewById(R.id.iv_password_visibility);
        ivHeadImage = (ImageView)findViewById(R.id.iv_headimg);
        Button btnSmsCode = (Button)findViewById(R.id.btn_get_sms_code);
        countDownTimer = new CustomCountDownTimer(btnSmsCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves headImageUrl unchanged. Request code 18 matches the one passed
        // in onClickIvHeadImg.
        if(resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case 18:
                    // Read under the same key that onClickIvHeadImg uses to pass the current URL
                    // in, then shown in ivHeadImage.
                    headImageUrl = data.getStringExtra("INTENT_KEY_HEAD_IMAGE_URL");
                    Netroid.displayImage(headImageUrl,ivHeadImage);
                    break;
            }
        }
    }

    public void onClickIvPhoneClearInput(View view)
    {
        etPhoneNumber.setText("");
    }

    public void onClickBtnGetSmsCode(View view)
    {
        // The checks run in order and stop at the first failure, so only that message is shown.
        // The same three phone checks open onClickBtnRegist.
        String phoneNum = etPhoneNumber.getText().toString();
        if(TextUtils.isEmpty(phoneNum))
        {
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
        }
        else if(phoneNum.length()<2)
        {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
        }
        else if(!InputCheck.isPhoneNumber(phoneNum))
        {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
        }
        else {
            requestGetSmsCode();
        }
    }

    // 129: hidden password input, 145: visible password input
    public void onClickIvPasswordVisibility(View view)
    {
        if(view.isSelected())
        {
            etPassword.setInputType(129);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(false);
        }
        else
        {
            etPassword.setInputType(145);
            etPassword.setSelection(etPassword.length());
            ivPasswordVisibility.setSelected(true);
        }
    }

    public void onClickIvHeadImg(View view)
    {
        Intent i = new Intent(this,UserSelectHeadImageActivity.class);
        // The current URL is passed in under the key that onActivityResult later reads back.
        i.putExtra("INTENT_KEY_HEAD_IMAGE_URL",headImageUrl);
        startActivityForResult(i, 18);
    }

    public void onClickBtnRegist(View view)
    {
        String phoneNum = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        String nickname = etNickName.getText().toString();
        // Validation order is phone (non-empty, at least 2 characters, InputCheck.isPhoneNumber),
        // then password (letters or digits, 6 to 16 characters), then SMS code (digits, at most
        // 4), then nickname (Chinese, English or digits, at most 12). For example, a 5-character
        // password passes the character check but fails the length check.
        if(TextUtils.isEmpty(phoneNum))
        {
            RequestDialogUtil.showCheck(this, R.string.phone_number_cannot_be_empty);
        }
        else if(phoneNum.length()<2)
        {
            RequestDialogUtil.showCheck(this, R.string.contact_phone_must_long_than_2);
        }
        else if(!InputCheck.isPhoneNumber(phoneNum))
        {
            RequestDialogUtil.showCheck(this, R.string.phone_number_must_be_number);
        }
        else if(TextUtils.isEmpty(password))
        {
            RequestDialogUtil.showCheck(this, R.string.password_cannot_be_empty);
        }
        else if(!InputCheck.isEnglishOrNumber(password))
        {
            RequestDialogUtil.showCheck(this, R.string.password_must_be_english_number);
        }
        else if(password.length()<6||password.length()>16)
        {
            RequestDialogUtil.showCheck(this, R.string.password_must_within_6_16);
        }
        else if(TextUtils.isEmpty(smsCode))
        {
            RequestDialogUtil.showCheck(this, R.string.sms_code_cannot_be_empty);
        }
        else if(!InputCheck.isNumber(smsCode))
        {
            RequestDialogUtil.showCheck(this, R.string.sms_code_must_be_number);
        }
        else if(smsCode.length()>4)
        {
            RequestDialogUtil.showCheck(this, R.string.sms_code_cannot_over_4);
        }
        else if(TextUtils.isEmpty(nickname))
        {
            RequestDialogUtil.showCheck(this, R.string.user_nickname_cannot_be_empty);
        }
        else if(!InputCheck.isChineseEnglishOrNumber(nickname))
        {
            RequestDialogUtil.showCheck(this, R.string.user_nickname_must_be_chinese_english_number);
        }
        else if(nickname.length()>12)
        {
            RequestDialogUtil.showCheck(this, R.string.user_nickname_cannot_over_12);
        }
        else
        {
            requestRegist();
        }
    }

    private void requestRegist()
    {
        // Final so the subscriber can read its state and finishCode on each event; the event
        // itself only signals that something changed.
        final ResRequest rr = new ResRequest();
        final String phone = etPhoneNumber.getText().toString();
        // Only the password is 3DES-encrypted for this request and the phone is sent as typed,
        // whereas requestGetSmsCode encrypts the phone.
        String pwd = Encode.encryptUseDES3(etPassword.getText().toString(), "YOUR_3DES_KEY");
        String userName = etNickName.getText().toString();
        String smsCode = etSmsCode.getText().toString();
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel()
                .requestResRegist(rr, phone, pwd, userName, headImageUrl, smsCode);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Events other than StateChanged are ignored, and states other than Getting and
                // Finish change nothing.
                if(event== ResManager.Event.StateChanged)
                {
                    if(rr.state== ResRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(UserRegistActivity.this,loadingDialog);
                    }
                    else if(rr.state== ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Any code other than 10000 is shown in the failure dialog together with
                        // the code.
                        if(rr.finishCode== 10000)
                        {
                            Intent i = new Intent();
                            i.putExtra("INTENT_KEY_PHONE",phone);
                            // The password is read again from the field in clear text rather than
                            // taken from pwd, so the caller receives what the user typed.
                            i.putExtra("INTENT_KEY_PASSWORD",etPassword.getText().toString());
                            setResult(RESULT_OK,i);
                            finish();
                        }
                        else
                        {
                            RequestDialogUtil.show(UserRegistActivity.this,R.string.regist_fail
                                    ,rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and reports the fixed code 11 instead of a
                // finishCode.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserRegistActivity.this, R.string.regist_fail
                        ,11);
            }
        });
    }

    private void requestGetSmsCode()
    {
        final ResRequest rr = new ResRequest();
        String phone = Encode.encryptUseDES3(etPhoneNumber.getText().toString(),"YOUR_3DES_KEY");
        // Type "1" is sent with the encrypted phone number.
        String type = "1";
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel()
                .requestResGetMsmCode(rr, phone, type);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event== ResManager.Event.StateChanged)
                {
                    if(rr.state== ResRequest.ResRequestState.Getting)
                    {
                        loadingDialog = LoadingDialogUtil.showDialog(UserRegistActivity.this
                                ,loadingDialog);
                    }
                    else if(rr.state== ResRequest.ResRequestState.Finish)
                    {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if(rr.finishCode== 10000)
                        {
                            // The countdown starts only after code 10000, so a failed request
                            // leaves the button's state untouched.
                            countDownTimer.startWithButtonDisabled();
                        }
                        else
                        {
                            RequestDialogUtil.show(UserRegistActivity.this, R.string.get_smscode_fail
                                    ,rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(UserRegistActivity.this, R.string.get_smscode_fail,
                        11);
            }
        });
    }
}
