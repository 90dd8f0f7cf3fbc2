/*
 * Changes the signed-in user's password. The toolbar confirm icon runs modifyPassword, which
 * checks the old password and then the new one and passes both to requestModifyPassword. That
 * method encrypts each value and subscribes to requestResModifyPwd. It shows a loading dialog
 * while its ResRequest is in Getting and closes it on Finish or on error. Two eye icons toggle,
 * each on its own, whether their field shows its text.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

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
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Encode;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

public class UserModifyPasswordActivity extends BaseActivity {
    // 等待框
    private LoadingDialog loadingDialog;

    // UI
    private EditText etOldPassword;
    private ImageView ivOldPasswordVisibility;
    private EditText etNewPassword;
    private ImageView ivNewPasswordVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_password_activity);
        setToolbarTitle(R.string.edit_password);

        // Toolbar
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

        // UI
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        ivOldPasswordVisibility = (ImageView) findViewById(R.id.iv_old_password_visibility);
        ivNewPasswordVisibility = (ImageView) findViewById(R.id.iv_new_password_visibility);

        // findViewById returns null when the layout lacks this id, so the icon is shown and given
        // a listener only when it exists; without it this screen has no way to submit.
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyPassword();
                }
            });
        }
    }

    public void onClickIvOldPasswordVisibility(View view) {
        // Selected means the old password is shown in plain text. A click masks it and clears the
        // flag; otherwise it reveals the text and sets the flag.
        if (view.isSelected()) {
            etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Resetting the input type can move the caret, so it is returned to the end.
            etOldPassword.setSelection(etOldPassword.length());
            ivOldPasswordVisibility.setSelected(false);
        } else {
            etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etOldPassword.setSelection(etOldPassword.length());
            ivOldPasswordVisibility.setSelected(true);
        }
    }

    public void onClickIvNewPasswordVisibility(View view) {
        // This is the same toggle as for the old password, driven by the new-password icon's own
        // selected flag, so each field is shown or hidden on its own.
        if (view.isSelected()) {
            etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etNewPassword.setSelection(etNewPassword.length());
            ivNewPasswordVisibility.setSelected(false);
        } else {
            etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etNewPassword.setSelection(etNewPassword.length());
            ivNewPasswordVisibility.setSelected(true);
        }
    }

    //修改密码
    private void modifyPassword() {
        // Both fields are read at the start. The old password is fully checked before the new one
        // is looked at, and only the first problem found is reported.
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        //判断旧密码是否为空
        if (TextUtils.isEmpty(oldPassword)) {
            RequestDialogUtil.showCheck(this, R.string.empty_old_password);
            return;
        }
        //判断旧密码是否由英文或数字组成
        else if (!InputCheck.isEnglishOrNumber(oldPassword)) {
            RequestDialogUtil.showCheck(this, R.string.old_password_must_be_english_number);
            return;
        }
        //判断旧密码长度
        else if (oldPassword.length() < 6 || oldPassword.length() > 16) {
            RequestDialogUtil.showCheck(this, R.string.old_password_must_within_6_16);
            return;
        }
        //判断新密码是否为空
        if (TextUtils.isEmpty(newPassword)) {
            RequestDialogUtil.showCheck(this, R.string.empty_new_password);
            return;
        }
        //判断新密码是否由英文或数字组成
        else if (!InputCheck.isEnglishOrNumber(newPassword)) {
            RequestDialogUtil.showCheck(this, R.string.new_password_must_be_english_number);
            return;
        }
        //判断新密码长度
        else if (newPassword.length() < 6 || newPassword.length() > 16) {
            RequestDialogUtil.showCheck(this, R.string.new_password_must_within_6_16);
            return;
        }
        // 请求修改密码
        requestModifyPassword(oldPassword, newPassword);
    }

    // 请求修改密码
    private void requestModifyPassword(String oldPassword, String newPassword) {
        // A new ResRequest is made for each attempt; the callbacks read its state and finishCode.
        ResRequest rr = new ResRequest();
        String oldPwd = Encode.encryptUseDES3(oldPassword, "DES3_KEY_PLACEHOLDER_24B");
        // Both values go through the same Encode.encryptUseDES3 call with the same key string
        // before they reach the user model.
        String newPwd = Encode.encryptUseDES3(newPassword, "DES3_KEY_PLACEHOLDER_24B");
        Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResModifyPwd(rr, oldPwd, newPwd);
        signal.subscribe(new Action1<ResManager.Event>() {
                             @Override
                             public void call(ResManager.Event event) {
                                 if (event == ResManager.Event.StateChanged) {
                                     // 获取中
                                     if (rr.state == ResRequest.ResRequestState.Getting) {
                                         // The returned dialog is stored so that the Finish and
                                         // error branches close this same instance.
                                         loadingDialog = LoadingDialogUtil.showDialog(UserModifyPasswordActivity.this, loadingDialog);
                                     }
                                     // 获取完成
                                     else if (rr.state == ResRequest.ResRequestState.Finish) {
                                         LoadingDialogUtil.closeDialog(loadingDialog);
                                         // 修改密码成功
                                         if (rr.finishCode == 10000) {
                                             // Code 10000 counts as success, and the screen closes
                                             // with no message.
                                             finish();
                                         } else {
                                             // Any other code keeps the screen open and shows the
                                             // failure dialog with that code.
                                             RequestDialogUtil.show(UserModifyPasswordActivity.this, R.string.modify_password_fail, rr.finishCode);
                                         }
                                     }
                                 }
                             }
                         },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // The error path has no finishCode, so the fixed value 11 is passed as the
                        // code.
                        RequestDialogUtil.show(UserModifyPasswordActivity.this, R.string.modify_password_fail, 11);
                    }
                });
    }
}
