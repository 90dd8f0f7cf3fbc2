/*
 * Shows the about screen and opens a separate sub-screen for each row the user taps: information,
 * feedback, app version, help and the privacy policy. Each click handler ignores the View it
 * receives and starts its target activity with an explicit intent, so this screen stays on the
 * back stack beneath it.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setToolbarTitle(R.string.about);
    }

    /**
     * The public signature taking a single View is the form an android:onClick layout attribute
     * requires, and every handler below uses it.
     */
    public void onClickLlInformation(View view) {
        Intent intentInformation = new Intent(this, InformationActivity.class);
        startActivity(intentInformation);
    }

    public void onClickLlFeedBack(View view) {
        Intent intentFeedback = new Intent(this, FeedBackActivity.class);
        startActivity(intentFeedback);
    }

    public void onClickLlAppVersion(View view) {
        Intent intentAppVersion = new Intent(this, AppVersionActivity.class);
        startActivity(intentAppVersion);
    }

    public void onClickLlHelp(View view) {
        Intent intentHelp = new Intent(this, HelpActivity.class);
        startActivity(intentHelp);
    }

    public void onClickTvPrivacyPolicy(View view) {
        Intent intentPrivacyPolice = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intentPrivacyPolice);
    }
}
