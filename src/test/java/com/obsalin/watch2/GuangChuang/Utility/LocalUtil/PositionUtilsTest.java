/*
 * Checks that PositionUtils.gcj02ToGps84 inverts the map SDK's GPS-to-map conversion at places in
 * China and leaves a place outside China unchanged.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Map (GCJ-02) positions back to the watch's GPS ones: the inverse of the SDK's conversion, and none outside China. */
@RunWith(RobolectricTestRunner.class)
public class PositionUtilsTest {

    @Test
    public void undoesTheMapsOffsetInChinaAndLeavesOtherPlacesAlone() {
        // Four latitude and longitude pairs, all inside China, where the SDK shifts positions.
        double[][] places = {{39.9087, 116.3975}, {22.5431, 114.0579}, {45.8038, 126.5349}, {29.6520, 91.1721}};
        for (double[] place : places) {
            LatLng gps = new LatLng(place[0], place[1]);
            LatLng map = new CoordinateConverter(RuntimeEnvironment.getApplication())
                    .from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
            // The shift must exceed 100 metres, so a function that returned its input unchanged
            // would fail the next check.
            assertTrue(AMapUtils.calculateLineDistance(gps, map) > 100);
            Map<String, Double> back = PositionUtils.gcj02ToGps84(map.latitude, map.longitude);
            // Converting back must land within 5 metres of the original GPS point.
            assertTrue(AMapUtils.calculateLineDistance(gps, new LatLng(back.get("lat"), back.get("lon"))) < 5);
        }
        Map<String, Double> paris = PositionUtils.gcj02ToGps84(48.8566, 2.3522);
        // Outside China the position comes back exactly as given, with a delta of 0.
        assertEquals(48.8566, paris.get("lat"), 0);
        assertEquals(2.3522, paris.get("lon"), 0);
    }
}
