/*
 * A single-field text editor started for a result. The caller passes a title resource, starting
 * text, hint and an optional maximum length as intent extras. The toolbar confirm icon returns the
 * text under INTENT_KEY_EDIT_TEXT with RESULT_OK and closes the screen. A text watcher shows how
 * many characters the input is over the limit, and the same limit blocks confirming.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class EditActivity extends BaseActivity {

    private EditText etEditContent;
    private TextView tvOverMaxLengthHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        // Missing int extras default to 0, which below means no custom title and no length limit.
        int titleResourceId = getIntent().getIntExtra("INTENT_KEY_TITLE_RES_ID", 0);
        String defaultString = getIntent().getStringExtra("INTENT_KEY_EDIT_TEXT");
        String hintString = getIntent().getStringExtra("INTENT_KEY_EDIT_TEXT_HINT");
        final int maxLength = getIntent().getIntExtra("INTENT_KEY_EDIT_TEXT_MAX_LENGTH", 0);

        etEditContent = (EditText) findViewById(R.id.et_edit_content);
        tvOverMaxLengthHint = (TextView) findViewById(R.id.tv_over_max_length_hint);

        if (titleResourceId > 0)
            setToolbarTitle(titleResourceId);

        // The cursor is placed after the starting text so typing continues at the end.
        if (!TextUtils.isEmpty(defaultString)) {
            etEditContent.setText(defaultString);
            etEditContent.setSelection(defaultString.length());
        }

        if (!TextUtils.isEmpty(hintString)) {
            etEditContent.setHint(hintString);
        }

        // With no limit, the over-length hint stays hidden for good, because the watcher below
        // touches it only when maxLength is positive.
        if (maxLength <= 0) {
            tvOverMaxLengthHint.setVisibility(View.GONE);
        }

        final ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);

        if (ivConfirm != null) {
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = etEditContent.getText().toString();
                    // Empty input, or input longer than a positive maxLength, leaves the screen
                    // open with no feedback beyond the hint. For example, with maxLength 10, ten
                    // characters are accepted and eleven are not.
                    if (!TextUtils.isEmpty(content) && (maxLength <= 0 || content.length() <= maxLength)) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_EDIT_TEXT", content);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        etEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint counts the excess characters: with maxLength 20 and 23 typed,
                // beyond_several_words is formatted with 3.
                if (maxLength > 0) {
                    int len = etEditContent.getText().toString().length();

                    if (len > maxLength) {
                        tvOverMaxLengthHint.setVisibility(View.VISIBLE);
                        tvOverMaxLengthHint.setText(String.format(getString(R.string.beyond_several_words), len - maxLength));
                    } else {
                        tvOverMaxLengthHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
