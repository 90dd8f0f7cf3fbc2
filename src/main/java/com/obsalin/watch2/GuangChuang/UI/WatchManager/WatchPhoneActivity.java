/*
 * Lets the user edit a watch phone number and hands it back to the caller. The starting value
 * comes from saved state or the launching intent, both under the same key that the result uses.
 * The toolbar confirm button validates the text and, once it passes, returns it with RESULT_OK and
 * finishes; on failure the screen stays open with a hint.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.InputCheck;

/**
 * 手表号码
 */
public class WatchPhoneActivity extends BaseActivity {
    private EditText etWatchPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_phone_number_activity);
        setToolbarTitle(R.string.watch_phone_number);

        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        String watchPhone;
        if (savedInstanceState != null) {
            watchPhone = savedInstanceState.getString("INTENT_KEY_WATCH_PHONE");
        } else {
            watchPhone = getIntent().getStringExtra("INTENT_KEY_WATCH_PHONE");
        }
        etWatchPhoneNumber = (EditText) findViewById(R.id.et_watch_phone_number);
        if (etWatchPhoneNumber != null) {
            etWatchPhoneNumber.setText(watchPhone);
            // Puts the cursor after the prefilled number so typing appends.
            etWatchPhoneNumber.setSelection(etWatchPhoneNumber.length());

        }
        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure: empty, then fewer than 2
                    // characters, then InputCheck.isPhoneNumber; "5" fails the length check before
                    // the number check runs.
                    String watchPhone = etWatchPhoneNumber.getText().toString();
                    if (TextUtils.isEmpty(watchPhone)) {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this, R.string.watch_phone_input_hint);
                    }
                    else if (watchPhone.length() < 2) {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this, R.string.second_number_must_longer_than_2);
                    }
                    else if (!InputCheck.isPhoneNumber(watchPhone)) {
                        RequestDialogUtil.showCheck(WatchPhoneActivity.this, R.string.phone_number_must_be_number);
                    }
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_WATCH_PHONE", watchPhone);
                        // The caller reads the number from this extra only when the result is
                        // RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the text as edited, not the value first passed in, so typing survives recreation.
        outState.putString("INTENT_KEY_WATCH_PHONE", etWatchPhoneNumber.getText().toString());
    }
}
