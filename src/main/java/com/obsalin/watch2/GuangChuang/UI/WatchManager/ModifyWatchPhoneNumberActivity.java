/*
 * Edits a watch's main, short and second phone numbers and submits them through the watch manager
 * model. The WatchInfo comes from saved state when restoring, otherwise from the launching intent,
 * and it prefills the three fields. The toolbar confirm button gets a listener only when that
 * WatchInfo is non-null. On confirm the input is checked, copied into the WatchInfo and submitted.
 * A successful result hands the updated WatchInfo back to the caller through setResult and closes
 * the screen.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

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
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

import rx.Observable;
import rx.functions.Action1;

/**
 * 修改手表电话号码界面
 */
public class ModifyWatchPhoneNumberActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    private EditText etPhoneNumber;
    private EditText etShortNumber;
    private EditText etMultiNumber;

    /**
     * Shared by the confirm handler and onSaveInstanceState, and both write the field text into
     * it.
     */
    private WatchInfo watchInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_watch_phone_number);
        setToolbarTitle(R.string.watch_number);
        ImageView ivConfirm = (ImageView)findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        etPhoneNumber = (EditText)findViewById(R.id.et_phone_number);
        etShortNumber = (EditText)findViewById(R.id.et_short_number);
        etMultiNumber = (EditText)findViewById(R.id.et_multi_number);

        // Saved state takes priority over the intent, so edits made before a restart are not
        // replaced by the intent's original numbers.
        if(savedInstanceState != null){
            watchInfo = (WatchInfo)savedInstanceState.getSerializable("INTENT_KEY_WATCH_INFO");
        } else{
            watchInfo = (WatchInfo)getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
        }

        if(watchInfo != null){
            etPhoneNumber.setText(watchInfo.getWatchPhoneNum());
            etShortNumber.setText(watchInfo.getShortPhoneNum());
            etMultiNumber.setText(watchInfo.getSecondPhoneNum());

            // Puts the cursor at the end of each prefilled number.
            etPhoneNumber.setSelection(etPhoneNumber.length());
            etShortNumber.setSelection(etShortNumber.length());
            etMultiNumber.setSelection(etMultiNumber.length());

            // No listener is set when watchInfo is null, so in that case the visible confirm icon
            // does nothing.
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestModifyWatchInfo(watchInfo);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current field text into watchInfo so that a restore brings back the edits;
        // nothing is saved if watchInfo is null.
        if(watchInfo != null){
            watchInfo.setWatchPhoneNum(etPhoneNumber.getText().toString());
            watchInfo.setShortPhoneNum(etShortNumber.getText().toString());
            watchInfo.setSecondPhoneNum(etMultiNumber.getText().toString());
            outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
        }
    }

    /**
     * Checks run in order, and the first failure shows a check dialog and returns before any
     * request is made. The main number must be non-empty, at least 2 characters long and pass
     * InputCheck.isPhoneNumber. The short and second numbers may be empty, but if filled they must
     * pass the same length and format checks. For example, a main number of "1" stops at the
     * length check, while an empty short number is accepted and sent as empty.
     */
    private void requestModifyWatchInfo(final WatchInfo watchInfo){
        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal;

        String phoneNum = etPhoneNumber.getText().toString();
        if(TextUtils.isEmpty(phoneNum)){
            RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.phone_number_cannot_be_empty);
            return;
        }
        if(phoneNum.length() < 2){
            RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.contact_phone_must_long_than_2);
            return;
        }
        if(!InputCheck.isPhoneNumber(phoneNum)) {
            RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.phone_number_must_be_number);
            return;
        }

        String shortNum = etShortNumber.getText().toString();
        if(!TextUtils.isEmpty(shortNum)){
            if(shortNum.length() < 2){
                RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.contact_phone_must_long_than_2);
                return;
            }
            if(!InputCheck.isPhoneNumber(shortNum)) {
                RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.phone_number_must_be_number);
                return;
            }
        }


        String secondNum = etMultiNumber.getText().toString();
        if(!TextUtils.isEmpty(secondNum)){
            if(secondNum.length() < 2) {
                RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.second_number_must_longer_than_2);
                return;
            }
            if(!InputCheck.isPhoneNumber(secondNum)) {
                RequestDialogUtil.showCheck(ModifyWatchPhoneNumberActivity.this, R.string.phone_number_must_be_number);
                return;
            }
        }

        // The WatchInfo is updated before the request, so these values stay in it even if the
        // request fails.
        watchInfo.setWatchPhoneNum(phoneNum);
        watchInfo.setShortPhoneNum(shortNum);
        watchInfo.setSecondPhoneNum(secondNum);
        signal = AppManager.getInstance().getWatchManagerModel().requestResEditWatchInfo(rr, watchInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if(rr.state == ResRequest.ResRequestState.Getting){
                        loadingDialog = LoadingDialogUtil.showDialog(ModifyWatchPhoneNumberActivity.this, loadingDialog);
                    } else if(rr.state == ResRequest.ResRequestState.Finish){
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the only finish code treated as success; any other code is
                        // shown under the hint title.
                        if(rr.finishCode == 10000){
                            //修改成功，返回结果
                            Intent intent = new Intent();
                            // The caller receives the edited WatchInfo under the same key used for
                            // the intent and the saved state.
                            intent.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                            setResult(RESULT_OK, intent);

                            finish();
                        } else {
                            RequestDialogUtil.show(ModifyWatchPhoneNumberActivity.this,
                                    R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error closes the dialog and shows the fixed code 11, leaving the screen open
                // for another try.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ModifyWatchPhoneNumberActivity.this,
                        R.string.hint,
                        11);
            }
        });
    }
}
