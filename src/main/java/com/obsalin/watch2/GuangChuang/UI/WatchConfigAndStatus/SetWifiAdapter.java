/*
 * Shows scanned Wi-Fi networks as a list of their names and reports a tapped entry to a listener.
 * It keeps the caller's list by reference, and setDataSet only swaps that reference, so the caller
 * must call notifyDataSetChanged afterwards, as SetWifiActivity does.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.GuangChuang.R;

import java.util.List;

public class SetWifiAdapter extends RecyclerView.Adapter<SetWifiAdapter.ViewHolder> {
    private List<WifiInfo> list;
    private SetWifiActivity.OnWifiInfoClickListener listener;

    public SetWifiAdapter(List<WifiInfo> list, SetWifiActivity.OnWifiInfoClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void setOnWifiInfoClickListener(SetWifiActivity.OnWifiInfoClickListener l) {
        this.listener = l;
    }

    public void setDataSet(List<WifiInfo> list) {
        this.list = list;
    }

    public WifiInfo getItem(int position) {
        // Returns null for a null or empty list; otherwise a position outside the list throws, as
        // List.get does.
        return (list == null || list.isEmpty()) ? null : list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound entry, so the click listener reports the row's current item
        // even after recycling rebinds it.
        holder.wifiInfo = list.get(position);

        holder.tvContent.setText(holder.wifiInfo.getSsid());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWifiInfoClick(holder.wifiInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return list == null ? 0 : list.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvContent;
        protected WifiInfo wifiInfo;

        public ViewHolder(View view) {
            super(view);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
        }
    }
}
