/*
 * Edits the Wi-Fi network the watch joins. The user types a name and password or picks a network
 * from a scan list, then sends it, and can also toggle the watch's Wi-Fi on or off. The wifiInfo
 * field holds the network that is sent: refreshUI sets it from the model's cached config, a tap on
 * a scanned entry sets a new object built from that entry, and sending a typed name that differs
 * replaces it with a fresh entry. Every request shares one loading dialog field and reports
 * failure with a dialog. Config-change events from the model redraw the fields while the activity
 * lives.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SetWifiActivity extends BaseActivity {
    private EditText etWifiSsid;
    private EditText etWifiPassword;
    private ImageView ivWifiSwitch;
    private LinearLayout llWifiSwitch;
    private LoadingDialog loadingDialog;

    /**
     * Network that will be sent to the watch; set by refreshUI, by tapping a scanned entry or by
     * saving a typed name, and null until one of them does.
     */
    private WifiInfo wifiInfo;
    private List<WifiInfo> wifiInfoList = new ArrayList<>();
    private SetWifiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_set_wifi_activity);
        setToolbarTitle(R.string.wifi_setting);

        // find views
        etWifiSsid = (EditText) findViewById(R.id.et_wifi_ssid);
        etWifiPassword = (EditText) findViewById(R.id.et_wifi_password);
        ivWifiSwitch = (ImageView) findViewById(R.id.iv_wifi_switch);
        llWifiSwitch = (LinearLayout) findViewById(R.id.ll_wifi_switch);

        // Whether the on/off row appears is decided by the skin model for this context.
        boolean isShowWifiSwitch= AppManager.getInstance().getWatchSkinModel().isShowWiFiSwitch(SetWifiActivity.this);
        llWifiSwitch.setVisibility(isShowWifiSwitch ? View.VISIBLE : View.GONE);

        RecyclerView rvWifiList = (RecyclerView) findViewById(R.id.rv_wifi_list);
        // The list is wired only when the layout holds it. The adapter shares wifiInfoList by
        // reference until a scan replaces it.
        if (rvWifiList != null) {
            rvWifiList.setLayoutManager(new LinearLayoutManager(this));
            rvWifiList.setHasFixedSize(true);
            rvWifiList.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));

            adapter = new SetWifiAdapter(wifiInfoList, new OnWifiInfoClickListener() {
                @Override
                public void onWifiInfoClick(WifiInfo wifiInfo) {
                    // A new WifiInfo is built from the tapped entry, and that new object is what
                    // requestSetWifi later fills with the password.
                    SetWifiActivity.this.wifiInfo = new WifiInfo(wifiInfo);
                    etWifiSsid.setText(wifiInfo.getSsid());
                    etWifiSsid.setSelection(etWifiSsid.length());

                    // The password field is cleared because the chosen network changed, so the
                    // user has to type its password.
                    etWifiPassword.setText("");
                }
            });
            rvWifiList.setAdapter(adapter);
        }

        // Same change subscription as the volume screen: every config change reruns refreshUI, and
        // the key this.toString() pairs it with the removal in onDestroy.
        Subscription subscription = AppManager.getInstance().getWatchConfigAndStatusModel()
                .getCurrentWatchConfigInfoChangeEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUI();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Shows the cached config first, then asks the watch for fresh settings.
        refreshUI();
        requestGetSets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * Takes the network from the model's cached config. wifiInfo is overwritten even when the
     * config holds none, which drops an earlier pick. The fields and switch change only when a
     * network exists; the switch shows selected when getWifiEnable() is 1 and off for any other
     * value.
     */
    private void refreshUI() {
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchConfigInfo();
        if (watchConfigInfo != null) {
            this.wifiInfo = watchConfigInfo.getCurrentWifiInfo();
            if (wifiInfo != null) {
                ivWifiSwitch.setSelected(watchConfigInfo.getWifiEnable() == 1);

                etWifiSsid.setText(wifiInfo.getSsid());
                etWifiSsid.setSelection(etWifiSsid.length());

                etWifiPassword.setText(wifiInfo.getPwd());
                etWifiPassword.setSelection(etWifiPassword.length());
            }
        }
    }

    /**
     * Toggles by sending the opposite of the switch's shown state: selected sends 0, while
     * unselected sends 1 and also starts a scan. The switch image is not flipped here; it changes
     * only when refreshUI runs. A network is required because requestSetWifi writes into wifiInfo.
     */
    public void onClickIvWifiSwitch(View view) {
        if (wifiInfo == null) {
            RequestDialogUtil.showCheck(this, R.string.wifi_ssid_null_hint);
            return;
        }
        int enable = ivWifiSwitch.isSelected() ? 0 : 1;
        if (!ivWifiSwitch.isSelected()) {
            requestGetWifis();
        }
        requestSetWifi(enable);
    }

    public void onClickBtnSetWifiToWatch(View view) {
        // Needs a non-empty SSID in the field. A name other than the chosen network's is a
        // network typed in, sent without the chosen one's MAC.
        String ssid = etWifiSsid.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            RequestDialogUtil.showCheck(this, R.string.wifi_ssid_null_hint);
        } else {
            if (wifiInfo == null || !ssid.equals(wifiInfo.getSsid())) {
                wifiInfo = new WifiInfo();
                wifiInfo.setSsid(ssid);
                wifiInfo.setMac("");
            }
            // Whether the network was typed or chosen, this button always asks for Wi-Fi enabled.
            requestSetWifi(1);
        }
    }

    public void onClickBtnScanWifiHotspot(View view) {
        requestGetWifis();
    }

    /**
     * Same settings fetch as on the volume screen: it is skipped without a current watch id,
     * Getting and Finish open and close the shared dialog, and finish codes other than 10000 or a
     * stream error (code 11) show get_sets_fail.
     */
    private void requestGetSets() {
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            final ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    if (event == ResManager.Event.StateChanged) {
                        if (rr.state == ResRequest.ResRequestState.Getting) {
                            loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                        } else if (rr.state == ResRequest.ResRequestState.Finish) {
                            LoadingDialogUtil.closeDialog(loadingDialog);

                            if (rr.finishCode != 10000) {
                                RequestDialogUtil.show(SetWifiActivity.this, R.string.get_sets_fail, rr.finishCode);
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    RequestDialogUtil.show(SetWifiActivity.this, R.string.get_sets_fail, 11);
                }
            });
        }
    }

    /**
     * Callers must make wifiInfo non-null first, and both click handlers do. The password is read
     * from the field at send time and written into wifiInfo, so the typed password goes with
     * whichever network is held. Success shows nothing; only failures surface, with the
     * finishCode, or with 11 on a stream error.
     */
    private void requestSetWifi(int enable) {
        final ResRequest rr = new ResRequest();
        wifiInfo.setPwd(etWifiPassword.getText().toString());
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResPostSetWifi(rr, enable, wifiInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(SetWifiActivity.this, R.string.set_wifi_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(SetWifiActivity.this, R.string.set_wifi_fail, 11);
            }
        });
    }

    /**
     * Scans for networks through the watch. On finishCode 10000, the list stored under
     * wifiInfoList in the response map replaces the field and the adapter's list, and the whole
     * list is redrawn. Other codes show a scan failure.
     */
    private void requestGetWifis() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetWifis(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(SetWifiActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        if (rr.finishCode == 10000) {
                            // The new list object is handed to the adapter, which keeps the
                            // reference rather than copying it.
                            wifiInfoList = (List<WifiInfo>) rr.respDataClassMap.get("wifiInfoList");
                            adapter.setDataSet(wifiInfoList);
                            adapter.notifyDataSetChanged();
                        } else {
                            RequestDialogUtil.show(SetWifiActivity.this, R.string.scan_wifi_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(SetWifiActivity.this, R.string.scan_wifi_fail, 11);
            }
        });
    }

    /**
     * Callback from SetWifiAdapter to this screen, passing the entry bound to the tapped row.
     */
    protected interface OnWifiInfoClickListener {
        void onWifiInfoClick(WifiInfo wifiInfo);
    }
}
