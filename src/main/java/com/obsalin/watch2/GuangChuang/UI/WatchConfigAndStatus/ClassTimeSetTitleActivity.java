/*
 * Edits a class-time title in a text field and returns it to ClassTimeSetActivity with RESULT_OK.
 * The text is restored from saved state, or from the launching intent on first start. Confirm
 * rejects an empty title or one longer than 12 characters.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

public class ClassTimeSetTitleActivity extends BaseActivity {
	private EditText etClassTimeTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtime_set_title_activity);

		// 标题栏
		setToolbarTitle(R.string.title);

		// 确认
		ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
		etClassTimeTitle = (EditText) findViewById(R.id.et_classtime_title);

		String title;
		// Saved state comes first, so text typed before a recreation is kept.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("INTENT_KEY_CLASSTIME_TITLE");
		} else {
			title = getIntent().getStringExtra("INTENT_KEY_CLASSTIME_TITLE");
		}
		etClassTimeTitle.setText(title);
		// Places the cursor after the last character of the restored title.
		etClassTimeTitle.setSelection(etClassTimeTitle.length());
		ivConfirm.setVisibility(View.VISIBLE);
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String classTimeTitle = etClassTimeTitle.getText().toString();
				// These are the same limits that ClassTimeSetActivity checks again before saving.
				if (TextUtils.isEmpty(classTimeTitle)) {
					RequestDialogUtil.showCheck(ClassTimeSetTitleActivity.this, R.string.class_time_title_cannot_be_empty);
				} else if (classTimeTitle.length() > 12) {
					RequestDialogUtil.showCheck(ClassTimeSetTitleActivity.this, R.string.class_time_title_cannot_over_12);
				} else {
					Intent intent = new Intent();
					intent.putExtra("INTENT_KEY_CLASSTIME_TITLE", classTimeTitle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Stores the current field text under the same key that onCreate reads back.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("INTENT_KEY_CLASSTIME_TITLE", etClassTimeTitle.getText().toString());
	}
}
