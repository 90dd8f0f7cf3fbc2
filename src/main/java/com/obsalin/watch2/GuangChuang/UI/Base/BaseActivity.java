package com.obsalin.watch2.GuangChuang.UI.Base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.Locale;

/**
 * Base of every screen: applies the app language, keeps the screen in ActivityCollector and fills
 * the title bar (layout/base_toolbar.xml, included by a screen's layout) when the layout has one.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language must be set before any view inflates.
        applyLanguage();
        super.onCreate(savedInstanceState);
        // Added after super.onCreate and removed in onDestroy, so ActivityCollector holds only
        // screens not yet destroyed.
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    // 设置ToolbarTitle
    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        // Screens without the title bar have no such view, and the title is then ignored.
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
        }
    }

    // 标题栏返回
    public void onClickToolbarBack(View view) {
        onBackPressed();
    }

    /**
     * Saves the language (AppConst.LANGUAGE_FOLLOW_SYSTEM, LANGUAGE_ZH or LANGUAGE_EN) and applies
     * it; screens already shown keep their texts until they are created again.
     */
    public void switchLanguage(String language) {
        // Stored before applying, because applyLanguage reads the stored value, and so does every
        // screen created later.
        SharedPreferenceUtil.commitString(AppConst.LANGUAGE, language);
        applyLanguage();
    }

    private void applyLanguage() {
        // No stored value means Chinese, as in AppSetActivity.
        String language = SharedPreferenceUtil.getString(AppConst.LANGUAGE, AppConst.LANGUAGE_ZH);
        Locale locale;
        if (AppConst.LANGUAGE_ZH.equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (AppConst.LANGUAGE_EN.equals(language)) {
            locale = Locale.ENGLISH;
        } else {
            // LANGUAGE_FOLLOW_SYSTEM or any unknown value takes the device locale. It is read from
            // the system resources, since the app's own may already be changed.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // The application's resources too, for texts made outside a screen (notifications).
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            // Changes a copy, never the live configuration object.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
