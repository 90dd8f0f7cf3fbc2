package com.obsalin.watch2.GuangChuang.UI.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.WatchInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

/**
 * Watch skin: the stand-in's config for the current watch's model decides which entries the screens
 * show. The stand-in's JW200 (first watch) has every feature; its JW100 (third watch) has no track,
 * fence, class times, height or weight. A model is fetched when the app starts once it is known.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSkinTest {

    /**
     * A new server for each test, so each test's bindings start afresh.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The watch function entries of the settings tab, the map's track and fence buttons, the watch info rows. */
    private static String entries() {
        // A fresh main screen each time, so the entries follow the current watch and its model's
        // config.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map tab asks for the watch's state, after which it sets its buttons.
        ((TabLayout) main.findViewById(R.id.tab_layout_main_activity)).getTabAt(1).select();
        // The condition never holds, so the full 2000 passes. This gives the map tab's request
        // time to set the buttons.
        TestApp.waitUntil(() -> false, 2000);
        RecyclerView settings = (RecyclerView) main.findViewById(R.id.rv_setting);
        // The list is measured and laid out by hand, tall enough (2000) that every row is bound
        // and its text is readable.
        settings.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        settings.layout(0, 0, 480, 2000);
        // Keeps only the entries after the watch function heading. The greedy match drops
        // everything up to it.
        String functions = TestApp.texts(settings).replaceAll(".*手表功能设置 \\| ", "");
        String map = (main.findViewById(R.id.iv_track_icon).getVisibility() == View.VISIBLE ? "track " : "")
                + (main.findViewById(R.id.iv_electronic_fence_icon).getVisibility() == View.VISIBLE ? "fence" : "");
        String info = TestApp.texts(Robolectric.buildActivity(WatchInfoActivity.class).setup().get().getWindow().getDecorView());
        // Drops the info rows up to and including the birthday value, so the result does not
        // depend on the date.
        return functions + " / " + map.trim() + " / " + info.replaceAll(".*生日 \\| [-0-9]* \\| ", "");
    }

    /** The app started again: its models and their fetches made anew. */
    private static void restart(String product) throws Exception {
        TestApp.resetApp();
        // Creating the skin model fetches the config for the known model. The test waits until the
        // file named after the product is written.
        AppManager.getInstance().getWatchSkinModel();
        final File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "conceptech_" + product);
        assertTrue(TestApp.waitUntil(config::exists));
    }

    @Test
    public void modelConfigDecidesEntries() throws Exception {
        TestApp.signInWithWatch(server);
        // JW200 is the model of the first watch, which is current after sign-in.
        restart("JW200");
        assertEquals("快捷开关 | WiFi设置 | 消息通知 | 上课时间 | 情景模式 | 手表音量 | 定时开关机 | 远程关机 / track fence"
                + " / 身高 | 厘米 | 体重 | 公斤 | 手表号码 | 13900000001 | 解绑", entries());

        ResRequest rr = new ResRequest();
        // Binds the third watch, whose model is JW100. The list is then fetched again so that id
        // 20003 is known before it is made current.
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResWatchBind(rr, "860000000000003", "", "Tom", "Father"));
        rr = new ResRequest();
        TestApp.await(rr, AppManager.getInstance().getWatchManagerModel().requestResGetWatchInfoList(rr));
        AppManager.getInstance().getWatchManagerModel().setCurrentWatchId("20003");
        // A model whose config was never fetched: the app's own defaults (class times and track
        // shown; alert mode, volume and timed switching hidden), and the model is noted for the
        // next start, which fetches its config.
        assertEquals("快捷开关 | WiFi设置 | 消息通知 | 上课时间 | 远程关机 / track fence"
                + " / 身高 | 厘米 | 体重 | 公斤 | 手表号码 | 13900000003 | 解绑", entries());
        // The new start fetches JW100's config. Its entries replace the app's defaults.
        restart("JW100");
        assertEquals("快捷开关 | WiFi设置 | 消息通知 | 情景模式 | 手表音量 | 定时开关机 | 远程关机 / "
                + " / 手表号码 | 13900000003 | 解绑", entries());
    }
}
