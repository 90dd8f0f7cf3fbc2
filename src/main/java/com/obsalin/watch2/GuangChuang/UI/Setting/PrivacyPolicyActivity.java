/*
 * Opens a screen whose WebView loads the terms and privacy page from AppConstServer.HTML_CLAUSE.
 * JavaScript is on and the cache is bypassed. A custom WebViewClient loads every followed link in
 * the same view rather than passing it on to another app.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

/**
 * Shows the terms and privacy page (AppConstServer.HTML_CLAUSE) in a WebView, as HelpActivity
 * shows the help page.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        setToolbarTitle(R.string.privacy_policy);

        WebView wvPrivacyPolicy = (WebView) findViewById(R.id.wv_privacy_policy);

        WebSettings webSettings = wvPrivacyPolicy.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network on every visit, so an updated page shows
        // at once.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Followed links stay inside this WebView.
        wvPrivacyPolicy.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the URL was handled here, after loadUrl has
                // already sent it to this same view.
                return true;
            }
        });
        // The page loads last, so the settings and the client above already apply to the first
        // page.
        wvPrivacyPolicy.loadUrl(AppConstServer.HTML_CLAUSE);
    }
}
