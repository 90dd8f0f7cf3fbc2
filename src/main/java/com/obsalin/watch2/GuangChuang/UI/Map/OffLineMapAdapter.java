/*
 * Binds a list of offline map cities to rows inflated from offline_map_item. Each bind builds a
 * fresh OffLineMapCityItem from the context, the shared manager and the holder, then hands it the
 * city, so that item drives the row. The list may be null, which shows zero rows. setDataSet
 * replaces the list without notifying, so callers follow it with notifyDataSetChanged.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;

import java.util.List;

public class OffLineMapAdapter extends RecyclerView.Adapter<OffLineMapAdapter.ViewHolder> {

    private Context context;
    /**
     * May be null; the caller's list is held by reference.
     */
    private List<OfflineMapCity> list;
    private RecyclerViewOnButtonClickListener onDownloadClickListener;
    private OfflineMapManager offlineMapManager;

    public OffLineMapAdapter(Context context, List<OfflineMapCity> list, OfflineMapManager offlineMapManager) {
        this.context = context;
        this.list = list;
        this.offlineMapManager = offlineMapManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.offline_map_item, parent, false));
    }

    public void setOnDownloadClickListener(RecyclerViewOnButtonClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves a recycled holder's earlier item and views unchanged.
        OfflineMapCity item = list.get(position);
        if (item != null) {
            // A recycled holder gets a new item here, replacing the one bound for its previous
            // position.
            OffLineMapCityItem offLineMapCityItem = new OffLineMapCityItem(context, offlineMapManager, holder);
            holder.offLineMapCityItem = offLineMapCityItem;
            holder.offLineMapCityItem.setOffLineCity(item);
        }
    }

    /**
     * Caches the row's views; offLineMapCityItem is set only in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public OffLineMapCityItem offLineMapCityItem;
        TextView tvCityName;
        TextView tvCitySize;
        ProgressBar sbDownloadProgress;
        TextView tvDownloading;
        Button btnDownload;

        public ViewHolder(View view) {
            super(view);
            tvCityName = (TextView) view.findViewById(R.id.tv_city_name);
            tvCitySize = (TextView) view.findViewById(R.id.tv_city_size);
            tvDownloading = (TextView) view.findViewById(R.id.tv_downloading);
            btnDownload = (Button) view.findViewById(R.id.btn_download);
            sbDownloadProgress = (ProgressBar) view.findViewById(R.id.sb_download_progress);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns null for a null or empty list; otherwise an out-of-range position throws from
     * List.get.
     */
    public OfflineMapCity getItem(int adapterPosition) {
        return list != null && !list.isEmpty() ? list.get(adapterPosition) : null;
    }

    /**
     * 开始下载
     *
     * @return 是否开始下载成功 true:开始成功、false:开始失败
     */
    private synchronized boolean startDownload(OfflineMapCity offlineMapCity) {
        // Returns false when the manager throws AMapException, after printing it.
        try {
            offlineMapManager.downloadByCityName(offlineMapCity.getCity());
            return true;
        } catch (AMapException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the rows to change.
     */
    public void setDataSet(List<OfflineMapCity> list) {
        this.list = list;
    }
}
