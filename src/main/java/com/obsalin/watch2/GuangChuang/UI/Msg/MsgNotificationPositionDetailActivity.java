/*
 * Shows where a message was located on an AMap map and turns that point into a readable address.
 * onCreate wires the map and click handlers, then takes the MsgInfo from saved state or the
 * launching intent. initView titles the screen, places a marker labelled with the accuracy at the
 * converted coordinates and starts an asynchronous reverse-geocode lookup. onRegeocodeSearched
 * then writes the time, address and location type into the address line. Map lifecycle calls are
 * forwarded to the MapView, and icon taps switch map mode, hand the raw coordinates to an external
 * map app or open the fence screen.
 */
package com.obsalin.watch2.GuangChuang.UI.Msg;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Map.ElectronicFenceActivity;
import com.obsalin.watch2.GuangChuang.UI.Map.TrackActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the map icons and as the geocode listener, so reverse-geocode
 * results come back to onRegeocodeSearched here.
 */
public class MsgNotificationPositionDetailActivity extends BaseActivity implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener {
    /**
     * These values are local to this screen and only feed currentMapType; the map itself is
     * switched with AMap's own constants in onClick.
     */
    private final static int MAP_TYPE_NORMAL = 1;   // 普通地图
    private final static int MAP_TYPE_SATELLITE = 2; // 卫星地图

    private int currentMapType; // 当前地图类型

    private MapView mapView;  //地图View

    private ImageView ivMapTypeIcon;    // 地图模式图标
    private ImageView ivGpsIcon;    // 导航图标
    private ImageView ivElectronicFenceIcon;    // 电子围栏按钮
    private TextView tvLocationInfo;    // 地址描述
    private TextView tvMessageInfo; // 消息内容

    private AMap aMap;  // 地图对象
    private UiSettings uiSettings;
    private GeocodeSearch geocoderSearch;

    /**
     * Set only in initView, and only when the location type is not 0; otherwise it stays null,
     * which the navigation button checks for.
     */
    private LatLng latLng;  // 定位坐标
    private String locationType;    // 定位类型

    /**
     * Stays null until a reverse-geocode lookup succeeds; it is then reused in the navigation URI.
     */
    private String addressName;

    private MsgInfo msgInfo;    // 消息对象

    private LoadingDialog loadingDialog;

