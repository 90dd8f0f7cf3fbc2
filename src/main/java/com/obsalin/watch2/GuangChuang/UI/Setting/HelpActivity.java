/*
 * Shows the help page in an in-app WebView with a help toolbar title. onCreate picks a help
 * address from the current watch's product type, or uses the same address when no watch is
 * selected. It then enables JavaScript, turns off caching and loads the page.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;

public class HelpActivity extends BaseActivity {

    private String helpUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        setToolbarTitle(R.string.help);

        WebView wvHelp = (WebView) findViewById(R.id.wv_help);

        // getCurrentWatchInfo is checked for null first because getProductType is called on its
        // result; with no current watch, the else branch sets the address.
        if (AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null) {
            // The "JW200" case and the default assign the same address, so every product type
            // currently opens the same page.
            switch (AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getProductType()) {
                case "JW200":
                    helpUrl = "http://watch.example/watch/cfg/help/faq.html";
                    break;
                default:
                    helpUrl = "http://watch.example/watch/cfg/help/faq.html";
                    break;
            }
        } else {
            helpUrl = "http://watch.example/watch/cfg/help/faq.html";
        }

        // The WebView is configured only when the layout provides wv_help; otherwise the screen
        // appears and loads nothing.
        if (wvHelp != null) {
            WebSettings webSettings = wvHelp.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each visit fetch the page from the network rather than from a
            // cached copy.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Returning true after loadUrl keeps link navigation inside this WebView instead of
            // handing the URL to another app.
            wvHelp.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            wvHelp.loadUrl(helpUrl);
        }
    }
}
