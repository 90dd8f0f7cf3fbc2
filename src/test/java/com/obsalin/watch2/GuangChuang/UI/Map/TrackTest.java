/*
 * Drives the track screen against a test backend that is started and reset before each test and
 * stopped after it. The first test signs in, adds a point with a manual locate, and opens
 * TrackActivity. It then follows the map model's location list as markers are attached, steps
 * through the points with the arrows, and picks a day a year earlier through
 * TrackChooseDateActivity. The second test checks the second-based day bounds from DateTimeUtils
 * and how the date chooser keeps the day inside the chosen month.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.LocationInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.WheelView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

/** The track of a day: its points drawn and stepped through, a day without points, and the day's bounds. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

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

    @Test
    public void todaysPointsAreDrawnAndSteppedThroughAndAnEmptyDaySaysSo() throws Exception {
        TestApp.signInWithWatch(server);
        // A manual locate adds a point now, so that today has two at any hour.
        ResRequest locate = new ResRequest();
        // Waits for the locate request to complete before the screen opens, so the new point is
        // already on the server when the track is loaded.
        TestApp.await(locate, AppManager.getInstance().getWatchConfigAndStatusModel().requestResPullGpsData(locate));
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class).setup().get();
        // The points are drawn on the main thread: while it is held, none gets its marker.
        assertTrue(TestApp.waitUntil(() -> {
            List<LocationInfo> points = AppManager.getInstance().getMapModel().getLocationInfoList();
            return points != null && !points.isEmpty();
        }));
        // Sleeping without advancing the main looper gives any background work time to run;
        // markers that are still null afterwards show that markers are only added by main-thread
        // ticks.
        Thread.sleep(1000);
        for (LocationInfo point : AppManager.getInstance().getMapModel().getLocationInfoList()) {
            assertNull(point.getMarker());
        }
        // Drawn newest to oldest, a few points per tick, each point getting its marker.
        assertTrue(TestApp.waitUntil(() -> {
            List<LocationInfo> points = AppManager.getInstance().getMapModel().getLocationInfoList();
            // Waiting for the first entry's marker gives the ticks time to run before every point
            // is checked below.
            return points != null && !points.isEmpty() && points.get(0).getMarker() != null;
        }));
        List<LocationInfo> points = AppManager.getInstance().getMapModel().getLocationInfoList();
        assertTrue(points.size() > 1);
        for (LocationInfo point : points) {
            assertTrue(point.getMarker() != null);
        }
        // The list is ordered newest first, so the first entry's time compares as not earlier than
        // the second's.
        assertTrue(points.get(0).getCalcTime().compareTo(points.get(1).getCalcTime()) >= 0);
        TextView date = track.findViewById(R.id.tv_date);
        String today = track.getString(R.string.track_today);
        // The date label starts on the newest point, shown as the "today" string followed by that
        // point's time.
        assertEquals(today + points.get(0).getCalcTime(), date.getText().toString());

        // The left arrow moves to the next older entry, index 1; the right arrow moves back toward
        // index 0 and stops there.
        track.onClickIvArrowLeft(null);
        assertEquals(today + points.get(1).getCalcTime(), date.getText().toString());
        track.onClickIvArrowRight(null);
        track.onClickIvArrowRight(null);   // already at the newest point
        assertEquals(today + points.get(0).getCalcTime(), date.getText().toString());

        // A day a year ago, picked on the date wheels, has no points.
        track.onClickIvChooseDate(null);
        // Robolectric records the started activity instead of launching it, so its intent is taken
        // from the shadow and opened by hand.
        Intent ask = shadowOf(track).getNextStartedActivityForResult().intent;
        Activity chooser = TestApp.open(ask);
        WheelView year = chooser.findViewById(R.id.wv_year);
        // One item back on the year wheel keeps the month and day but moves to the previous year.
        year.setCurrentItem(year.getCurrentItem() - 1);
        chooser.findViewById(R.id.iv_toolbar_confirm).performClick();
        // Hands the chooser's result intent back to the track screen as its activity result, as
        // the framework would.
        shadowOf(track).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // An empty list shows that the new day's points replaced the earlier ones.
        assertTrue(TestApp.waitUntil(() -> AppManager.getInstance().getMapModel().getLocationInfoList().isEmpty()));
        List<String> texts = new ArrayList<>();
        // Gathers every text in the latest dialog's view tree, so the message is found wherever it
        // sits in the layout.
        TestApp.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.contains(track.getString(R.string.no_track_information)));
    }

    @Test
    public void aDayRunsFromMidnightToTheLastSecondAndTheWheelsKeepToTheMonth() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear() resets every field, including the hour, minute, second and millisecond, so the
        // date set next falls at local midnight.
        day.clear();
        day.set(2024, Calendar.MARCH, 10);
        long first = day.getTimeInMillis() / 1000;
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The next midnight is found by adding a calendar day rather than a fixed 86400 seconds,
        // so the bound stays right on a day that has a clock change.
        long next = day.getTimeInMillis() / 1000;
        assertEquals(String.valueOf(first), DateTimeUtils.getDateFirst("2024-03-10"));
        // The last second of the day is the next midnight minus one, so the two bounds together
        // cover the whole day.
        assertEquals(String.valueOf(next - 1), DateTimeUtils.getDateLast("2024-03-10"));

        // The 31st of January moved to February becomes the 29th (2024 is a leap year).
        Intent ask = new Intent().setClassName("com.obsalin.watch2.GuangChuang", TrackChooseDateActivity.class.getName())
                .putExtra("INTENT_KEY_TRACK_CHOOSE_DATE", "2024-01-31");
        Activity chooser = TestApp.open(ask);
        ((WheelView) chooser.findViewById(R.id.wv_month)).setCurrentItem(1);
        // Drawing the decor view onto an offscreen bitmap gives the wheels their draw passes,
        // which is when the day wheel settles on its new value.
        Canvas frame = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {   // frames, in which the day wheel turns to its new day
            // Twenty steps of 20 ms add up to 400 ms of main-looper time, interleaved with the
            // draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            chooser.getWindow().getDecorView().draw(frame);
        }
        chooser.findViewById(R.id.iv_toolbar_confirm).performClick();
        // The result extra carries the chosen date as yyyy-MM-dd under the same key the chooser
        // was opened with.
        assertEquals("2024-02-29", shadowOf(chooser).getResultIntent().getStringExtra("INTENT_KEY_TRACK_CHOOSE_DATE"));
    }
}
