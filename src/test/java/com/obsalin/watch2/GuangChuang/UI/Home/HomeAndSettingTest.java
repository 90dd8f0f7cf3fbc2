/*
 * Robolectric tests of MainActivity's home and settings tabs: every entry starts its screen,
 * remote shutdown asks before sending and reports success or failure, and with no watch only
 * binding is offered. Before each test a fresh BackendServer is started, the app is reset and
 * signed in, and a watch is bound. started reads the class of the next started activity,
 * clickSetting finds a settings row by its leading text, and press clicks a button in the newest
 * dialog. The tests chain these helpers after building MainActivity.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.Chat.GroupsActivity;
import com.obsalin.watch2.GuangChuang.UI.Contacts.ContactsActivity;
import com.obsalin.watch2.GuangChuang.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.GuangChuang.UI.Schedule.ScheduleActivity;
import com.obsalin.watch2.GuangChuang.UI.Setting.AppSetActivity;
import com.obsalin.watch2.GuangChuang.UI.Stat.StatActivity;
import com.obsalin.watch2.GuangChuang.UI.User.UserInfoActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.ClassTimeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.SetVolumeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.SetWifiActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.TimingSwitchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.WatchAlertModeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.WatchQuickSwitchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.AboutWatchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.CaptureActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.WatchBindTest;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.WatchInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

/** The home tab's and the settings tab's entries, and remote shutdown. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.resetApp();
        TestApp.signInWithWatch(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String started() {
        // The caller must have started an activity. If none was started, nextStarted's null result
        // ends in a NullPointerException rather than an assertion.
        return TestApp.nextStarted().getComponent().getClassName();
    }

    /** Clicks the settings row or button showing this text. */
    private static void clickSetting(Activity main, String title) {
        // MainActivityTest.rows lays the list out tall so every row exists as a child. Rows are
        // matched by the start of their joined text, so the first row whose text starts with the
        // title wins.
        for (View row : MainActivityTest.rows((RecyclerView) main.findViewById(R.id.rv_setting))) {
            if (MainActivityTest.text(row).startsWith(title)) {
                // A row that has its own operate button needs that button clicked. Other rows take
                // the click themselves.
                View button = row.findViewById(R.id.btn_item_operate);
                (button != null ? button : row).performClick();
                return;
            }
        }
        // This is reached only when no row's text starts with the title.
        throw new AssertionError("no row " + title);
    }

    private static void press(int button) {
        // press acts on the most recently shown dialog, so it must come right after the dialog it
        // targets opens.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void homeAndSettingEntriesOpenTheirScreens() {
        // the watch model's config, which shows every entry of the seeded watch, fetched as at the app's start
        AppManager.getInstance().getWatchSkinModel();
        assertTrue(TestApp.waitUntil(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "conceptech_JW200").exists()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] home = {{R.id.ll_chat, GroupsActivity.class}, {R.id.ll_contacts, ContactsActivity.class},
                {R.id.ll_schedule, ScheduleActivity.class}, {R.id.ll_stat, StatActivity.class}};
        // Each home entry must start its own screen. ll_learn instead switches the pager to page
        // 2.
        for (Object[] entry : home) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), started());
        }
        main.findViewById(R.id.ll_learn).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());

        Object[][] settings = {{R.string.my_account, UserInfoActivity.class}, {R.string.apps_setting, AppSetActivity.class},
                {R.string.watch_info, WatchInfoActivity.class}, {R.string.about_watch, AboutWatchActivity.class},
                {R.string.fast_switch, WatchQuickSwitchActivity.class}, {R.string.wifi_setting, SetWifiActivity.class},
                {R.string.message_notification, MsgNotificationActivity.class}, {R.string.class_time, ClassTimeActivity.class},
                {R.string.scene_mode, WatchAlertModeActivity.class}, {R.string.watch_volume, SetVolumeActivity.class},
                {R.string.power_timer, TimingSwitchActivity.class}};
        for (Object[] entry : settings) {
            // The string resource is resolved so that the row is matched by the title it displays.
            clickSetting(main, main.getString((Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), started());
        }
    }

    @Test
    public void remoteShutdownAsksThenSendsAndAnOffWatchRefuses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        String shutdown = main.getString(R.string.force_watch_power_off);

        // The first attempt is cancelled, and fetching the watch list afterwards shows the watch
        // still online.
        clickSetting(main, shutdown);
        assertTrue(WatchBindTest.dialogText().contains(main.getString(R.string.confirm_remote_shut_down)));
        press(R.id.btn_negative);   // cancelled: nothing is sent
        ResRequest rr = new ResRequest();
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        assertTrue(watches.getCurrentWatchInfo().isOnline());

        clickSetting(main, shutdown);
        // Once confirmed, the server answers with success, and the watch list fetched afterwards
        // shows the watch offline.
        press(R.id.btn_positive);
        assertTrue(TestApp.waitUntil(() -> WatchBindTest.dialogText().contains(main.getString(R.string.remote_shutdown_success))));
        rr = new ResRequest();
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        assertTrue(!watches.getCurrentWatchInfo().isOnline());

        // Closing the success dialog means press and dialogText act on the next dialog, not this
        // one.
        press(R.id.btn_negative);
        clickSetting(main, shutdown);
        press(R.id.btn_positive);
        assertTrue(TestApp.waitUntil(() -> WatchBindTest.dialogText().contains(main.getString(R.string.remote_shutdown_fail))));
        // Shutting down a watch that is already off fails, and the message carries the server's
        // code 10005 in brackets.
        assertTrue(WatchBindTest.dialogText().contains("[10005]"));
    }

    @Test
    public void withoutAWatchOnlyBindingIsOffered() throws Exception {
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        ResRequest rr = new ResRequest();
        // Unbinding the only watch through the model leaves no current watch before MainActivity
        // is built.
        TestApp.await(rr, watches.requestResUnBind(rr, "20001", 2, ""));
        assertNull(watches.getCurrentWatchInfo());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.please_bind_watch),
                ((android.widget.TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tab_layout_main_activity).getVisibility());
        // The tab bar is hidden and the pager opens on page 3, the settings page, whose list has 5
        // rows.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(5, MainActivityTest.rows((RecyclerView) main.findViewById(R.id.rv_setting)).size());
        clickSetting(main, main.getString(R.string.please_bind_watch));
        assertEquals(CaptureActivity.class.getName(), started());
        // The head image also starts CaptureActivity while no watch is bound.
        main.findViewById(R.id.riv_headimg).performClick();
        assertEquals(CaptureActivity.class.getName(), started());
    }
}
