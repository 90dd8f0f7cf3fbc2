/*
 * Shows the current watch's last reported position on an AMap map, with a marker, a
 * reverse-geocoded address line and buttons for map type, navigation, fence, track, refresh and
 * calling. onCreateView builds the views and the map, then subscribes to status, watch-change and
 * watch-list events. Those events lead into refreshView, which places a marker and starts
 * getAddress; the address arrives asynchronously in onRegeocodeSearched. requestGetCurrentState
 * (on entry, on watch change and on manual refresh) and the self-rescheduling
 * RefreshCurrentStateRunnable share getCurrentStateMap, so a watch whose request is still Getting
 * gets no second request. LocationAnim plays the refresh frames while a request runs. Visibility
 * and lifecycle callbacks start and stop the polling timer.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstError;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.Map.ElectronicFenceActivity;
import com.obsalin.watch2.GuangChuang.UI.Map.TrackActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.PositionUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Fragment for the location tab; it is its own click listener for all six icons and its own
 * geocode listener.
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {

    private static final int MAP_TYPE_NORMAL = 1;
    private static final int MAP_TYPE_SATELLITE = 2;
    /**
     * Passed as cacheTimeOut when the page is entered or the watch changes; a manual refresh
     * passes 0 instead.
     */
    private static final long GET_CURRENT_STATE_CACHE_TIMEOUT = 600000;//10min
    private TextureMapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private Marker marker;
    private MarkerOptions markerOptions;
    private BitmapDescriptor bitmapDescriptor;
    private GeocodeSearch geocoderSearch;
    private WatchStatusInfo watchStatusInfo;
    private String locationType;
    /**
     * In seconds: onRegeocodeSearched compares it with the current epoch seconds minus the fix
     * time, so a fix more than five minutes old gets the "no latest location" prefix.
     */
    private static final long SHOW_NO_NEW_LOCATION_INFO_TIME = 300;
    private ImageView ivMapTypeIcon,ivRefreshIcon,ivGpsIcon,ivElectronicFenceIcon,ivTrackIcon,ivCallIcon;
    /**
     * Holds MAP_TYPE_NORMAL or MAP_TYPE_SATELLITE; onClick flips it together with the AMap map
     * type and the icon.
     */
    private int currentMapType;
    private TextView tvAddress;
    private ImageView ivLocationType;
    /**
     * When true, the next refreshView clears the map and shows the "getting location" placeholder
     * instead of drawing status, then resets the flag; set on watch change and when the page
     * becomes visible.
     */
    private boolean isFirstVisible;
    /**
     * Converted watch position from the last located status; the GPS button reads it and shows a
     * "no location" dialog while it is null.
     */
    private LatLng latLng;
    /**
     * Formatted address from the last successful reverse geocode; it is put into the navigation
     * URI by the GPS button.
     */
    private String addressName;
    private Handler handler = new Handler();
    /**
     * Static and non-final: refreshView overwrites it from shared preferences, so a stored period
     * replaces the 60 000 ms default and applies from the next timer start.
     */
    private static long REFRESH_CURRENT_STATE_TIMER_PERIOD = 60*1000;
    private RefreshCurrentStateRunnable refreshCurrentStateRunnable = new RefreshCurrentStateRunnable();
    /**
     * Polling callbacks reschedule the timer only while this is true, so
     * stopRefreshCurrentStateTimer also stops a request that finishes later from posting a new
     * run.
     */
    private boolean isRefreshTimerRunning;
    private LocationAnim locationAnim;
    /**
     * One request per watch id; an entry is removed when its request finishes or fails, and
     * refreshGetCurrentStateMap drops entries for watches no longer in the list.
     */
    private HashMap<String,ResRequest> getCurrentStateMap = new HashMap<>();//key:watchId
    /**
     * 48 refresh animation frames; LocationAnim steps through them by index and derives its
     * per-frame delays from this length.
     */
    private int[] frames = {R.drawable.location_refresh_0001, R.drawable.location_refresh_0002, R.drawable.location_refresh_0003, R.drawable.location_refresh_0004,
            R.drawable.location_refresh_0005, R.drawable.location_refresh_0006, R.drawable.location_refresh_0007, R.drawable.location_refresh_0008,
            R.drawable.location_refresh_0009, R.drawable.location_refresh_0010, R.drawable.location_refresh_0011, R.drawable.location_refresh_0012,
            R.drawable.location_refresh_0013, R.drawable.location_refresh_0014, R.drawable.location_refresh_0015, R.drawable.location_refresh_0016,
            R.drawable.location_refresh_0017, R.drawable.location_refresh_0018, R.drawable.location_refresh_0019, R.drawable.location_refresh_0020,
            R.drawable.location_refresh_0021, R.drawable.location_refresh_0022, R.drawable.location_refresh_0023, R.drawable.location_refresh_0024,
            R.drawable.location_refresh_0025, R.drawable.location_refresh_0026, R.drawable.location_refresh_0027, R.drawable.location_refresh_0028,
            R.drawable.location_refresh_0029, R.drawable.location_refresh_0030, R.drawable.location_refresh_0031, R.drawable.location_refresh_0032,
            R.drawable.location_refresh_0033, R.drawable.location_refresh_0034, R.drawable.location_refresh_0035, R.drawable.location_refresh_0036,
            R.drawable.location_refresh_0037, R.drawable.location_refresh_0038, R.drawable.location_refresh_0039, R.drawable.location_refresh_0040,
            R.drawable.location_refresh_0041, R.drawable.location_refresh_0042, R.drawable.location_refresh_0043, R.drawable.location_refresh_0044,
            R.drawable.location_refresh_0045, R.drawable.location_refresh_0046, R.drawable.location_refresh_0047, R.drawable.location_refresh_0048};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the map view and all icons looked up below.
        View rootView = inflater.inflate(R.layout.main_location_fragment, container, false);

        // mapView is null on first creation and after onDestroyView, so each new layout's map view
        // is picked up.
        if(mapView == null) {
            mapView = (TextureMapView) rootView.findViewById(R.id.tmv_location_amap);
        }
        // The saved state is forwarded to the map view before initAMap asks it for its map.
        mapView.onCreate(savedInstanceState);

        currentMapType = MAP_TYPE_NORMAL;
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        ivMapTypeIcon =(ImageView) rootView.findViewById(R.id.iv_map_type_icon);
        ivGpsIcon=(ImageView) rootView.findViewById(R.id.iv_gps_icon);
        ivElectronicFenceIcon =(ImageView) rootView.findViewById(R.id.iv_electronic_fence_icon);
        ivTrackIcon=(ImageView) rootView.findViewById(R.id.iv_track_icon);
        ivCallIcon =(ImageView) rootView.findViewById(R.id.iv_call_icon);
        ivRefreshIcon=(ImageView) rootView.findViewById(R.id.iv_refresh_icon);
        ivLocationType=(ImageView) rootView.findViewById(R.id.iv_location_info_type);
        ivMapTypeIcon.setOnClickListener(this);
        ivGpsIcon.setOnClickListener(this);
        ivElectronicFenceIcon.setOnClickListener(this);
        ivTrackIcon.setOnClickListener(this);
        ivCallIcon.setOnClickListener(this);
        ivRefreshIcon.setOnClickListener(this);
        // Must follow the findViewById calls, since the LocationAnim constructor reads
        // ivRefreshIcon and its drawable.
        locationAnim = new LocationAnim();

        //设置样式
        if(AppManager.getInstance().getWatchSkinModel().isShowTrack(getActivity())){
            ivTrackIcon.setVisibility(View.VISIBLE);
        }else{
            ivTrackIcon.setVisibility(View.GONE);
        }

        // The phone's own fix (once) is the map's first position and is shared with the server.
        AppManager.getInstance().getMapModel().LocationMyPosition(getActivity());
        // Runs after LocationMyPosition, so the camera starts at whatever phone coordinates the
        // map model holds at this moment.
        initAMap();

        //监听当前手表状态变化
        Subscription watchStatusChangeEventSubscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer request) {
                        refreshView();
                    }
                });
        // All subscriptions share the this.toString() key, so the single remove in onDestroyView
        // drops them together.
        SubscriptionUtility.add(this.toString(),watchStatusChangeEventSubscription);

        //监听当前手表更换事件
        Subscription currentWatchIdChangedEventSubscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer request) {
                        // Setting the flag first makes refreshView show the placeholder instead of
                        // the previous watch's marker until the new state arrives.
                        isFirstVisible = true;
                        refreshView();
                        if(getUserVisibleHint())
                            requestGetCurrentState(GET_CURRENT_STATE_CACHE_TIMEOUT,false);
                    }
                });
        SubscriptionUtility.add(this.toString(),currentWatchIdChangedEventSubscription);
        
        //监听手表列表发生变化事件
        Subscription watchListChangedEventSubscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer request) {
                        // Keeps getCurrentStateMap limited to watches that still exist.
                        refreshGetCurrentStateMap();
                    }
                });
        SubscriptionUtility.add(this.toString(),watchListChangedEventSubscription);
        
        // Prunes once at creation, since the map field survives view recreation.
        refreshGetCurrentStateMap();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map view follows the fragment's lifecycle.
        mapView.onResume();
        // In a pager a hidden page is also resumed; only the visible page fetches state and runs
        // the poll timer.
        if(getUserVisibleHint()){
            requestGetCurrentState(GET_CURRENT_STATE_CACHE_TIMEOUT,false);//进入界面
            startRefreshCurrentStateTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer only runs while the page is visible; onDestroyView stops it in any case.
        if(getUserVisibleHint())
            stopRefreshCurrentStateTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions go first, so a late event cannot call refreshView after aMap is set to
        // null below.
        SubscriptionUtility.remove(this.toString());
        // Frees the marker bitmap built by BitmapDescriptorFactory.fromView in addMarkerToMap.
        if(bitmapDescriptor != null) {
            bitmapDescriptor.recycle();
        }
        marker = null;
        aMap = null;
        markerOptions = null;
        // Marker and map references are dropped before the map view is destroyed. The map view
        // field is cleared afterwards, so onCreateView looks up the new layout's map view.
        mapView.onDestroy();
        mapView = null;
        geocoderSearch = null;
        // Removes any pending poll run from the shared handler.
        stopRefreshCurrentStateTimer();
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // aMap is null on first use and after onDestroyView, so the map and its UI settings are
        // fetched again from the current map view.
        if(aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        // Zooms to two steps below the map's maximum; for a maximum of 19 that is level 17.
        // refreshView reapplies the same level when it clears the map.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-2));//地图缩放
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(AppManager.getInstance().getMapModel().myLocationLatitude, AppManager.getInstance().getMapModel().myLocationLongitude)));//使用手机定位的经纬度作为初始位置
        uiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);//设置放大缩小按钮的位置
        uiSettings.setRotateGesturesEnabled(false);//设置地图旋转禁用

        // A new geocoder is bound to each new map, with this fragment receiving
        // onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void refreshView()
    {
        // Reads the stored poll period on every refresh; the new value only takes effect when
        // startRefreshCurrentStateTimer next posts.
        REFRESH_CURRENT_STATE_TIMER_PERIOD = SharedPreferenceUtil.getLong("APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD",REFRESH_CURRENT_STATE_TIMER_PERIOD);
        // The placeholder branch skips reading status and also skips the fence and track icon
        // updates below.
        if(isFirstVisible)
        {
            isFirstVisible = false;
            clearOverlay();
            ivLocationType.setVisibility(View.GONE);
            tvAddress.setText(getString(R.string.get_location));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-2));//清除覆盖物更新视图
        }else{

            // The status comes from the config-and-status model's cache, not from the request in
            // flight.
            watchStatusInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfo();
            if(watchStatusInfo == null){
                clearOverlay();
                ivLocationType.setVisibility(View.GONE);
                tvAddress.setText(getString(R.string.no_location_info_hint));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-2));//清除覆盖物更新视图
            }else{
                switch (watchStatusInfo.getLocationType()) {
                    // Returns early, so neither a marker nor the fence and track icon styles are
                    // updated for an unlocated watch.
                    case 0://未定位
                        clearOverlay();
                        ivLocationType.setVisibility(View.GONE);
                        tvAddress.setText(getString(R.string.no_location_info_hint));
                        return;
                    case 1://GPS
                        locationType = getActivity().getString(R.string.location_type_gps);
                        break;
                    case 2://基站
                        locationType = getActivity().getString(R.string.location_type_lbs);
                        break;
                    case 5://北斗
                        locationType = getActivity().getString(R.string.location_type_beidou);
                        break;
                    // Other location types keep the locationType text from the previous status.
                    default:
                        break;
                }

                // The converted coordinates feed both the marker and the reverse-geocode query;
                // they also stay in latLng for the GPS button.
                latLng = watchStatusInfo.getConverterLatLon(getActivity());
                addMarkerToMap(latLng);
                // Sets "parsing address" and starts the async lookup; onRegeocodeSearched later
                // replaces the text.
                getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
            }

            //设置样式
            if(AppManager.getInstance().getWatchSkinModel().isShowFence(getActivity())){
                ivElectronicFenceIcon.setVisibility(View.VISIBLE);
            }else{
                ivElectronicFenceIcon.setVisibility(View.GONE);
            }
            if(AppManager.getInstance().getWatchSkinModel().isShowTrack(getActivity())){
                ivTrackIcon.setVisibility(View.VISIBLE);
            }else{
                ivTrackIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加"LocationMarker"到地图上
     */
    private void addMarkerToMap(LatLng watchLatLng) {
        // Clears every overlay, so only one marker is ever shown.
        clearOverlay();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(watchLatLng));
        View markerView = getActivity().getLayoutInflater().inflate(R.layout.location_marker_view, null);
        TextView tvLocationAccuracy = (TextView) markerView.findViewById(R.id.tv_location_accuracy);
        // The accuracy value is formatted into the marker's own layout before the view is turned
        // into a bitmap.
        tvLocationAccuracy.setText(String.format(getString(R.string.location_accuracy), watchStatusInfo.getAccuracy()));
        // Renders the inflated view into a bitmap icon; the descriptor is kept in a field and
        // recycled in onDestroyView.
        bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        // The anchor centers the icon horizontally and places the point 60% down its height.
        markerOptions = new MarkerOptions().position(watchLatLng).icon(bitmapDescriptor).anchor(0.5f,0.6f).draggable(false);//marker不可拖动
        marker = aMap.addMarker(markerOptions);
        // The bounce only plays on the visible page; a hidden page gets the marker without
        // animation.
        if(getUserVisibleHint()) {
            jumpPoint(marker, watchLatLng);
        }
    }

    /**
     * marker跳动动画
     */
    public void jumpPoint(final Marker marker, final LatLng latLng) {
        // A local handler, separate from the poll timer's, so stopRefreshCurrentStateTimer never
        // cancels the bounce.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = latLng;
        // The start point is the target's screen position raised 100 pixels, converted back to map
        // coordinates so the marker drops onto the watch position.
        Point startPoint = proj.toScreenLocation(markerLatlng);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // elapsed/duration grows from 0 past 1 over 1500 ms; BounceInterpolator turns it
                // into t, which rebounds a few times before settling at 1.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear blend between the two points: t of 0 is the raised start, t of 1 is the
                // watch position.
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Reposts about every 16 ms until t reaches 1, which happens once elapsed passes
                // the 1500 ms duration.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_map_type_icon://地图类型切换：普通／卫星
                if(currentMapType == MAP_TYPE_NORMAL){
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    // The icon always shows the type a tap switches to, so in satellite mode it
                    // shows the normal-map icon.
                    ivMapTypeIcon.setImageResource(R.drawable.map_type_nromal_icon);
                    currentMapType = MAP_TYPE_SATELLITE;
                }else if(currentMapType == MAP_TYPE_SATELLITE){
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    ivMapTypeIcon.setImageResource(R.drawable.map_type_satellite_icon);
                    currentMapType = MAP_TYPE_NORMAL;
                }
                break;
            case R.id.iv_electronic_fence_icon://电子围栏
                // In power-save mode the user first sees a hint, and the fence screen opens only
                // after the dialog button is pressed.
                if(isShowPowerSaveModeHint()){
                    String hintMessage = String.format(getActivity().getString(R.string.powersave_mode_on_hint),getActivity().getString(R.string.electronic_fence));
                    new ConfirmDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(hintMessage)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentElectronicFence = new Intent(getActivity(), ElectronicFenceActivity.class);
                                    startActivity(intentElectronicFence);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else {
                    Intent intentElectronicFence = new Intent(getActivity(), ElectronicFenceActivity.class);
                    startActivity(intentElectronicFence);
                }
                break;
            case R.id.iv_gps_icon:
                if(latLng != null){
                    // latLng holds AMap coordinates; they are converted with gcj02ToGps84 before
                    // being put into the location_uri format together with addressName.
                    Map<String, Double> retMap = PositionUtils.gcj02ToGps84(latLng.latitude, latLng.longitude);
                    String locationUri = String.format(getActivity().getString(R.string.location_uri),String.valueOf(retMap.get("lat")),String.valueOf(retMap.get("lon")),addressName);
                    Uri mUri = Uri.parse(locationUri);
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        startActivity(mIntent);
                    }catch (ActivityNotFoundException e){
                        new ConfirmDialog.Builder(getActivity())
                                .setTitle(R.string.please_install_map_app)
                                .setMessage(R.string.please_install_map_app_hint)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }else{
                    new ConfirmDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(R.string.no_location_info_hint)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case R.id.iv_track_icon://轨迹
                if(isShowPowerSaveModeHint()){
                    String hintMessage = String.format(getActivity().getString(R.string.powersave_mode_on_hint),getActivity().getString(R.string.track));
                    new ConfirmDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage(hintMessage)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                                    startActivity(intentTrack);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else {
                    Intent intentTrack = new Intent(getActivity(), TrackActivity.class);
                    startActivity(intentTrack);
                }
                break;
            case R.id.iv_refresh_icon:
                // Manual locating: asks the watch for a new fix, then fetches its state.
                AppManager.getInstance().getWatchConfigAndStatusModel().requestPullGpsData();
                // Cache timeout 0 and showRequestDialog true, so a failed manual refresh reports
                // its code in a dialog.
                requestGetCurrentState(0L,true);
                break;
            case R.id.iv_call_icon://打电话
                WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
                // With no current watch the tap does nothing.
                if(currentWatchInfo != null) {
                    List<RecyclerViewItem> list = new ArrayList<>();
                    // Only non-empty numbers become entries, so the list holds zero to three items
                    // in this fixed order: phone, family short number, second number.
                    if (!TextUtils.isEmpty(currentWatchInfo.getWatchPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.phone_number));
                        item.setContent(currentWatchInfo.getWatchPhoneNum());
                        list.add(item);
                    }

                    if (!TextUtils.isEmpty(currentWatchInfo.getShortPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.family_short_number));
                        item.setContent(currentWatchInfo.getShortPhoneNum());
                        list.add(item);
                    }

                    if (!TextUtils.isEmpty(currentWatchInfo.getSecondPhoneNum())) {
                        RecyclerViewItem item = new RecyclerViewItem();
                        item.setTitle(getString(R.string.one_card_multi_phone_number));
                        item.setContent(currentWatchInfo.getSecondPhoneNum());
                        list.add(item);
                    }

                    // No numbers shows a hint; one number dials it directly with ACTION_CALL; two
                    // or three open SelectPhoneDialog to choose.
                    if (list.size() == 0) {
                        new ConfirmDialog.Builder(getActivity())
                                .setTitle(R.string.hint)
                                .setMessage(R.string.no_watch_phone)
                                .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (list.size() == 1) {
                        Uri uri = Uri.parse("tel:" + list.get(0).getContent());
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } else if (list.size() <= 3) {
                        SelectPhoneDialog selectPhoneDialog = new SelectPhoneDialog(getActivity(),list);
                        selectPhoneDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清空地图上所有已经标注的marker
     */
    private void clearOverlay(){
        // Removes all overlays, including the marker added in addMarkerToMap.
        aMap.clear();
    }

    private void refreshGetCurrentStateMap()
    {
        // Rebuilds the map rather than deleting from it. If the map holds watches A and B and the
        // list holds A and C, only A's request is kept; a null list empties the map.
        List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        HashMap<String,ResRequest> hashMap = new HashMap<>();
        if(watchInfoList != null) {
            for (WatchInfo watchInfo : watchInfoList) {
                String watchId = watchInfo.getId();
                if (getCurrentStateMap.containsKey(watchId)) {
                    hashMap.put(watchId,getCurrentStateMap.get(watchId));
                }
            }
        }
        getCurrentStateMap = hashMap;
    }

    /**
     * Asks the status model for the current watch's state, tracking the request in
     * getCurrentStateMap under the watch id. showRequestDialog decides whether failures show an
     * error dialog.
     */
    public void requestGetCurrentState(Long cacheTimeOut,boolean showRequestDialog) {
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        // Without a current watch id nothing is requested.
        if (!TextUtils.isEmpty(watchId)) {

            // A request still in Getting is not duplicated; the animation restarts and the call
            // returns. Any other entry for this watch is dropped and replaced.
            if(getCurrentStateMap.containsKey(watchId)){
                ResRequest resRequest = getCurrentStateMap.get(watchId);
                if (resRequest != null && resRequest.state == ResRequest.ResRequestState.Getting) {
                    locationAnim.restart();
                    return;
                }else{
                    getCurrentStateMap.remove(watchId);
                }
            }
            final ResRequest newRequest = new ResRequest();
            // The entry is stored before subscribing, so a call made while the request runs sees
            // it.
            getCurrentStateMap.put(watchId,newRequest);
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetCurrentState(newRequest);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    if (event == ResManager.Event.StateChanged) {
                        // Each Getting event restarts the frame animation. The address text
                        // changes to "getting location" only if it is empty or shows the
                        // no-location hint, so a known address stays on screen.
                        if (newRequest.state == ResRequest.ResRequestState.Getting) {
                            locationAnim.restart();
                            if (getActivity() != null && (TextUtils.isEmpty(tvAddress.getText().toString()) || tvAddress.getText().toString().equals(getString(R.string.no_location_info_hint)))) {
                                tvAddress.setText(R.string.get_location);
                            }
                        } else if (newRequest.state == ResRequest.ResRequestState.Finish) {
                            // stop only speeds up the animation when watchId is still the current
                            // watch, so a finished request for a previous watch leaves the new
                            // one's animation alone.
                            locationAnim.stop(watchId);
                            // Finish codes other than 10000 and 10008 are treated as failure. The
                            // text switches to "failed" only if it still shows "getting location".
                            if (newRequest.finishCode != 10000
                                    && newRequest.finishCode != 10008) {
                                if(getActivity() != null && tvAddress.getText().toString().equals(getString(R.string.get_location)))
                                    tvAddress.setText(R.string.get_location_failed);
                                // Code 10002 shows the dialog even for automatic requests.
                                if(showRequestDialog || newRequest.finishCode == 10002) {
                                    RequestDialogUtil.show(getActivity(),R.string.get_current_state_fail,newRequest.finishCode);
                                }
                            }
                            // Removing the finished entry lets the next call start a new request.
                            if(getCurrentStateMap.containsKey(watchId))
                                getCurrentStateMap.remove(watchId);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // On error the animation ends, the placeholder text becomes "failed", a dialog
                    // with code 11 appears only for manual requests, and the entry is removed.
                    locationAnim.stop(watchId);

                    if(getActivity() != null && tvAddress.getText().toString().equals(getString(R.string.get_location))){
                        tvAddress.setText(R.string.get_location_failed);
                    }

                    if(showRequestDialog)
                        RequestDialogUtil.show(getActivity(),R.string.get_current_state_fail,11);

                    if(getCurrentStateMap.containsKey(watchId))
                        getCurrentStateMap.remove(watchId);
                }
            });
        }
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The query searches within 200 metres of the point.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        // Set after the async request is issued; the geocode callback overwrites it with the
        // address or an error.
        tvAddress.setText(getActivity().getString(R.string.parsing_address));
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // addressName is stored even when there is no status to build the line from.
                addressName = result.getRegeocodeAddress().getFormatAddress();
                if (watchStatusInfo == null) {
                    return;
                }

                // getGpsTime is in epoch seconds, as the comparison below shows; it is formatted
                // with DEFAULTFORMATLONG for display.
                String gpsTime = DateTimeUtils.getDate(String.valueOf(watchStatusInfo.getGpsTime()), DateTimeUtils.DEFAULTFORMATLONG);
                String addressInfo;
                // Example: with a fix at 1 000 000 s and the clock at 1 000 300 s the difference
                // is 300, not above the limit, so there is no prefix; at 1 000 301 s the "no
                // latest location" prefix is added.
                if (System.currentTimeMillis() / 1000 - (watchStatusInfo.getGpsTime()) > SHOW_NO_NEW_LOCATION_INFO_TIME) {
                    addressInfo = getActivity().getString(R.string.no_latest_location_info)+ gpsTime + " " + addressName + locationType;
                } else {
                    // The location type text follows the address directly, with no separator.
                    addressInfo = gpsTime + " " + addressName + locationType;
                }

                tvAddress.setText(addressInfo);
            } else {
                // A success code without a formatted address shows the code in brackets followed
                // by AMapConstError's message for that code.
                String hint = String.format("[%1$s]", String.valueOf(rCode))+ AppConstError.errorStringAMap(getActivity(), rCode);
                tvAddress.setText(hint);
            }
        } else {
            String hint = String.format("[%1$s]", String.valueOf(rCode)) + AppConstError.errorStringAMap(getActivity(), rCode);
            tvAddress.setText(hint);
        }
    }

    /**
     * 地理编码回调，结果未使用
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Nothing is done with forward geocode results; the listener method is present only
        // because the interface requires it.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // aMap is null before onCreateView and after onDestroyView, so the hint alone does nothing
        // then; onResume covers the first display.
        if(getUserVisibleHint() && aMap != null) {
            // Becoming visible always resets to the placeholder, then fetches fresh state and
            // starts polling.
            isFirstVisible = true;
            refreshView();
            requestGetCurrentState(GET_CURRENT_STATE_CACHE_TIMEOUT,false);
            startRefreshCurrentStateTimer();
        }else{
            // Also runs while the view does not exist; removing callbacks that are not posted is
            // harmless.
            stopRefreshCurrentStateTimer();
        }
    }

    private void startRefreshCurrentStateTimer() {
        // Stopping first leaves at most one pending run of the poll runnable on the handler.
        stopRefreshCurrentStateTimer();
        isRefreshTimerRunning = true;
        // The period is read at the moment of posting, so a value changed by refreshView applies
        // from here on.
        handler.postDelayed(refreshCurrentStateRunnable, REFRESH_CURRENT_STATE_TIMER_PERIOD);
    }

    private void stopRefreshCurrentStateTimer(){
        isRefreshTimerRunning = false;
        handler.removeCallbacks(refreshCurrentStateRunnable);
    }

    /**
     * Self-rescheduling poll. Every exit path posts the next run: no activity, screen off, no
     * watch, a request already in flight, or, while the timer runs, finish or error. Only
     * stopRefreshCurrentStateTimer ends the cycle. A failed poll never shows a dialog.
     */
    private class RefreshCurrentStateRunnable implements Runnable{

        @Override
        public void run() {
            // With no host activity the poll only reschedules itself.
            if(getActivity() == null) {
                handler.postDelayed(refreshCurrentStateRunnable, REFRESH_CURRENT_STATE_TIMER_PERIOD);
            }else {
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // No request is sent while the screen is off, but the next check is still
                // scheduled.
                if (!powerManager.isScreenOn()) {
                    handler.postDelayed(refreshCurrentStateRunnable, REFRESH_CURRENT_STATE_TIMER_PERIOD);
                } else {
                    final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
                    if (TextUtils.isEmpty(watchId)) {
                        handler.postDelayed(refreshCurrentStateRunnable, REFRESH_CURRENT_STATE_TIMER_PERIOD);
                    } else {
                        // Same de-duplication as requestGetCurrentState: a Getting request
                        // restarts the animation and defers to the next period.
                        if(getCurrentStateMap.containsKey(watchId)){
                            ResRequest resRequest = getCurrentStateMap.get(watchId);
                            if (resRequest != null && resRequest.state == ResRequest.ResRequestState.Getting) {
                                locationAnim.restart();
                                handler.postDelayed(refreshCurrentStateRunnable, REFRESH_CURRENT_STATE_TIMER_PERIOD);
                                return;
                            }else{
                                getCurrentStateMap.remove(watchId);
                            }
                        }

                        final ResRequest newRequest = new ResRequest();
                        getCurrentStateMap.put(watchId,newRequest);
                        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetCurrentState(newRequest);
                        signal.subscribe(new Action1<ResManager.Event>() {
                            @Override
                            public void call(ResManager.Event event) {
                                if (event == ResManager.Event.StateChanged) {
                                    if (newRequest.state == ResRequest.ResRequestState.Getting) {
                                        locationAnim.restart();
                                        if (getActivity() != null && (TextUtils.isEmpty(tvAddress.getText().toString()) || tvAddress.getText().toString().equals(getString(R.string.no_location_info_hint)))) {
                                            tvAddress.setText(R.string.get_location);
                                        }
                                    } else if (newRequest.state == ResRequest.ResRequestState.Finish) {
                                        locationAnim.stop(watchId);
                                        // Here only code 10000 counts as success, and no dialog is
                                        // shown for any code.
                                        if (newRequest.finishCode != 10000) {
                                            if (getActivity() != null && tvAddress.getText().toString().equals(getString(R.string.get_location))) {
                                                tvAddress.setText(R.string.get_location_failed);
                                            }
                                        }
                                        if(getCurrentStateMap.containsKey(watchId))
                                            getCurrentStateMap.remove(watchId);

                                        // The next poll is scheduled from the finish callback, so
                                        // the period runs from completion rather than from when
                                        // the request was sent.
                                        if(isRefreshTimerRunning)
                                            startRefreshCurrentStateTimer();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                locationAnim.stop(watchId);

                                if (getActivity() != null && tvAddress.getText().toString().equals(getString(R.string.get_location))) {
                                    tvAddress.setText(R.string.get_location_failed);
                                }
                                if(getCurrentStateMap.containsKey(watchId))
                                    getCurrentStateMap.remove(watchId);
                                if(isRefreshTimerRunning)
                                    startRefreshCurrentStateTimer();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Frame-by-frame animation of the refresh icon, driven by its own handler and sped up to
     * finish within about a second once a request ends.
     */
    @SuppressWarnings("deprecation")
    public class LocationAnim {
        /**
         * Next frame to draw; the run ends when it reaches frames.length - 1.
         */
        private int index = 0;
        /**
         * Per-frame delay that stretches the frames over the network timeout: with the 105 000 ms
         * default, 105000 / 48 is 2187, minus 1 gives 2186 ms.
         */
        private int wantDuration;
        /**
         * Delay actually used; restart sets it to wantDuration and stop shortens it.
         */
        private int realDuration;
        private boolean isRunning = false;
        private Handler handler = new Handler();
        private AnimRunnable animRunnable = new AnimRunnable();
        /**
         * The icon is held only through a soft reference; once it is cleared the runnable ends the
         * animation.
         */
        private SoftReference<ImageView> softReferenceImageView;
        private Bitmap bitmap =null;
        private BitmapFactory.Options bitmapOptions;

        public LocationAnim()
        {
            softReferenceImageView = new SoftReference<>(ivRefreshIcon);

            // The cast applies to the stored long before the division; the -1 applies after it.
            wantDuration = (int) SharedPreferenceUtil.getLong("APP_SP_KEY_NETWORK_TIMEOUT", 105000) / frames.length - 1;

            // Setting the off icon first makes getDrawable return a BitmapDrawable whose size and
            // config are used for the reuse bitmap.
            ivRefreshIcon.setImageResource(R.drawable.map_refresh_icon_off);
            ivRefreshIcon.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            if (Build.VERSION.SDK_INT >= 11) {
                Bitmap bmp = ((BitmapDrawable) ivRefreshIcon.getDrawable()).getBitmap();
                int width = bmp.getWidth(), height = bmp.getHeight();
                Bitmap.Config config = bmp.getConfig();
                // Each frame is decoded into this one bitmap through inBitmap and inMutable,
                // instead of allocating a new bitmap for every frame.
                bitmap = Bitmap.createBitmap(width, height, config);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inBitmap = bitmap;
                bitmapOptions.inMutable = true;
                bitmapOptions.inSampleSize = 1;
            }
        }

        /**
         * Only posts when no run is active; an active run keeps going with the index and delay
         * that restart just reset.
         */
        public synchronized void start() {
            if (!isRunning)
                handler.post(animRunnable);
        }

        /**
         * Rewinds to the first frame at the slow delay; called on every Getting event.
         */
        public synchronized void restart() {
            index = 0;
            realDuration = wantDuration;
            start();
        }

        public synchronized void stop(String src) {
            String cur = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            // Splits one second over the frames left. Example: at index 8, 1000 / (48 - 8) gives
            // 25 ms per frame. The index never exceeds 47, so the divisor is at least 1.
            if(src.equals(cur))
                realDuration = 1000 / (frames.length - index);
        }

        private class AnimRunnable implements Runnable {
            @Override
            public void run() {
                ImageView imageView = softReferenceImageView.get();

                // The next run is posted before drawing, so the loop keeps its pace even when
                // decoding a frame fails.
                if (index != frames.length - 1 && imageView != null) {
                    isRunning = true;
                    handler.postDelayed(this, realDuration);
                    // While the icon is off screen the index does not advance, so the animation
                    // pauses in place and resumes when the icon is shown.
                    if (imageView.isShown()) {
                        int imageRes = frames[index];
                        index++;

                        if (null != bitmap) {
                            Bitmap bitmap2 = null;
                            try {
                                bitmap2 = BitmapFactory.decodeResource(imageView.getResources(), imageRes, bitmapOptions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If decoding into the reuse bitmap yields nothing, the frame is set
                            // by resource id and the reuse bitmap is dropped, so every later frame
                            // takes the plain path.
                            if (null != bitmap2){
                                imageView.setImageBitmap(bitmap2);
                            }else {
                                imageView.setImageResource(imageRes);
                                bitmap.recycle();
                                bitmap = null;
                            }
                        } else {
                            imageView.setImageResource(imageRes);
                        }
                    }

                } else {
                    // At the end of the frames, or once the soft reference is cleared, the loop
                    // stops and the icon returns to its off image.
                    isRunning = false;
                    ivRefreshIcon.setImageResource(R.drawable.map_refresh_icon_off);
                }
            }
        }
    }

    private boolean isShowPowerSaveModeHint(){
        // The hint shows only when a config exists and its power-save mode equals 1; a missing
        // config never shows it.
        boolean isShowHint = true;
        if(AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo() != null){
            if(AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo().getPowerSaveMode() != 1){
                isShowHint = false;
            }
        }else {
            isShowHint = false;
        }
        return isShowHint;
    }
}
