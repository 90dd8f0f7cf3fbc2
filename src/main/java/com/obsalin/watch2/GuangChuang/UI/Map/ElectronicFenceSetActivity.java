/*
 * Shows an AMap map where the user places a circular geofence and sets its name, radius and
 * reminder settings, then saves or deletes it. onCreate takes the fence id from saved state or the
 * intent, looks up the fence in the shared map model, and initAMap and initView then draw its
 * circle and marker and wire up the controls. Map taps, seek-bar moves and the reminder sub-screen
 * all change the same electronicFenceInfo object, which requestSaveFence later sends to the model.
 * The MapView's own lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.PositionUtils;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class ElectronicFenceSetActivity extends BaseActivity implements AMap.OnMapClickListener {

    private MapView mapView;
    private SeekBar sbFenceRange;
    private TextView tvFenceRange;
    private RelativeLayout rlFenceRange;
    private EditText etFenceName;
    private TextView tvFenceRemindWay;
    private ImageView ivDeleteFence;
    private AMap aMap;
    private UiSettings uiSettings;
    private BitmapDescriptor bmdLocationMarker;
    private Circle circle;
    private Marker marker;
    private BitmapDescriptor bitmapDescriptor;

    /**
     * The distance the seek bar spans, used to work out how far the range label moves per step of
     * progress.
     */
    private static final int RANGE = 400;
    /**
     * Added to seek-bar progress to give metres, so progress 0 means a 100 m radius.
     */
    private static final int RANGE_MIN = 100;

    /**
     * Holds "-1" for a new fence and an existing fence's id otherwise. It is saved across
     * recreation, and it is also the id sent when deleting.
     */
    private String electronicFenceId;
    /**
     * The single working copy that every edit on this screen writes into, fetched from the map
     * model by id.
     */
    private ElectronicFenceInfo electronicFenceInfo;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electronic_fence_set_activity);
        if (savedInstanceState != null) {
            // Read back from saved state first, under the same key used for the intent extra, so a
            // recreated activity edits the same fence.
            electronicFenceId = savedInstanceState.getString("INTENT_KEY_ELECTRONICFENCE_ID");
        } else {
            electronicFenceId = getIntent().getStringExtra("INTENT_KEY_ELECTRONICFENCE_ID");
        }
        electronicFenceInfo = AppManager.getInstance().getMapModel().getElectronicFenceInfo(electronicFenceId);
        if (mapView == null) {
            mapView = (MapView) findViewById(R.id.mv_electronic_fence_amap);
        }
        // MapView needs onCreate with the saved bundle before getMap is called in initAMap.
        mapView.onCreate(savedInstanceState);
        initAMap();
        initView();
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
        outState.putString("INTENT_KEY_ELECTRONICFENCE_ID", electronicFenceId);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Recycles the marker bitmap created in initView, so this relies on initView having run.
        bmdLocationMarker.recycle();
    }

    private void initAMap() {
        // getMap and getUiSettings are fetched only once, and the later calls reuse these fields.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        // Starts four levels short of the maximum zoom, before initView centres the camera on the
        // fence.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4f));
        uiSettings.setZoomPosition(2);
        uiSettings.setRotateGesturesEnabled(false);
        aMap.setOnMapClickListener(this);
    }

    private void initView() {
        sbFenceRange = (SeekBar) findViewById(R.id.sb_fence_range);
        tvFenceRange = (TextView) findViewById(R.id.tv_fence_range);
        rlFenceRange = (RelativeLayout) findViewById(R.id.rl_fence_range);
        etFenceName = (EditText) findViewById(R.id.et_fence_name);
        tvFenceRemindWay = (TextView) findViewById(R.id.tv_fence_remind_way);
        ivDeleteFence = (ImageView) findViewById(R.id.iv_delete_fence);
        bmdLocationMarker = BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.location_marker));

        // The "-1" id marks a new fence: the delete button is hidden and the fence is placed at
        // the user's current location. That location is converted with gcj02ToGps84 before it is
        // stored as strings, which is the same form onMapClick stores.
        if (electronicFenceId.equals(String.valueOf(-1))) {
            setToolbarTitle(R.string.add_electronic_fence);
            ivDeleteFence.setVisibility(View.GONE);
            Map<String, Double> retMap = PositionUtils.gcj02ToGps84(AppManager.getInstance().
                    getMapModel().myLocationLatitude, AppManager.getInstance().getMapModel().myLocationLongitude);
            electronicFenceInfo.setLat(String.valueOf(retMap.get("lat")));
            electronicFenceInfo.setLon(String.valueOf(retMap.get("lon")));
        } else {
            setToolbarTitle(R.string.edit_electronic_fence);
            ivDeleteFence.setVisibility(View.VISIBLE);
        }
        // The camera, circle and marker all use getConverterLatLon, the map-side position derived
        // from the stored lat/lon, so all three start at the same point.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(electronicFenceInfo.getConverterLatLon(this)));
        circle = aMap.addCircle(new CircleOptions().center(electronicFenceInfo.getConverterLatLon(this))
                .radius(electronicFenceInfo.getRange())
                .fillColor(getResources().getColor(R.color.blue_800096ff_50))
                .strokeWidth(0));
        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.9f)
                .position(electronicFenceInfo.getConverterLatLon(this)).icon(bmdLocationMarker);
        marker = aMap.addMarker(markerOptions);
        ImageView rvConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        rvConfirm.setVisibility(View.VISIBLE);
        rvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the name first: an empty name or one over 20 characters shows a hint and
                // saves nothing. Otherwise the name is stored and the radius is checked.
                String fenceName = etFenceName.getText().toString();
                if (TextUtils.isEmpty(fenceName)) {
                    RequestDialogUtil.showCheck(ElectronicFenceSetActivity.this, R.string.fence_name_cannot_be_empty);
                } else if (fenceName.length() > 20) {
                    RequestDialogUtil.showCheck(ElectronicFenceSetActivity.this, R.string.fence_name_cannot_over_20);
                } else {
                    electronicFenceInfo.setName(fenceName);
                    // A radius of 300 m or less asks for confirmation before saving, and only the
                    // confirm button calls requestSaveFence. Above 300 m it saves at once.
                    if (electronicFenceInfo.getRange() <= 300){
                        new ConfirmDialog.Builder(ElectronicFenceSetActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(getString(R.string.electronic_fence_range_too_small))
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        requestSaveFence();
                                    }
                                })
                                .show();
                    } else {
                        requestSaveFence();
                    }
                }
            }
        });
        sbFenceRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is turned into metres for the label and the fence, for example progress
                // 150 becomes 250 m.
                tvFenceRange.setText(String.valueOf(progress + RANGE_MIN) + getString(R.string.metre));
                // Pixels per progress unit are the seek bar's width minus the size_20 dimension,
                // divided by RANGE. For example, an 840 px bar with a 40 px dimension gives 2.0,
                // so progress 150 moves the label 300 px to the right. The width is only valid
                // once the bar has been laid out.
                double step = ((double) sbFenceRange.getWidth() - getResources().getDimensionPixelSize(R.dimen.size_20)) / RANGE;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlFenceRange.getLayoutParams();
                lp.setMargins((int) (progress * step), 0, 0, 0);
                rlFenceRange.setLayoutParams(lp);
                // Writes the new radius into the fence and redraws the circle, so every progress
                // change goes through this path, including the one made in code after layout.
                electronicFenceInfo.setRange(progress + RANGE_MIN);
                changeRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        etFenceName.setText(electronicFenceInfo.getName());
        // Puts the cursor after the loaded name.
        etFenceName.setSelection(etFenceName.length());
        tvFenceRemindWay.setText(AppManager.getInstance().getMapModel()
                .getRemindWayString(this, electronicFenceInfo));

        ViewTreeObserver vto = sbFenceRange.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the progress is set only once, after the first
                // layout when the seek bar has a real width for the label offset.
                sbFenceRange.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Turns the stored metres back into progress, for example 250 m becomes 150, which
                // runs onProgressChanged and syncs the label and circle.
                sbFenceRange.setProgress(electronicFenceInfo.getRange() - RANGE_MIN);
            }
        });
    }

    /**
     * Refills the name and reminder text from electronicFenceInfo after returning from the
     * reminder screen.
     */
    private void refreshView() {
        etFenceName.setText(electronicFenceInfo.getName());
        tvFenceRemindWay.setText(AppManager.getInstance().getMapModel()
                .getRemindWayString(this, electronicFenceInfo));
    }

    /**
     * Projects the pixel at the MapView's midpoint back to a map coordinate through the current
     * camera projection.
     */
    private LatLng getCenterLocation() {
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();
        //获得mapview中心节点对应的图片像素坐标x,y
        int x = (int) (mapView.getX() + (right - left) / 2);
        int y = (int) (mapView.getY() + (bottom - top) / 2);
        Projection projection = aMap.getProjection();
        //将像素点转换为坐标点
        return projection.fromScreenLocation(new Point(x, y));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap moves the circle, the camera and the marker to the tapped point. The stored
        // lat/lon get the gcj02ToGps84 form, while the map objects keep the tapped LatLng as it
        // is.
        circle.setCenter(latLng);
        Map<String, Double> retMap = PositionUtils.gcj02ToGps84(latLng.latitude, latLng.longitude);
        electronicFenceInfo.setLat(String.valueOf(retMap.get("lat")));
        electronicFenceInfo.setLon(String.valueOf(retMap.get("lon")));
        // Animates over 1000 ms with no callback.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, null);
        marker.setPosition(latLng);
    }

    private void changeRange() {
        // The radius in metres comes straight from the fence, so it must be updated after
        // setRange.
        circle.setRadius(electronicFenceInfo.getRange());
    }

    public void onClickLlRemindWay(View view) {
        // Saves the typed name into the fence before leaving, because refreshView rewrites the
        // text box from the fence when this screen comes back.
        electronicFenceInfo.setName(etFenceName.getText().toString());
        Intent intent = new Intent(this, ElectronicFenceSetRemindWayActivity.class);
        intent.putExtra("INTENT_KEY_ELECTRONICFENCE_INFO", electronicFenceInfo);
        // Request code 12 is the one onActivityResult handles.
        startActivityForResult(intent, 12);
    }

    public void onClickIvDeleteFence(View view) {
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_delete) + getString(R.string.electronic_fence) + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestDeleteFence();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, such as after backing out of the reminder screen, leaves the fence
        // and the views untouched.
        if (data != null) {
            switch (requestCode) {
                case 12:
                    // Only the trigger time, type and week are copied from the returned fence. The
                    // name, position and radius stay as edited on this screen.
                    ElectronicFenceInfo editFence = (ElectronicFenceInfo) data.getSerializableExtra("INTENT_KEY_ELECTRONICFENCE_INFO");
                    electronicFenceInfo.setTriggerTime(editFence.getTriggerTime());
                    electronicFenceInfo.setType(editFence.getType());
                    electronicFenceInfo.setWeek(editFence.getWeek());
                    break;
                default:
                    break;
            }
            // Runs for any non-null result, including request codes that copy nothing.
            refreshView();
        }
    }

    private void requestDeleteFence() {
        // The model updates rr while the request runs, and the subscriber reads rr.state and
        // rr.finishCode each time a StateChanged event arrives.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getMapModel().requestResDelFence(rr, electronicFenceId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    // Getting shows the loading dialog, reusing the loadingDialog field. Finish
                    // closes it, and only finishCode 10000 closes the screen. Any other code is
                    // shown to the user and the screen stays open.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors close any loading dialog and show a hint with code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, 11);
            }
        });
    }

    private void requestSaveFence() {
        final ResRequest rr = new ResRequest();
        // Sends the whole electronicFenceInfo, carrying the name, radius, position and reminder
        // settings set on this screen.
        Observable<ResManager.Event> signal = AppManager.getInstance().getMapModel().requestResSaveFence(rr, electronicFenceInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    // Uses the same state handling as requestDeleteFence: the loading dialog opens
                    // on Getting and closes on Finish, and finishCode 10000 closes the screen.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(ElectronicFenceSetActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the screen stays open with the user's edits kept, so the save can be
                // tried again.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(ElectronicFenceSetActivity.this, R.string.hint, 11);
            }
        });
    }
}
