/*
 * Drives the offline map screen with the AMap SDK's bundled city list and no backend server. It
 * checks which sections show, what a searched city's row says and how that row follows download
 * states. Each test resets the app and opens the screen through open(), which waits for the
 * screen's delayed list fill. Rows are read only after idling the main looper and laying out the
 * list, because adapter changes arrive as posted work.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Map.MapModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline maps: the AMap SDK's own city list (bundled with it), the phone's city recommended, a city
 * searched and its download started. AMap's download service can't be reached here, so the SDK
 * reports the download failed and the row offers it again.
 */
@RunWith(RobolectricTestRunner.class)
public class OffLineMapTest {

    private OffLineMapActivity screen;

    @Before
    public void setUp() throws Exception {
        TestApp.resetApp();
    }

    private void open() {
        screen = Robolectric.buildActivity(OffLineMapActivity.class).setup().get();
        // The condition never holds, so this waits out the full 1200 ms.
        TestApp.waitUntil(() -> false, 1200);   // the lists fill a second after the screen opens
    }

    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        TestApp.collectTexts(row, texts);
        return texts;
    }

    private RecyclerView rows(int id) {
        RecyclerView rows = screen.findViewById(id);
        rows.measure(0, 0);
        // The fixed bounds make the RecyclerView create rows for its items; without a layout, it
        // has no children to read.
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /** The row now bound to a list's first item (after the list's posted updates). */
    private View firstRow(int id) {
        // Runs posted adapter work first, so the row is bound to the latest state before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the row up by adapter position, so it finds the first item whatever order the
        // children were laid out in.
        return rows(id).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void phonesCityIsOfferedACitySearchedAndItsDownloadStarted() {
        // The phone's fix names its city (the location client gives none here, so one is handed on as it would).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MapModel maps = AppManager.getInstance().getMapModel();
        // Sets up the model's locating on the application before a fix is handed to its listener.
        maps.LocationMyPosition(RuntimeEnvironment.getApplication());
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setCity("上海市");
        // The city named in this fix is the one the screen recommends.
        maps.new MyLocationListener().onLocationChanged(fix);
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_recommend_city).getVisibility());
        // No city has been downloaded in a reset app, so the downloaded section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_downloaded_city).getVisibility());
        assertEquals("上海市", texts(firstRow(R.id.rv_recommend_city)).get(0));

        ((EditText) screen.findViewById(R.id.et_search_city)).setText("北京");
        // Typing into the search box hides the recommendation and fills the result list.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_recommend_city).getVisibility());
        RecyclerView found = rows(R.id.rv_search_city_result);
        assertEquals(1, found.getAdapter().getItemCount());
        List<String> row = texts(found.getChildAt(0));
        assertEquals("北京市", row.get(0));
        // The second text is the map's size, such as "52.3 MB". The figure itself comes from the
        // bundled list.
        assertTrue(row.get(1).matches("[0-9.]+ MB"));
        assertEquals(screen.getString(R.string.h7_offline_map_download), row.get(2));

        OfflineMapCity city = ((OffLineMapAdapter) found.getAdapter()).getItem(0);
        found.getChildAt(0).findViewById(R.id.btn_download).performClick();
        // The download can't reach AMap's service, so the city ends in the SDK's EXCEPTION_AMAP
        // state.
        assertTrue(TestApp.waitUntil(() -> city.getState() == OfflineMapStatus.EXCEPTION_AMAP));
        // After the failure, the button offers the download again.
        assertEquals(screen.getString(R.string.h7_offline_map_download), texts(firstRow(R.id.rv_search_city_result)).get(2));

        // Nothing downloaded: updating says every map is current.
        screen.findViewById(R.id.btn_update_offline_map).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(screen.getString(R.string.offline_map_no_new_version), message.getText().toString());
    }

    @Test
    public void aRowShowsItsCitysDownloadState() {
        open();
        ((EditText) screen.findViewById(R.id.et_search_city)).setText("北京");
        RecyclerView found = rows(R.id.rv_search_city_result);
        OfflineMapCity city = ((OffLineMapAdapter) found.getAdapter()).getItem(0);
        Object[][] states = {{OfflineMapStatus.LOADING, R.string.h7_offline_map_pause},
                {OfflineMapStatus.PAUSE, R.string.h7_offline_map_continue}};
        for (Object[] state : states) {
            // As the SDK reports progress: the city's state, then the callback.
            city.setState((Integer) state[0]);
            city.setCompleteCode(40);
            screen.onDownload((Integer) state[0], 40, "北京市");
            View row = firstRow(R.id.rv_search_city_result);
            assertEquals(screen.getString((Integer) state[1]), ((Button) row.findViewById(R.id.btn_download)).getText().toString());
            // A completion code of 40 shows as 40%.
            assertEquals("40%", ((TextView) row.findViewById(R.id.tv_downloading)).getText().toString());
        }
        city.setState(OfflineMapStatus.SUCCESS);
        screen.onDownload(OfflineMapStatus.SUCCESS, 100, "北京市");
        View row = firstRow(R.id.rv_search_city_result);
        // A finished city hides its button and shows the downloaded label in the progress text
        // instead.
        assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());
        assertEquals(screen.getString(R.string.h7_offline_map_downloaded), ((TextView) row.findViewById(R.id.tv_downloading)).getText().toString());
    }
}
