/*
 * Drives MainActivity's location tab against a fresh test backend server for each test. It checks
 * the watch marker, navigation, the address line, sharing the phone's fix and calling the watch.
 * setUp grants the location and phone-state permissions, signs in with a seeded watch, opens
 * MainActivity, turns its pager to page 1 and picks the LocationFragment out of the fragment
 * manager. The fragment's private fields are read by reflection. Server-side effects are checked
 * by refetching through the models, as todaysPoints does for the watch's track.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.MapModel;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigAndStatusModel;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;
import com.obsalin.watch2.GuangChuang.UI.CustomView.CustomViewPager;
import com.obsalin.watch2.GuangChuang.UI.Home.LocationFragment;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Home.SelectPhoneDialog;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.PositionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The location tab of MainActivity: the watch on the map, manual locating, the phone's fix shared, calling the watch. */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest {

    private BackendServer server;
    private MainActivity main;
    private LocationFragment tab;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();   // a fresh stand-in: each test binds its seeded watch anew
        TestApp.resetApp();
        // Granted before MainActivity starts, so the tab can locate and read phone state from its
        // creation onward.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TestApp.signInWithWatch(server);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CustomViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        // Page 1 of the pager is the location tab. Its fragment is found by type among the
        // fragments the manager holds, and tab stays null if none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) {
                tab = (LocationFragment) f;
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A field of the tab: the map keeps no list of its markers before it has drawn. */
    private Object tabField(String name) {
        try {
            Field field = LocationFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(tab);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so callers need no checked exception
            // and the test fails at once.
            throw new AssertionError(e);
        }
    }

    private int todaysPoints() throws Exception {
        MapModel maps = AppManager.getInstance().getMapModel();
        // Today's date in the default zone, from the day's first to its last instant, is the range
        // whose track points are counted.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ResRequest rr = new ResRequest();
        TestApp.await(rr, maps.requestResGetWatchTrack(rr, DateTimeUtils.getDateFirst(day), DateTimeUtils.getDateLast(day)));
        // Counts the points the fetch left in the model, independent of what the screen draws.
        return maps.getLocationInfoList().size();
    }

    @Test
    public void watchIsMarkedWhereItIsAndRefreshLocatesIt() throws Exception {
        // The marker field is set once the tab has drawn the watch, so everything below reads a
        // placed marker.
        assertTrue(TestApp.waitUntil(() -> tabField("marker") != null));
        WatchStatusInfo state = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo();
        LatLng gps = new LatLng(Double.parseDouble(state.getLat()), Double.parseDouble(state.getLon()));
        // The watch reports raw GPS coordinates, and the map uses the converter's output, so the
        // expected marker spot is the converted point.
        LatLng map = new CoordinateConverter(main).from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
        LatLng marked = ((MarkerOptions) tabField("markerOptions")).getPosition();
        assertTrue(AMapUtils.calculateLineDistance(map, marked) < 1);
        // Being over 100 m from the raw point shows the marker was not placed at the unconverted
        // coordinates.
        assertTrue(AMapUtils.calculateLineDistance(gps, marked) > 100);
        // Navigating hands a map app the watch's GPS position again.
        tab.getView().findViewById(R.id.iv_gps_icon).performClick();
        // The started intent's data holds the latitude and longitude before any query. Splitting
        // on comma or question mark, "39.9,116.3?q=x" gives 39.9 and 116.3 first.
        String[] geo = TestApp.nextStarted().getData().getSchemeSpecificPart().split("[,?]");
        assertTrue(AMapUtils.calculateLineDistance(gps, new LatLng(Double.parseDouble(geo[0]), Double.parseDouble(geo[1]))) < 5);
        // The battery level's icon; the address service can't be reached here, so its error code shows.
        int battery = main.getResources().getIdentifier("electricity_" + Math.min(state.getElectricity(), 4), "drawable", main.getPackageName());
        assertEquals(battery, shadowOf(((ImageView) main.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        TextView line = tab.getView().findViewById(R.id.tv_address);
        // A leading bracket marks the error text the tab shows when the address lookup fails.
        assertTrue(TestApp.waitUntil(() -> line.getText().toString().startsWith("[")));

        // Refreshing must add exactly one point to today's track on the server.
        int before = todaysPoints();
        tab.getView().findViewById(R.id.iv_refresh_icon).performClick();
        assertTrue(TestApp.waitUntil(() -> {
            // The lambda can't throw checked exceptions, so fetch failures are rethrown as
            // assertion errors.
            try {
                return todaysPoints() == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void addressLineShowsTimeAndKindOfFixAndMarksAnOldOne() {
        // What the address service would answer; the line adds the fix's time and kind.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("Somewhere Road 1");
        WatchConfigAndStatusModel states = AppManager.getInstance().getWatchConfigAndStatusModel();
        assertTrue(TestApp.waitUntil(() -> tabField("marker") != null));
        WatchStatusInfo state = states.getCurrentWatchStatusInfo();
        // 1000 is the code AMap's search callbacks use for success, so the tab treats this address
        // as found.
        tab.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        String time = DateTimeUtils.getDate(String.valueOf(state.getGpsTime()), DateTimeUtils.DEFAULTFORMATLONG);
        // A location type of 1 gets the GPS label; any other value gets the LBS label.
        String kind = main.getString(state.getLocationType() == 1 ? R.string.location_type_gps : R.string.location_type_lbs);
        TextView line = tab.getView().findViewById(R.id.tv_address);
        // The line reads: time, a space, the address, then the kind label with no separator.
        assertEquals(time + " Somewhere Road 1" + kind, line.getText().toString());

        // The stand-in's second watch was last located ten minutes ago.
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        ResRequest rr = new ResRequest();
        // Binds the server's second watch by its code, so it appears in the watch list fetched
        // next.
        TestApp.await(rr, watches.requestResWatchBind(rr, "860000000000002", "", "Second", "Father"));
        rr = new ResRequest();
        TestApp.await(rr, watches.requestResGetWatchInfoList(rr));
        // Switching the current watch makes the model load that watch's status, which the next
        // line waits for.
        watches.setCurrentWatchId("20002");
        assertTrue(TestApp.waitUntil(() -> states.getCurrentWatchStatusInfo() != null));
        tab.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        // For this watch's older fix, the line starts with the no-latest-location notice instead
        // of the time.
        assertTrue(line.getText().toString().startsWith(main.getString(R.string.no_latest_location_info)));
    }

    @Test
    public void phonesFixIsSharedOnceInFiveMinutes() {
        // Here the location client answers with an error (no cell or Wi-Fi to locate by); a fix is handed on as it would.
        MapModel maps = AppManager.getInstance().getMapModel();
        // The model has built its location client, although the client gets no real fix here.
        assertNotNull(maps.mLocationClient);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12);
        // The listener is an inner class of the model, so it is created on this model and feeds
        // the fix straight into it.
        maps.new MyLocationListener().onLocationChanged(fix);
        // A nonzero share time means the fix was sent.
        assertTrue(TestApp.waitUntil(() -> maps.getLastShareLocationTime() > 0));
        // The fix is in map coordinates, and what gets shared is its GPS conversion, matched to
        // within 1e-9.
        Map<String, Double> sent = PositionUtils.gcj02ToGps84(31.2304, 121.4737);
        assertEquals(sent.get("lat"), maps.getLastSharedLocation().latitude, 1e-9);
        assertEquals(sent.get("lon"), maps.getLastSharedLocation().longitude, 1e-9);

        // Within five minutes nothing more is sent; after them, a move under 50 m isn't sent either.
        assertNull(maps.requestResShareLocationToServer(new ResRequest()));
        // Clearing the time lifts the five-minute limit, leaving only the distance rule.
        maps.setLastShareLocationTime(0);
        // 0.0002 degrees of latitude is about 22 m from the shared point, under 50 m, so nothing
        // is sent.
        maps.myLocationLatitude = 31.2306;
        assertNull(maps.requestResShareLocationToServer(new ResRequest()));
        // 0.0046 degrees is about 510 m from the shared point, so a request is made.
        maps.myLocationLatitude = 31.2350;
        assertNotNull(maps.requestResShareLocationToServer(new ResRequest()));
    }

    @Test
    public void callingAWatchWithTwoNumbersAsksWhichOne() {
        WatchManagerModel watches = AppManager.getInstance().getWatchManagerModel();
        WatchInfo watch = watches.getCurrentWatchInfo();
        // Setting a short number and emptying the second number gives the watch two numbers to
        // choose from.
        watch.setShortPhoneNum("6601");
        watch.setSecondPhoneNum("");
        ResRequest rr = new ResRequest();
        TestApp.await(rr, watches.requestResEditWatchInfo(rr, watch));
        // The edit must come back with finish code 10000 before the call icon reads the watch's
        // numbers.
        assertEquals(10000, rr.finishCode);

        tab.getView().findViewById(R.id.iv_call_icon).performClick();
        // With more than one number, the call icon shows a chooser instead of calling at once.
        SelectPhoneDialog dialog = (SelectPhoneDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_select_phone);
        // Laid out so the dialog's rows exist and can be read and tapped.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(rows, texts);
        // Four texts appear across the rows, one of them the short number.
        assertEquals(4, texts.size());
        assertTrue(texts.contains("6601"));
        // Row 1 holds the short number. Tapping it starts a direct call to tel:6601 and closes the
        // chooser.
        rows.getChildAt(1).performClick();
        Intent call = TestApp.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:6601", call.getData().toString());
        assertFalse(dialog.isShowing());
    }
}
