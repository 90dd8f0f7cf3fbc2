/*
 * Binds one city row of the offline map list to that city's download state, and turns a tap on the
 * row's button into a pause or a download request to the shared offline map manager. The
 * constructor registers the button listener once. setOffLineCity must run before any tap, because
 * onClick reads the city it stores. Each rebind replaces the stored city, so a tap acts on the
 * state the row last showed.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.obsalin.watch2.GuangChuang.R;

/**
 * 离线地图城市条目：显示城市名、大小、下载状态，按钮开始/暂停/继续下载
 */
public class OffLineMapCityItem implements View.OnClickListener {

    private Context context;
    private OfflineMapManager offlineMapManager;
    private OffLineMapAdapter.ViewHolder holder;
    private OfflineMapCity offlineMapCity;

    /**
     * The holder is kept for this item's life, and binding another city into it reuses the same
     * listener.
     */
    public OffLineMapCityItem(Context context, OfflineMapManager offlineMapManager, OffLineMapAdapter.ViewHolder holder) {
        this.context = context;
        this.offlineMapManager = offlineMapManager;
        this.holder = holder;
        holder.btnDownload.setOnClickListener(this);
    }

    /**
     * Fills the row from the city's state as the manager last reported it; OffLineMapActivity
     * rebinds the row on each download callback.
     */
    public void setOffLineCity(OfflineMapCity offlineMapCity) {
        this.offlineMapCity = offlineMapCity;
        holder.tvCityName.setText(offlineMapCity.getCity());
        // 大小以MB显示，例如 10485760 字节显示为 10.0 MB
        holder.tvCitySize.setText(String.format(context.getString(R.string.h7_offline_map_city_size),
                offlineMapCity.getSize() / 1024f / 1024f));
        // The state picks one of three layouts: downloaded, in progress or paused, and everything
        // else.
        int state = offlineMapCity.getState();
        if (state == OfflineMapStatus.SUCCESS) {   // 已下载
            holder.btnDownload.setVisibility(View.GONE);
            holder.sbDownloadProgress.setVisibility(View.GONE);
            holder.tvDownloading.setVisibility(View.VISIBLE);
            holder.tvDownloading.setText(R.string.h7_offline_map_downloaded);
        } else if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.UNZIP
                || state == OfflineMapStatus.WAITING || state == OfflineMapStatus.PAUSE) {   // 下载中/已暂停
            holder.btnDownload.setVisibility(View.VISIBLE);
            // A paused row offers continue; the other in-progress states offer pause.
            holder.btnDownload.setText(state == OfflineMapStatus.PAUSE
                    ? R.string.h7_offline_map_continue : R.string.h7_offline_map_pause);
            holder.sbDownloadProgress.setVisibility(View.VISIBLE);
            // The same completion value feeds both the bar and the text, so a value of 42 sets the
            // bar to 42 and shows "42%".
            holder.sbDownloadProgress.setProgress(offlineMapCity.getcompleteCode());
            holder.tvDownloading.setVisibility(View.VISIBLE);
            holder.tvDownloading.setText(offlineMapCity.getcompleteCode() + "%");
        } else {   // 未下载、出错或有新版本
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.btnDownload.setText(R.string.h7_offline_map_download);
            holder.sbDownloadProgress.setVisibility(View.GONE);
            holder.tvDownloading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the state stored at the last bind, not a fresh one from the manager.
        int state = offlineMapCity.getState();
        // PAUSE is not in this set, so a tap on a paused row goes to downloadByCityName and
        // resumes it. A not-downloaded or failed row goes there too.
        if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.UNZIP || state == OfflineMapStatus.WAITING) {
            // The manager pauses all of its downloads; a paused city is continued one at a time.
            offlineMapManager.pause();
        } else {
            // A failure is only printed; this method does not change the row.
            try {
                offlineMapManager.downloadByCityName(offlineMapCity.getCity());
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }
    }
}