    /**
     * Kept so onDestroy can recycle the marker bitmap; initView runs once per onCreate, so one
     * marker at most is held here.
     */
    private BitmapDescriptor bitmapDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notification_position_detail_activity);

        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.mv_msg_amap);
        }

        // Must run before initAMap calls getMap, and receives the bundle so the map restores what
        // onSaveInstanceState stored.
        mapView.onCreate(savedInstanceState);

        currentMapType = MAP_TYPE_NORMAL;
        ivMapTypeIcon = (ImageView) findViewById(R.id.iv_map_type_icon);
        ivGpsIcon = (ImageView) findViewById(R.id.iv_gps_icon);
        ivElectronicFenceIcon = (ImageView) findViewById(R.id.iv_electronic_fence_icon);
        tvLocationInfo = (TextView) findViewById(R.id.tv_address);
        tvMessageInfo = (TextView) findViewById(R.id.tv_message);

        ivMapTypeIcon.setOnClickListener(this);
        ivGpsIcon.setOnClickListener(this);
        ivElectronicFenceIcon.setOnClickListener(this);

        // Runs before initView because addMarkerToMap and getAddress depend on aMap and
        // geocoderSearch being ready.
        initAMap();

        if (savedInstanceState != null) {
            this.msgInfo = (MsgInfo) savedInstanceState.getSerializable("INTENT_KEY_MSG_INFO");
        } else {
            this.msgInfo = (MsgInfo) getIntent().getSerializableExtra("INTENT_KEY_MSG_INFO");
        }

        // Without a message the map keeps its initial zoom with no marker, and both text views
        // keep their layout text.
        if (msgInfo != null) {
            initView();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // The marker bitmap is released before the map view is destroyed.
        if (bitmapDescriptor != null) {
            bitmapDescriptor.recycle();
        }
        // 销毁MapView
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra so a recreated activity restores the
        // message even though the intent is not read again.
        outState.putSerializable("INTENT_KEY_MSG_INFO", msgInfo);
        mapView.onSaveInstanceState(outState);
    }

    private void initView() {
        // 消息类别：0 SOS，10 短消息，20 硬件，50 功能
        switch (msgInfo.getCategory()) {
            case 0:
                setToolbarTitle(R.string.msg_notification_sos);
                break;
            case 10:
                setToolbarTitle(R.string.msg_notification_short_message);
                break;
            case 20:
                setToolbarTitle(R.string.msg_notification_hardware);
                break;
            case 50:
                setToolbarTitle(R.string.msg_notification_function);
                break;
        }

        // 定位类型：0 无，1 GPS，2 基站，5 北斗
        switch (msgInfo.getMsgLocationInfo().getType()) {
            // Type 0 returns early: no marker, no address lookup, latLng stays null, and the
            // message title is not shown either.
            case 0:
                tvLocationInfo.setText(getString(R.string.no_location_info_hint));
                return;
            case 1:
                locationType = getString(R.string.location_type_gps);
                break;
            case 2:
                locationType = getString(R.string.location_type_lbs);
                break;
            case 5:
                locationType = getString(R.string.location_type_beidou);
                break;
            // Unknown types still get a marker and an address, just with no location-type suffix.
            default:
                locationType = "";
                break;
        }

        // The converted coordinates drive the marker and the geocode query, while the navigation
        // URI later uses the raw getLat and getLon values.
        latLng = msgInfo.getMsgLocationInfo().getConverterLatLon(this);

        addMarkerToMap(latLng);

        // The address text shows a parsing placeholder until onRegeocodeSearched replaces it.
        getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
        tvMessageInfo.setText(msgInfo.getTitle());
    }

    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        // Zooms two levels below the map's maximum; for example, a maximum of 19 gives a starting
        // zoom of 17.
        float maxZoom = aMap.getMaxZoomLevel();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(maxZoom - 2f));

        uiSettings.setZoomPosition(1);  // 缩放按钮位置
        uiSettings.setRotateGesturesEnabled(false);    // 不支持地图旋转手势

        // 初始化地址解析
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void addMarkerToMap(LatLng latLng) {
        // 设置位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        // The layout is inflated with no parent and rendered into a bitmap, so it serves only as
        // the marker image and is never attached to the screen.
        View markerView = getLayoutInflater().inflate(R.layout.location_marker_view, null);
        TextView tvLocationAccuracy = (TextView) markerView.findViewById(R.id.tv_location_accuracy);
        tvLocationAccuracy.setText(String.format(getString(R.string.location_accuracy),
                msgInfo.getMsgLocationInfo().getAccuracy()));

        // 添加指示标
        bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);

        // Anchor (0.5, 0.6) puts the point horizontally centred and 60% of the way down the bitmap
        // onto the coordinate.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor)
                .anchor(0.5f, 0.6f)
                .draggable(false);
        aMap.addMarker(markerOptions);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_map_type_icon) {
            // The icon is set to the mode the next tap would switch to: satellite mode shows the
            // normal-map icon and the reverse.
            if (currentMapType == MAP_TYPE_NORMAL) {
                // 当前地图是普通模式，切换为卫星模式
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);

                ivMapTypeIcon.setImageResource(R.drawable.map_type_nromal_icon);
                currentMapType = MAP_TYPE_SATELLITE;
            } else if (currentMapType == MAP_TYPE_SATELLITE) {
                // 当前时卫星模式，切换至普通模式
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);

                ivMapTypeIcon.setImageResource(R.drawable.map_type_satellite_icon);
                currentMapType = MAP_TYPE_NORMAL;
            }
        } else if (v.getId() == R.id.iv_gps_icon) {
            // A null latLng means the location type was 0 or no message was loaded, so a hint
            // dialog is shown instead.
            if (latLng != null) {
                // Latitude, longitude and addressName are filled into the location_uri format
                // string; before a geocode succeeds, addressName is still null.
                String locationUri = String.format(getString(R.string.location_uri),
                        String.valueOf(msgInfo.getMsgLocationInfo().getLat()),
                        String.valueOf(msgInfo.getMsgLocationInfo().getLon()),
                        addressName);
                Uri mUri = Uri.parse(locationUri);

                // ActivityNotFoundException is thrown when no installed app can handle the URI,
                // and a dialog then asks the user to install a map app.
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    new ConfirmDialog.Builder(this)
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
            } else {
                new ConfirmDialog.Builder(this)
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

        } else if (v.getId() == R.id.iv_electronic_fence_icon) {
            // Opens the fence screen with no extras.
            Intent intentElectronicFence = new Intent(this, ElectronicFenceActivity.class);
            startActivity(intentElectronicFence);
        } else if (v.getId() == R.id.iv_track_icon) {
            Intent intentTrack = new Intent(this, TrackActivity.class);
            startActivity(intentTrack);
        } else if (v.getId() == R.id.iv_call_icon) {

            // Gathers the current watch's non-empty numbers in a fixed order (main number, family
            // short number, second number), so the list holds between zero and three entries.
            WatchInfo currentWatchInfo = AppManager.getInstance().getWatchManagerModel()
                    .getCurrentWatchInfo();
            if (currentWatchInfo != null) {
                List<RecyclerViewItem> list = new ArrayList<>();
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

                if (list.size() == 0) {  // 手表联系人信息为空
                    // With no numbers at all, a hint dialog is shown through RequestDialogUtil.
                    RequestDialogUtil.show(this, R.string.hint, 11);
                } else if (list.size() == 1) {
                    Uri uri = Uri.parse("tel:" + list.get(0).getContent());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                } else if (list.size() <= 3) {
                }
            }
        } else if (v.getId() == R.id.iv_refresh_icon) {
        }
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示坐标系类型
        // The lookup is asynchronous, and the placeholder text below is set right after the query
        // is sent; onRegeocodeSearched overwrites it.
        geocoderSearch.getFromLocationAsyn(query);

        tvLocationInfo.setText(getString(R.string.parsing_address));
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) { // 1000 表示成功
            // Even with code 1000, a missing result, address or formatted address counts as
            // failure and shows the failure text with the code appended.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Saved for the navigation URI.
                addressName = result.getRegeocodeAddress().getFormatAddress();
                // The text is the location time, a space, then the address joined directly to the
                // location-type label with no separator.
                tvLocationInfo.setText(msgInfo.getMsgLocationInfo().getTime() + " " +
                        addressName + locationType);
            } else {
                String hint = getString(R.string.parse_address_fail) + rCode;
                tvLocationInfo.setText(hint);
            }
        } else {
            // Any other result code is shown after the failure text, so a code of 1802 would be
            // displayed as the failure message followed by 1802.
            String hint = getString(R.string.parse_address_fail) + rCode;
            tvLocationInfo.setText(hint);
        }
    }

    /**
     * 地理编码回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {

            } else {
            }
        } else {
        }
    }
}
