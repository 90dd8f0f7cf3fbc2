/*
 * Shows AMap offline maps in three sections: downloaded cities, a recommendation for the current
 * location's city, and live search results. It also runs a batch update of the downloaded cities.
 * onCreate builds the lists, initView fills them one second later, and each edit of the search box
 * rebuilds the search list and hides the other two sections. The update button asks the manager to
 * check each downloaded city. onCheckUpdate counts the answers and starts a download for each city
 * with new data, recording its name in updateCityList. onDownload removes each name when its
 * download reaches a final status and restores the button once the list is empty.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.ArrayList;
import java.util.List;

public class OffLineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {

    /**
     * One manager shared with all three adapters; because this activity is passed as its listener,
     * every onDownload and onCheckUpdate call below comes from it.
     */
    private OfflineMapManager amapManager = null;

    private RecyclerView rvRecommendCity;
    private LinearLayout llRecommendCity;
    /**
     * Null until initRecommendResult runs, which is why onDownload checks it before walking it.
     */
    private List<OfflineMapCity> recommendCityList;
    private List<OfflineMapCity> searchResultList;
    private LinearLayout llDownloadedCity;
    /**
     * Full city catalogue read once in onCreate; both the search filter and the recommendation
     * filter walk this list.
     */
    private List<OfflineMapCity> offlineMapCityList;

    private RecyclerView rvSearchResult;

    private LinearLayout llSearchResult;
    private EditText etSearchCity;
    private OffLineMapAdapter searchResultAdapter;
    private OffLineMapAdapter recommendCityAdapter;
    private OffLineMapAdapter downloadedCityAdapter;
    /**
     * Null until initView or an update click fills it; initRecommendResult and onCheckUpdate both
     * allow for null.
     */
    private List<OfflineMapCity> downLoadOffLineMapCityList;
    /**
     * Counts onCheckUpdate answers in the current update round; it is reset to zero once it equals
     * the downloaded list's size.
     */
    private int checkUpdateNum = 0;
    private Button btnUpdateOfflineMap;
    /**
     * Whether any city in the current round reported new data; it decides between keeping the
     * round open and showing the no-new-version dialog.
     */
    private boolean isHaveUpdate = false;
    private RecyclerView rvDownloadedCity;
    /**
     * Names of cities whose update download is still running; the round ends when a final status
     * empties it.
     */
    private List<String> updateCityList;
    /**
     * Cleared in onDestroy so that manager callbacks arriving after the activity ends build no
     * dialogs.
     */
    private boolean isShowDialog = true;
    /**
     * Set when a city of the current update round ends its download with an error status.
     */
    private boolean isUpdateFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_map_activity);
        setToolbarTitle(R.string.offline_map);
        // The activity serves as both the context and the download/update listener.
        amapManager = new OfflineMapManager(this, this);
        offlineMapCityList = amapManager.getOfflineMapCityList();
        updateCityList = new ArrayList<>();
        llRecommendCity = findViewById(R.id.ll_recommend_city);
        llSearchResult = findViewById(R.id.ll_search_result);
        llDownloadedCity = findViewById(R.id.ll_downloaded_city);
        //这俩初始不可见
        llRecommendCity.setVisibility(View.GONE);
        llSearchResult.setVisibility(View.GONE);
        //输入的搜索城市名
        etSearchCity = findViewById(R.id.et_search_city);
        rvSearchResult = findViewById(R.id.rv_search_city_result);
        rvRecommendCity = findViewById(R.id.rv_recommend_city);
        rvDownloadedCity = findViewById(R.id.rv_downloaded_city);
        btnUpdateOfflineMap = findViewById(R.id.btn_update_offline_map);

        if (rvSearchResult != null) {
            rvSearchResult.setLayoutManager(new LinearLayoutManager(this));
            rvSearchResult.setHasFixedSize(true);
            rvSearchResult.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvSearchResult.setItemAnimator(new RecyclerViewItemAnimator());
            // The list fields are still null here, so each adapter starts with zero rows;
            // getItemCount treats null as empty, and the real lists arrive later through
            // setDataSet.
            searchResultAdapter = new OffLineMapAdapter(this, searchResultList, amapManager);
            rvSearchResult.setAdapter(searchResultAdapter);
        }

        if (rvRecommendCity != null) {
            rvRecommendCity.setLayoutManager(new LinearLayoutManager(this));
            rvRecommendCity.setHasFixedSize(true);
            rvRecommendCity.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvRecommendCity.setItemAnimator(new RecyclerViewItemAnimator());
            recommendCityAdapter = new OffLineMapAdapter(this, recommendCityList, amapManager);
            rvRecommendCity.setAdapter(recommendCityAdapter);
        }

        if (rvDownloadedCity != null) {
            rvDownloadedCity.setLayoutManager(new LinearLayoutManager(this));
            rvDownloadedCity.setHasFixedSize(true);
            rvDownloadedCity.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvDownloadedCity.setItemAnimator(new RecyclerViewItemAnimator());
            downloadedCityAdapter = new OffLineMapAdapter(this, downLoadOffLineMapCityList, amapManager);
            rvDownloadedCity.setAdapter(downloadedCityAdapter);
        }


        etSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etSearchCity.getText().toString();
                // Runs after every edit, including clearing the box; empty text gives an empty
                // result list.
                initSearchResult(str);
            }
        });
        //延迟1秒后初始化列表
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Fills the downloaded section and the recommendation one second after onCreate.
                initView();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowDialog = false;
    }

    private void initView() {
        // With no downloaded cities, the section is hidden and its adapter keeps its earlier list.
        downLoadOffLineMapCityList = amapManager.getDownloadOfflineMapCityList();
        if (downLoadOffLineMapCityList.size() > 0) {
            llDownloadedCity.setVisibility(View.VISIBLE);
            downloadedCityAdapter.setDataSet(downLoadOffLineMapCityList);
            downloadedCityAdapter.notifyDataSetChanged();
        } else {
            llDownloadedCity.setVisibility(View.GONE);
        }
        //没有当前定位时不显示推荐城市，否则按当前城市初始化推荐结果
        if (AppManager.getInstance().getMapModel().currentLocation == null) {
            llRecommendCity.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, still reserves the empty search section's space in the
            // layout.
            llSearchResult.setVisibility(View.INVISIBLE);
        } else {
            initRecommendResult(AppManager.getInstance().getMapModel().currentLocation.getCity());
        }
    }

    /**
     * With no downloaded cities, only the no-new-version dialog is shown and no check starts.
     * Otherwise the round state is reset, the button is locked, and the manager is asked to check
     * each city; the answers arrive through onCheckUpdate.
     */
    public void onClickBtnUpdateOfflineMap(View view) {
        downLoadOffLineMapCityList = amapManager.getDownloadOfflineMapCityList();
        if (downLoadOffLineMapCityList.isEmpty()) {
            if (this.isShowDialog) {
                new ConfirmDialog.Builder(this)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.offline_map_no_new_version)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            // A fresh list and a cleared failure flag keep a previous round's leftovers from
            // ending or tainting this one.
            updateCityList = new ArrayList<>();
            isUpdateFailed = false;
            btnUpdateOfflineMap.setText(R.string.offline_map_checking_update);
            // The button stays unclickable until onCheckUpdate finds nothing new or onDownload
            // empties updateCityList.
            btnUpdateOfflineMap.setClickable(false);
            for (OfflineMapCity offlineMapCity : downLoadOffLineMapCityList) {
                try {
                    amapManager.updateOfflineCityByName(offlineMapCity.getCity());
                } catch (AMapException ame) {
                    // The exception is only printed, and the loop goes on to the next city.
                    ame.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps catalogue cities whose name equals str exactly and that List.contains does not find
     * among the downloaded cities. A match shows the recommendation and hides the search section;
     * no match hides the recommendation and leaves search INVISIBLE.
     */
    private void initRecommendResult(String str) {
        recommendCityList = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity offlineMapCity : offlineMapCityList) {
            if (offlineMapCity.getCity().equals(str) && (downLoadOffLineMapCityList == null || !downLoadOffLineMapCityList.contains(offlineMapCity))) {
                recommendCityList.add(offlineMapCity);
            }
        }
        if (recommendCityList.size() > 0) {
            llRecommendCity.setVisibility(View.VISIBLE);
            llSearchResult.setVisibility(View.GONE);
            recommendCityAdapter.setDataSet(recommendCityList);
            recommendCityAdapter.notifyDataSetChanged();
        } else {
            llRecommendCity.setVisibility(View.GONE);
            llSearchResult.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps cities whose name, jianpin or pinyin contains str as a case-sensitive substring; empty
     * text adds nothing. Whatever the result, the search section is shown and the recommendation
     * and downloaded sections are hidden.
     */
    private void initSearchResult(String str) {
        searchResultList = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity offlineMapCity : offlineMapCityList) {
            if (!TextUtils.isEmpty(str))
                if (offlineMapCity.getCity().contains(str) || offlineMapCity.getJianpin().contains(str)
                        || offlineMapCity.getPinyin().contains(str)) {
                    searchResultList.add(offlineMapCity);
                }
        }
        if (searchResultList.size() >= 0) {
            searchResultAdapter.setDataSet(searchResultList);
            searchResultAdapter.notifyDataSetChanged();
        }
        llRecommendCity.setVisibility(View.GONE);
        llDownloadedCity.setVisibility(View.GONE);
        llSearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * 下载状态回调
     */
    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Status 4 removes the name from updateCityList without marking failure. Statuses -1, 101,
        // 102 and 103 (logged as ERROR, EXCEPTION_NETWORK_LOADING, EXCEPTION_AMAP and
        // EXCEPTION_SDCARD) set isUpdateFailed and remove the name. Statuses 0 to 3 only log
        // progress. Names not in updateCityList leave the round untouched.
        switch (status) {
            case 4:
                if (updateCityList.contains(downName)) {
                    updateCityList.remove(downName);
                    // Example: cities A and B are updating. A ends with -1, setting isUpdateFailed
                    // and leaving one name; B then ends with 4 and empties the list, so the button
                    // is restored and the failure toast replaces the success dialog.
                    if (updateCityList.isEmpty()) {
                        btnUpdateOfflineMap.setText(R.string.update_offline_map);
                        btnUpdateOfflineMap.setClickable(true);
                        if (isUpdateFailed) {
                            Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
                        }
                        if (this.isShowDialog && !isUpdateFailed) {
                            new ConfirmDialog.Builder(this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.offline_map_update_success)
                                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                break;
            case 0:
                Log.d("amap-download", "download: " + completeCode + "%," + downName);
                break;
            case 1:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case 2:
                Log.d("amap-waiting", "WAITING: " + completeCode + "%," + downName);
                break;
            case 3:
                Log.d("amap-pause", "pause: " + completeCode + "%," + downName);
                break;
            case -1:
                Log.e("amap-download", "download:  ERROR " + downName);
                if (updateCityList.contains(downName)) {
                    isUpdateFailed = true;
                    updateCityList.remove(downName);
                    // When an error status empties the list, the failure toast is shown here,
                    // because the status 4 branch will not run for this name.
                    if (updateCityList.isEmpty()) {
                        btnUpdateOfflineMap.setText(R.string.update_offline_map);
                        btnUpdateOfflineMap.setClickable(true);
                        Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 102:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
                if (updateCityList.contains(downName)) {
                    isUpdateFailed = true;
                    updateCityList.remove(downName);
                    if (updateCityList.isEmpty()) {
                        btnUpdateOfflineMap.setText(R.string.update_offline_map);
                        btnUpdateOfflineMap.setClickable(true);
                        Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING " + downName);
                // This toast appears for every city reporting this status, inside or outside an
                // update round.
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                if (updateCityList.contains(downName)) {
                    isUpdateFailed = true;
                    updateCityList.remove(downName);
                    if (updateCityList.isEmpty()) {
                        btnUpdateOfflineMap.setText(R.string.update_offline_map);
                        btnUpdateOfflineMap.setClickable(true);
                        Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // A network error on any single city pauses the manager.
                amapManager.pause();
                break;
            case 103:
                Log.e("amap-download", "download:  EXCEPTION_SDCARD " + downName);
                if (updateCityList.contains(downName)) {
                    isUpdateFailed = true;
                    updateCityList.remove(downName);
                    if (updateCityList.isEmpty()) {
                        btnUpdateOfflineMap.setText(R.string.update_offline_map);
                        btnUpdateOfflineMap.setClickable(true);
                        Toast.makeText(this, "离线地图更新失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }

        // For every status, rows showing downName in the search and recommendation lists are
        // rebound so their items show the new state.
        if (searchResultList != null) {
            for (int i = 0; i < searchResultList.size(); i++) {
                if (downName.equals(searchResultList.get(i).getCity())) {
                    searchResultAdapter.notifyItemChanged(i);
                }
            }
        }

        if (recommendCityList != null) {
            for (int i = 0; i < recommendCityList.size(); i++) {
                if (downName.equals(recommendCityList.get(i).getCity())) {
                    recommendCityAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        Log.d("amap update", name + hasNew);
        // Every answer counts, new or not, so the round closes after one callback per downloaded
        // city. Example with 3 cities answering false, true, false: the third call sees 3 == 3
        // while isHaveUpdate is true, so both are reset and the button stays locked until
        // onDownload empties the list.
        checkUpdateNum++;
        if (hasNew) {
            this.isHaveUpdate = true;
            // The name is added before startDownload, so a status delivered for it finds the name
            // in the list.
            this.updateCityList.add(name);
            this.startDownload(name);
        }
        if (downLoadOffLineMapCityList != null && checkUpdateNum == downLoadOffLineMapCityList.size()) {
            if (isHaveUpdate) {
                Log.d("amap update", "hasUpdate");
                isHaveUpdate = false;
                checkUpdateNum = 0;
            } else {
                Log.d("amap update", "has no Update");
                checkUpdateNum = 0;
                btnUpdateOfflineMap.setText(R.string.update_offline_map);
                btnUpdateOfflineMap.setClickable(true);
                if (this.isShowDialog) {
                    new ConfirmDialog.Builder(this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.offline_map_no_new_version)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Removal results are ignored.
     */
    @Override
    public void onRemove(boolean success, String name, String describe) {
    }

    /**
     * 开始下载
     *
     * @return 是否开始下载成功 true:开始成功、false:开始失败
     */
    private synchronized boolean startDownload(String cityName) {
        // Returns false when the manager throws AMapException, after printing it.
        try {
            amapManager.downloadByCityName(cityName);
            return true;
        } catch (AMapException e) {
            e.printStackTrace();
            return false;
        }
    }
}
