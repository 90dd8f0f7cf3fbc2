/*
 * Shows the app settings: offline maps, about, and a language picker. initData builds the three
 * language labels and turns the stored "language" preference into the index the picker shows as
 * selected. The picker is a SelectActivity started for a result with request code 0. When it
 * returns a different index, the matching language key is passed to switchLanguage.
 * ActivityCollector.removeAll is then called, MainActivity is started in a fresh task, and the
 * process is killed.
 */
package com.obsalin.watch2.GuangChuang.UI.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Map.OffLineMapActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.UI.Shared.SelectActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;

public class AppSetActivity extends BaseActivity {
    // 语言选择列表
    private ArrayList<String> selectableLanguageList;

    // 默认选择的语言项
    private int defaultIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set_activity);
        setToolbarTitle(R.string.apps_setting);
        initData();
    }

    // 获取当前的语言设置
    private void initData() {
        // The list order sets the index mapping (0 follow system, 1 Chinese, 2 English), and both
        // the switch below and onActivityResult depend on that same order.
        selectableLanguageList = new ArrayList<String>();
        selectableLanguageList.add(getString(R.string.language_follow_system));
        selectableLanguageList.add(getString(R.string.zh_rcn));
        selectableLanguageList.add(getString(R.string.en));
        // A missing preference falls back to "zh", which gives index 1. A stored value matching no
        // case leaves defaultIndex at its field default of 0.
        String locale = SharedPreferenceUtil.getString("language", "zh");
        switch (locale) {
            case "follow_system":
                defaultIndex = 0;
                break;
            case "zh":
                defaultIndex = 1;
                break;
            case "en":
                defaultIndex = 2;
                break;
        }
    }

    // 离线地图
    public void onClickLlOffLineMap(View view) {
        Intent intentOfflineMap = new Intent(this, OffLineMapActivity.class);
        startActivity(intentOfflineMap);
    }

    // 语言选择
    public void onClickLlChooseLanguage(View view) {
        // The picker receives the label list, single-select mode and the current index. The chosen
        // position comes back under the same key used here to send defaultIndex.
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra("INTENT_KEY_TITLE_RES_ID", R.string.choose_language);
        intent.putExtra("INTENT_KEY_IS_SINGLE_SELECT", true);
        intent.putStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST", selectableLanguageList);
        intent.putExtra("INTENT_KEY_SELECTED_POSITION", defaultIndex);
        startActivityForResult(intent, 0);
    }

    // 关于
    public void onClickLlAbout(View view) {
        Intent intentAbout = new Intent(this, AboutActivity.class);
        startActivity(intentAbout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 0) {
                // A missing extra reads as 0, which is the follow-system entry.
                int selectIndex = data.getIntExtra("INTENT_KEY_SELECTED_POSITION", 0);
                // Picking the entry that is already active does nothing. Example: a stored "en"
                // gives defaultIndex 2, and picking index 1 passes "zh" to switchLanguage and
                // restarts.
                if (selectIndex != defaultIndex) {
                    switch (selectIndex) {
                        case 0:
                            switchLanguage("follow_system");
                            break;
                        case 1:
                            switchLanguage("zh");
                            break;
                        case 2:
                            switchLanguage("en");
                            break;
                    }
                    // After switching, the collected activities are removed and MainActivity is
                    // launched with NEW_TASK|CLEAR_TASK, so it becomes the only activity of a new
                    // task. The current process is then killed and exited.
                    ActivityCollector.removeAll();
                    Intent intentMain = new Intent(this, MainActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentMain);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }
    }
}
