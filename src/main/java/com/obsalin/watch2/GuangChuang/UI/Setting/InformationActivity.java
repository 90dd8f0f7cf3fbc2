/*
 * Sets up the information screen: inflates its layout, titles the toolbar and keeps the
 * wv_information WebView in a field, but onCreate loads no content into it.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class InformationActivity extends BaseActivity {

    private WebView wvInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        setToolbarTitle(R.string.information);

        wvInformation = (WebView) findViewById(R.id.wv_information);
    }
}
