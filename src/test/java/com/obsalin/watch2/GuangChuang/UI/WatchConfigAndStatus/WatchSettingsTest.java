/*
 * Drives the watch's settings screens against a test backend, signed in before each test. After
 * each change made on screen, kept() fetches the settings again through WatchConfigAndStatusModel,
 * so stored values are compared with what the screens show. open builds each activity and waits
 * for loading to finish, and the Screens helpers read drawables, rows and wheels and return the
 * activity that was started next. The tests cover timed on and off, the quick switches with their
 * detail screen, Wi-Fi from a scan or typed in, the volume bounds, and the alert-mode rows.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.dialogText;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.image;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.row;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.settle;
import static com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.Screens.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigAndStatusModel;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;

/** The watch's settings screens: timed on/off, quick switches, Wi-Fi, volume and alert mode. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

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

    /**
     * Waiting for loading to finish makes sure the server's settings are on screen before any
     * assertion.
     */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    /** The settings the stand-in keeps for the watch, fetched anew through the app's model. */
    private static WatchConfigInfo kept() {
        WatchConfigAndStatusModel model = AppManager.getInstance().getWatchConfigAndStatusModel();
        ResRequest rr = new ResRequest();
        TestApp.await(rr, model.requestResGetSets(rr));
        return model.getCurrentWatchConfigInfo();
    }

    /**
     * Stored times are epoch seconds; they are shown in the default time zone, as the screen shows
     * them.
     */
    private static String hhmm(long seconds) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(seconds * 1000));
    }

    @Test
    public void timingSwitchTimesAndSwitches() throws Exception {
        TimingSwitchActivity activity = open(TimingSwitchActivity.class);
        // image returns the resource id of the drawable set on the view with the given id.
        assertEquals(R.drawable.switch_off, image(activity.getWindow().getDecorView(), R.id.iv_on_switch));

        // Only the on switch is toggled; the off switch stays off, which is checked on both the
        // screen and the server.
        activity.findViewById(R.id.iv_on_switch).performClick();
        settle();
        assertEquals(R.drawable.switch_on_yellow, image(activity.getWindow().getDecorView(), R.id.iv_on_switch));
        assertEquals(R.drawable.switch_off, image(activity.getWindow().getDecorView(), R.id.iv_off_switch));

        // Each pair is an hour and a minute: index 0 for the on time, index 1 for the off time.
        int[][] times = {{7, 0}, {22, 30}};
        for (int type = 0; type < 2; type++) {
            if (type == 0) {
                activity.onClickLlOnTime(null);
            } else {
                activity.onClickLlOffTime(null);
            }
            Activity screen = Screens.next(TimingSwitchSetTimeActivity.class);
            wheel(screen, R.id.wv_hour, times[type][0]);
            wheel(screen, R.id.wv_minute, times[type][1]);
            screen.findViewById(R.id.iv_toolbar_confirm).performClick();
            // The set-time screen finishes only after its save, so the list screen's labels can be
            // read next.
            assertTrue(TestApp.waitUntil(screen::isFinishing));
        }
        assertEquals("07:00", ((TextView) activity.findViewById(R.id.tv_on_switch)).getText().toString());
        assertEquals("22:30", ((TextView) activity.findViewById(R.id.tv_off_switch)).getText().toString());

        WatchConfigInfo kept = kept();
        assertTrue(kept.getTimingSwitchInfo().isOnEnable());
        assertFalse(kept.getTimingSwitchInfo().isOffEnable());
        assertEquals("07:00", hhmm(kept.getTimingSwitchInfo().getOnTime()));
        assertEquals("22:30", hhmm(kept.getTimingSwitchInfo().getOffTime()));
    }

    @Test
    public void quickSwitchesToggleAndAreKept() throws Exception {
        WatchQuickSwitchActivity activity = open(WatchQuickSwitchActivity.class);
        int count = Screens.rows(activity, R.id.rv_watch_config_quick_switch);
        // The list shows seven rows, while the stored switches string has eight entries; the last
        // one, with no row, stays 0.
        assertEquals(7, count);
        for (int i = 0; i < count; i++) {
            row(activity, R.id.rv_watch_config_quick_switch, i).findViewById(R.id.iv_item_switch).performClick();
            settle();
        }
        // Every row started off, so one click each turns all seven on.
        assertEquals("1,1,1,1,1,1,1,0", kept().getSwitches());
        assertEquals(R.drawable.switch_on_yellow, image(row(activity, R.id.rv_watch_config_quick_switch, 1), R.id.iv_item_switch));

        // The detail screen of "do not disturb" (the second row) shows it on and turns it off.
        row(activity, R.id.rv_watch_config_quick_switch, 1).performClick();
        Activity detail = Screens.next(WatchQuickSwitchDetailActivity.class);
        assertEquals(activity.getString(R.string.no_disturb), ((TextView) detail.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(detail.findViewById(R.id.iv_switch).isSelected());
        detail.findViewById(R.id.iv_switch).performClick();
        settle();
        assertFalse(detail.findViewById(R.id.iv_switch).isSelected());
        // Turning do-not-disturb off on the detail screen clears only the second entry.
        assertEquals("1,0,1,1,1,1,1,0", kept().getSwitches());
        // The list row reflects the change made on the detail screen.
        assertEquals(R.drawable.switch_off, image(row(activity, R.id.rv_watch_config_quick_switch, 1), R.id.iv_item_switch));
    }

    @Test
    public void wifiChosenFromTheWatchsScanAndTheSwitch() throws Exception {
        SetWifiActivity activity = open(SetWifiActivity.class);
        // With no SSID, the send button only shows a hint.
        activity.findViewById(R.id.btn_set_wifi_to_watch).performClick();
        assertTrue(dialogText().contains(activity.getString(R.string.wifi_ssid_null_hint)));
        Screens.dismissDialogs();

        // Scanning fills the list with the networks the watch reports.
        activity.findViewById(R.id.btn_scan_wifi_hotspot).performClick();
        settle();
        assertEquals("Home-WiFi", Screens.texts(row(activity, R.id.rv_wifi_list, 0)));
        EditText password = activity.findViewById(R.id.et_wifi_password);
        password.setText("typed before");
        row(activity, R.id.rv_wifi_list, 1).performClick();
        assertEquals("School-WiFi", ((EditText) activity.findViewById(R.id.et_wifi_ssid)).getText().toString());
        // Choosing a network clears the password typed earlier.
        assertEquals("", password.getText().toString());
        password.setText("pw123456");
        activity.findViewById(R.id.btn_set_wifi_to_watch).performClick();
        settle();
        WatchConfigInfo kept = kept();
        assertEquals(1, kept.getWifiEnable());
        assertEquals("School-WiFi", kept.getCurrentWifiInfo().getSsid());
        assertEquals("pw123456", kept.getCurrentWifiInfo().getPwd());
        // The MAC is taken from the chosen scan entry.
        assertEquals("a0:b1:c2:d3:e4:f6", kept.getCurrentWifiInfo().getMac());

        // The switch shows it on; turning it off keeps the network.
        assertTrue(activity.findViewById(R.id.iv_wifi_switch).isSelected());
        // Turning the switch off stores 0 for Wi-Fi but keeps the saved network.
        activity.findViewById(R.id.iv_wifi_switch).performClick();
        settle();
        assertFalse(activity.findViewById(R.id.iv_wifi_switch).isSelected());
        kept = kept();
        assertEquals(0, kept.getWifiEnable());
        assertEquals("School-WiFi", kept.getCurrentWifiInfo().getSsid());

        // A network typed in, not one of the scan's, is sent as typed, without the chosen one's MAC.
        ((EditText) activity.findViewById(R.id.et_wifi_ssid)).setText("Cafe-Guest");
        password.setText("guest2024");
        activity.findViewById(R.id.btn_set_wifi_to_watch).performClick();
        settle();
        kept = kept();
        assertEquals("Cafe-Guest", kept.getCurrentWifiInfo().getSsid());
        assertEquals("guest2024", kept.getCurrentWifiInfo().getPwd());
        // A typed network has no scan entry, so its MAC is sent empty.
        assertEquals("", kept.getCurrentWifiInfo().getMac());
    }

    @Test
    public void volumeStepsWithinItsBounds() {
        SetVolumeActivity activity = open(SetVolumeActivity.class);
        SeekBar bar = activity.findViewById(R.id.sb_volume_level);
        // A fresh watch starts at level 3.
        assertEquals(3, bar.getProgress());
        for (int i = 0; i < 5; i++) {
            // Five presses from 3 stop at 6, and nine presses down stop at 1, so the bar stays
            // within 1 to 6 whatever the number of presses.
            activity.onClickIvVolumeUp(null);
        }
        assertEquals(6, bar.getProgress());
        for (int i = 0; i < 9; i++) {
            activity.onClickIvVolumeDown(null);
        }
        assertEquals(1, bar.getProgress());
        bar.setProgress(0);
        // Even setting the bar to 0 directly leaves it at 1.
        assertEquals(1, bar.getProgress());
        activity.onClickIvVolumeUp(null);
        activity.findViewById(R.id.iv_toolbar_confirm).performClick();
        assertTrue(TestApp.waitUntil(activity::isFinishing));
        // One press up from 1 gives 2, which the confirm button saves.
        assertEquals(2, kept().getVolume());

        // A level the watch holds beyond the screen's range is shown at the nearest bound.
        for (int[] stored : new int[][]{{0, 1}, {9, 6}}) {
            ResRequest rr = new ResRequest();
            TestApp.await(rr, AppManager.getInstance().getWatchConfigAndStatusModel().requestResSetVolume(rr, stored[0]));
            activity = open(SetVolumeActivity.class);
            assertEquals(stored[1], ((SeekBar) activity.findViewById(R.id.sb_volume_level)).getProgress());
        }
    }

    @Test
    public void alertModeRowsMapToTheWatchsModes() throws Exception {
        // Rows: ring, vibrate, ring and vibrate, silent; the watch starts on ring.
        int[] modes = {WatchConfigInfo.ALERT_MODE_RING, WatchConfigInfo.ALERT_MODE_SHAKE,
                WatchConfigInfo.ALERT_MODE_RING_AND_SHAKE, WatchConfigInfo.ALERT_MODE_MUTE};
        // Holds the row chosen in the previous round, which must be checked when the screen opens
        // again; it starts at row 0, ring.
        int shown = 0;
        // The order 3, 1, 2, 0 visits every row once and ends back on ring, each choice different
        // from the one before.
        for (int position : new int[]{3, 1, 2, 0}) {
            WatchAlertModeActivity activity = open(WatchAlertModeActivity.class);
            assertTrue(((CheckBox) row(activity, R.id.rv_alertmode, shown).findViewById(R.id.cb_item)).isChecked());
            row(activity, R.id.rv_alertmode, position).performClick();
            activity.findViewById(R.id.iv_toolbar_confirm).performClick();
            assertTrue(TestApp.waitUntil(activity::isFinishing));
            assertEquals(modes[position], kept().getAlertMode());
            shown = position;
        }
    }
}
