/*
 * Shows one day of a watch's location history on an AMap map, along with the address of a chosen
 * point. onCreate asks the map model for the track of the current date. The request callback only
 * drives the loading and error dialogs, while initOverlay runs whenever the model's
 * locationInfoListChangeEvent fires. initOverlay reads the model's point list and starts a Timer
 * that draws markers and polyline pieces in batches on the UI thread, from the last list entry
 * down to entry 0. Tapping a marker or an arrow button selects a point, recolours its marker and
 * starts an asynchronous reverse-geocode whose answer fills the address text, and choosing another
 * date stops the animation and repeats the request.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.LocationInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class TrackActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Size of locationInfoList as of the last initOverlay; index totalPoint - 1 is the point given
     * the start icon and index 0 the point given the end icon.
     */
    private int totalPoint;
    /**
     * Index into locationInfoList of the point shown in the address panel; the arrow buttons move
     * it one step at a time and marker clicks set it directly.
     */
    private int currSelectedIndex = 0;
    private TextView tvDate;
    private TextView tvAddress;
    private RelativeLayout rlTrackAddress;

    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象
    private UiSettings uiSettings;

    private GeocodeSearch geocoderSearch;
    private BitmapDescriptor bmdTrackPoint;
    private BitmapDescriptor bmdTrackPointStart;
    private BitmapDescriptor bmdTrackPointEnd;
    private BitmapDescriptor bmdTrackPointSelected;
    private BitmapDescriptor bmdTrackPointStartSelected;
    private BitmapDescriptor bmdTrackPointEndSelected;

    private LoadingDialog loadingDialog;
    /**
     * Point list taken from the map model in initOverlay; each LocationInfo also holds the Marker
     * drawn for it, which is how a tapped marker is mapped back to its index.
     */
    private List<LocationInfo> locationInfoList;
    private Polyline markerPolyline;
    private Timer pointTrackTimer = null;
    private List<LatLng> latLngList;
    /**
     * Next list index the timer will draw; it counts down from totalPoint - 1 by one per marker
     * added, and the timer stops once it is below 0.
     */
    private int currPointIndex;

    /**
     * Selected day in yyyy-MM-dd form, the format TrackChooseDateActivity reads and returns under
     * INTENT_KEY_TRACK_CHOOSE_DATE.
     */
    private String currDate;
    /**
     * Label for the source of the selected fix; it is set in setTrackAddressInfo before the
     * geocode request and appended to the address when the result arrives.
     */
    private String locationType;

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_activity);
        setToolbarTitle(R.string.track);


        if (mapView == null) {
            mapView = findViewById(R.id.mv_track_amap);
        }
        // The MapView gets each lifecycle call of the activity (create, resume, pause, save,
        // destroy), and getMap is only used after this call.
        mapView.onCreate(savedInstanceState);

        initAMap();

        rlTrackAddress = findViewById(R.id.rl_track_address);
        tvDate = findViewById(R.id.tv_date);
        tvAddress = findViewById(R.id.tv_address);

        // The six icons are decoded once here and shared by every marker; onDestroy recycles them.
        bmdTrackPoint = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_point));
        bmdTrackPointStart = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_start_point));
        bmdTrackPointEnd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_end_point));
        bmdTrackPointSelected = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_point_selected));
        bmdTrackPointStartSelected = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_start_point_selected));
        bmdTrackPointEndSelected = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.track_end_point_selected));

        currDate = sdf.format(new Date());

        // The fetched points are not read from this request; drawing waits for the change event
        // subscribed below.
        requestGetWatchTrack(currDate);

        // Each time the model reports a new point list, the overlay is cleared and redrawn from
        // scratch. The subscription is stored under this.toString() so onDestroy can remove it
        // with the same key.
        Subscription subscription = AppManager.getInstance().getMapModel().locationInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                initOverlay();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(this.toString());
        // The timer is stopped before super.onDestroy and mapView.onDestroy, so no tick draws on
        // a map that is being torn down.
        stopPointTrackTimer();

        super.onDestroy();

        bmdTrackPoint.recycle();
        bmdTrackPointStart.recycle();
        bmdTrackPointEnd.recycle();
        bmdTrackPointSelected.recycle();
        bmdTrackPointStartSelected.recycle();
        bmdTrackPointEndSelected.recycle();

        mapView.onDestroy();
    }


    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        uiSettings = aMap.getUiSettings();

        // Starts 6 levels below the map's maximum zoom, centred on the model's myLocation
        // coordinates, before any track point is known.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 6));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(AppManager.getInstance().getMapModel().myLocationLatitude,
                AppManager.getInstance().getMapModel().myLocationLongitude)));

        uiSettings.setZoomPosition(1);
        uiSettings.setRotateGesturesEnabled(false);


        // Reverse-geocode results come back through this activity's onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    public void onClickIvChooseDate(View view) {
        Intent intentChooseDate = new Intent(this, TrackChooseDateActivity.class);
        intentChooseDate.putExtra("INTENT_KEY_TRACK_CHOOSE_DATE", currDate);
        // Request code 11 is the one onActivityResult checks for.
        startActivityForResult(intentChooseDate, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser only sets result data when its confirm button is pressed, so backing out
        // gives null data and keeps the current track. The timer is stopped first so the old
        // animation cannot keep drawing while the new request runs.
        if (data != null && requestCode == 11) {
            stopPointTrackTimer();
            currDate = data.getStringExtra("INTENT_KEY_TRACK_CHOOSE_DATE");
            requestGetWatchTrack(currDate);
        }
    }

    public void onClickIvCloseAddress(View view) {
        rlTrackAddress.setVisibility(View.GONE);
    }

    public void onClickIvArrowLeft(View view) {
        // The left arrow moves toward the end of the list (the start-icon point) and the right
        // arrow toward index 0. Selection goes through onMarkerClick with the point's marker; a
        // point the timer has not drawn yet has a null marker, and onMarkerClick returns at once
        // for it without changing any icon.
        if (currSelectedIndex < totalPoint - 1) {
            currSelectedIndex++;
            onMarkerClickListener.onMarkerClick(locationInfoList.get(currSelectedIndex).getMarker());
        }
    }

    public void onClickIvArrowRight(View view) {
        if (currSelectedIndex > 0) {
            currSelectedIndex--;
            onMarkerClickListener.onMarkerClick(locationInfoList.get(currSelectedIndex).getMarker());
        }
    }

    /**
     * 响应逆地理编码
     */
    private void getAddress(LocationInfo locationInfo) {
        // Uses the converted coordinates, the same ones the markers are placed at.
        LatLng latLng = locationInfo.getConverterLatLon(this);
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 with a non-null formatted address updates the text; any other
        // result leaves the previous address on screen.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // locationType is read when the answer arrives, not when the query was sent, so it
                // holds the label from the latest setTrackAddressInfo call.
                String address = result.getRegeocodeAddress().getFormatAddress() + locationType;
                tvAddress.setText(address);
            }
        }
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
            }
        }
    }

    /**
     * Handles taps on track markers and is also called directly by the arrow buttons. It makes two
     * passes over the whole list: first every drawn marker gets its unselected icon back, then the
     * marker equal to the given one gets its selected icon and becomes the selection. It returns
     * true for any non-null marker, even one not found in the list.
     */
    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker == null) {
                return false;
            }

            //重置所有Marker图标
            int i;

            for (i = 0; locationInfoList != null && i < locationInfoList.size(); i++) {
                LocationInfo locationInfo = (LocationInfo) locationInfoList.get(i);
                if (locationInfo != null) {
                    // Same icon rule as the drawing code: index totalPoint - 1 gets the start
                    // icon, index 0 the end icon, and the rest the plain point icon. With a single
                    // point, index 0 is also totalPoint - 1, and the start branch wins.
                    if (i == 0 || i == totalPoint - 1) {
                        if (i == totalPoint - 1) {
                            if (locationInfo.getMarker() != null) {
                                locationInfo.getMarker().setIcon(bmdTrackPointStart);
                            }
                        } else if (i == 0) {
                            if (locationInfo.getMarker() != null) {
                                locationInfo.getMarker().setIcon(bmdTrackPointEnd);
                            }
                        }
                    } else {
                        if (locationInfo.getMarker() != null) {
                            locationInfo.getMarker().setIcon(bmdTrackPoint);
                        }
                    }
                }
            }

            //选中当前点
            for (i = 0; locationInfoList != null && i < locationInfoList.size(); i++) {
                LocationInfo locationInfo = (LocationInfo) locationInfoList.get(i);
                if (locationInfo != null && locationInfo.getMarker() != null && locationInfo.getMarker().equals(marker)) {
                    currSelectedIndex = i;

                    if (i == 0 || i == totalPoint - 1) {
                        if (i == totalPoint - 1) {
                            marker.setIcon(bmdTrackPointStartSelected);
                        } else if (i == 0) {
                            marker.setIcon(bmdTrackPointEndSelected);
                        }
                    } else {
                        marker.setIcon(bmdTrackPointSelected);
                    }

                    // Brings the selected marker above its neighbours, centres the map on it and
                    // refreshes the panel text and the address lookup.
                    marker.setToTop();
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(locationInfo.getConverterLatLon(TrackActivity.this)));
                    rlTrackAddress.setVisibility(View.VISIBLE);
                    setTrackAddressInfo(locationInfoList.get(currSelectedIndex));
                }
            }

            return true;
        }
    };

    private void initOverlay() {
        // Clearing the map here removes the polylines and markers of an earlier list or date
        // before anything new is drawn.
        locationInfoList = AppManager.getInstance().getMapModel().getLocationInfoList();
        clearOverlay();

        // An empty or missing list shows a one-button notice and hides the address panel; no timer
        // is started, so the map stays empty.
        if (locationInfoList == null || locationInfoList.size() == 0) {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.no_track_information)
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            rlTrackAddress.setVisibility(View.GONE);
            return;
        }

        rlTrackAddress.setVisibility(View.VISIBLE);
        totalPoint = locationInfoList.size();
        // Drawing begins at the last entry, so the start-icon point appears first and the line
        // grows toward index 0.
        currPointIndex = totalPoint - 1;
        latLngList = new ArrayList<LatLng>();


        // Lists over 10000 points are not animated, so no markers or lines are drawn for them.
        // startPointTrackTimer also cancels any timer left from an earlier list.
        if (locationInfoList.size() >= 1 && locationInfoList.size() <= 10000) {
            startPointTrackTimer();
        }

        aMap.setOnMarkerClickListener(onMarkerClickListener);

        // Index 0 is selected before its marker exists; DrawMarkersAndLines later gives point 0
        // the selected end icon, so the map matches the panel once drawing finishes.
        currSelectedIndex = 0;
        setTrackAddressInfo(locationInfoList.get(currSelectedIndex));
        rlTrackAddress.setVisibility(View.VISIBLE);
    }

    private void clearOverlay() {
        aMap.clear();
    }

    private void resetOverlay() {
        clearOverlay();
        initOverlay();
    }

    private void DrawCircleLineIndex(int index) {
        LocationInfo locationInfo = locationInfoList.get(index);
        if (locationInfo != null) {
            LatLng curLatLng = locationInfo.getConverterLatLon(this);
            latLngList.add(curLatLng);
            if (index >= 0 && latLngList.size() >= 2) {
                PolylineOptions ooPolyline = new PolylineOptions().width(6).color(getResources().getColor(R.color.purple_aad33cff)).add(latLngList.get(latLngList.size() - 1), latLngList.get(latLngList.size() - 2));
                markerPolyline = aMap.addPolyline(ooPolyline);
            }

            if (index == totalPoint - 1) {
                MarkerOptions ooAa = new MarkerOptions().position(curLatLng).anchor(0.5f, 0.9f).icon(bmdTrackPointStart);
                Marker markerStart = aMap.addMarker(ooAa);
                locationInfo.setMarker(markerStart);
            } else if (index == 0) {
                MarkerOptions ooAa = new MarkerOptions().position(curLatLng).anchor(0.5f, 0.9f).icon(bmdTrackPointEndSelected);
                Marker markerEnd = aMap.addMarker(ooAa);
                locationInfo.setMarker(markerEnd);
            } else {
                MarkerOptions ooA = new MarkerOptions().anchor(0.5f, 0.5f).position(curLatLng).icon(bmdTrackPoint);
                Marker markerPoint = aMap.addMarker(ooA);
                locationInfo.setMarker(markerPoint);
            }

            LatLng ll = new LatLng(curLatLng.latitude, curLatLng.longitude);
            CameraUpdate cu = CameraUpdateFactory.changeLatLng(ll);
            aMap.moveCamera(cu);
        }
    }

    /**
     * Draws one timer batch: up to numbers points walking down from index, one polyline through
     * them, and markers for those that have none yet.
     */
    private void DrawMarkersAndLines(int index, int numbers) {
        Log.d("track", "currPointIndex start:" + currPointIndex);
        List<LatLng> polylineList = new ArrayList<>();
        ArrayList<MarkerOptions> markerOptionsList = new ArrayList<>();
        // On every batch but the first, the line starts at the point drawn last time (index + 1),
        // so the batches join into one unbroken track.
        if (index < totalPoint - 1) {
            polylineList.add(locationInfoList.get(index + 1).getConverterLatLon(this));

        }

        // Worked example with totalPoint = 5 and numbers = 2: the call with index 4 draws points 4
        // and 3. The call with index 2 prepends 3 and draws 2 and 1. The call with index 0
        // prepends 1 and draws only 0, since index then drops below 0.
        for (int i = 0; i < numbers && index >= 0 && index < totalPoint; index--, i++) {
            Log.d("track", "index:" + index);
            LocationInfo locationInfo = locationInfoList.get(index);
            if (locationInfo != null) {
                LatLng curLatLng = locationInfo.getConverterLatLon(this);
                polylineList.add(curLatLng);

                if (locationInfo.getMarker() == null) {
                    Log.d("track", "add marker index:" + index);
                    if (index == totalPoint - 1) {
                        MarkerOptions ooAa = new MarkerOptions().position(curLatLng).anchor(0.5f, 0.9f).icon(bmdTrackPointStart);
                        markerOptionsList.add(ooAa);
                    } else if (index == 0) {
                        // Point 0 is drawn already selected because initOverlay selects it.
                        MarkerOptions ooAa = new MarkerOptions().position(curLatLng).anchor(0.5f, 0.9f).icon(bmdTrackPointEndSelected);
                        markerOptionsList.add(ooAa);
                    } else {
                        MarkerOptions ooAa = new MarkerOptions().anchor(0.5f, 0.5f).position(curLatLng).icon(bmdTrackPoint);
                        markerOptionsList.add(ooAa);
                    }
                }
            }
        }

        PolylineOptions ooPolyline = new PolylineOptions()
                .width(6)
                .color(getResources().getColor(R.color.purple_aad33cff))
                .addAll(polylineList)
                .zIndex(2);
        aMap.addPolyline(ooPolyline);
        if (!markerOptionsList.isEmpty()) {
            // Markers are added in one call and paired with points by position, from
            // currPointIndex downward, so this relies on addMarkers returning them in the order of
            // markerOptionsList; currPointIndex moves only by the number of markers added.
            List<Marker> markerList = aMap.addMarkers(markerOptionsList, false);
            for (Marker marker : markerList) {
                locationInfoList.get(currPointIndex).setMarker(marker);
                currPointIndex--;
            }
        }

        // After the loop, index is one below the last point handled, so index + 1 is the newest
        // drawn point and the camera follows the line as it grows.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(locationInfoList.get(index + 1).getConverterLatLon(this)));
        Log.d("track", "currPointIndex end:" + currPointIndex);
    }

    private void startPointTrackTimer() {

        // Batch size grows with the list so a long track still takes about 100 ticks. For example,
        // 80 points draw one per tick, 250 points draw 2 per tick (125 ticks), and 1000 points
        // draw 10 per tick.
        final int pointStep;
        if (totalPoint < 100) {
            pointStep = 1;
        } else {
            pointStep = (int) totalPoint / 100;
        }

        stopPointTrackTimer();
        pointTrackTimer = new Timer();
        final int numbers = pointStep;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick already posted when the timer was stopped draws nothing.
                        if (pointTrackTimer == null) {
                            return;
                        }
                        // Once every point is drawn, currPointIndex is -1 and the next tick stops
                        // the timer.
                        if (currPointIndex >= 0) {
                            DrawMarkersAndLines(currPointIndex, numbers);
                        } else {
                            stopPointTrackTimer();
                        }
                    }
                });
            }
        };
        // The first tick comes after 333 ms, then one every 333 ms. The Timer thread only posts
        // each tick; the drawing runs on the UI thread, as the map and the track list need.
        pointTrackTimer.schedule(timerTask, 333, 333);
    }

    /**
     * Does nothing when no timer runs; setting the field to null is what the already-posted
     * runnables check to skip late ticks.
     */
    private void stopPointTrackTimer() {
        if (pointTrackTimer != null) {
            pointTrackTimer.cancel();
            pointTrackTimer = null;
        }
    }


    private void setTrackAddressInfo(LocationInfo locationInfo) {

        // Type codes 1, 2 and 5 pick a GPS, LBS or BeiDou label; any other type gets no label.
        switch (locationInfo.getType()) {
            case 1:
                locationType = getString(R.string.location_type_gps);
                break;
            case 2:
                locationType = getString(R.string.location_type_lbs);
                break;
            case 5:
                locationType = getString(R.string.location_type_beidou);
                break;
            default:
                locationType = "";
                break;
        }

        // The address text is filled later by onRegeocodeSearched; until then the panel keeps the
        // previous address.
        getAddress(locationInfo);

        String date;
        // Points on the current day get the "today" prefix; other days show getCalcTime alone.
        if (currDate.equals(sdf.format(new Date()))) {
            date = getString(R.string.track_today) + locationInfo.getCalcTime();
        } else {
            date = locationInfo.getCalcTime();
        }
        tvDate.setText(date);
    }


    private void requestGetWatchTrack(String currDate) {
        final ResRequest rr = new ResRequest();

        String beginTime = "";
        String endTime = "";

        // If currDate cannot be turned into day bounds, the exception is printed and the request
        // is still sent with both times left empty.
        try {
            beginTime = DateTimeUtils.getDateFirst(currDate);
            endTime = DateTimeUtils.getDateLast(currDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Observable<ResManager.Event> signal = AppManager.getInstance().getMapModel().requestResGetWatchTrack(rr, beginTime, endTime);
        // Getting shows the loading dialog (LoadingDialogUtil is given the old dialog and returns
        // the one to keep). Finish closes it, and any finish code other than 10000 shows a failure
        // dialog and hides the address panel.
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(TrackActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(TrackActivity.this, R.string.get_track_fail, rr.finishCode);
                            rlTrackAddress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A thrown error also closes the dialog and reports failure, with 11 passed as the
                // code.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(TrackActivity.this, R.string.get_track_fail, 11);
                rlTrackAddress.setVisibility(View.GONE);
            }
        });
    }
}
