/*
 * Feeds a popup menu of watches. Row 0 is a fixed bind-watch entry, and each later row shows one
 * watch from the watch manager model with its head image, battery icon, name and a selected state
 * for the current watch. The watch list is read from the model on each count and bind rather than
 * stored here. Clicks pass the row's watch, or null for row 0, to the listener given to the
 * constructor.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.PopMenuAdapter;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.io.Serializable;
import java.util.List;

public class TitleAdapter extends PopMenuAdapter<TitleAdapter.ViewHolder> implements Serializable {
    private static final long serialVersionUID = -267692729894282666L;

    public interface OnWatchClickListener
    {
        void onWatchClick(WatchInfo watchInfo);
    }

    private final OnWatchClickListener onWatchClickListener;

    public TitleAdapter(OnWatchClickListener onWatchClickListener) {
        this.onWatchClickListener = onWatchClickListener;
    }

    /**
     * Keeps the pending image request so a later bind can cancel it, and the bound watch that the
     * click listener reports.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        ImageView ivBattery;
        TextView tvName;
        ImageView ivNotification;
        ImageLoader.ImageContainer ivContainer;
        WatchInfo watchInfo;

        public ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            ivBattery = (ImageView) view.findViewById(R.id.iv_item_battery);
            tvName = (TextView) view.findViewById(R.id.tv_item_name);
            ivNotification = (ImageView) view.findViewById(R.id.iv_item_notification);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_device_pop_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A recycled holder may still be loading an image for an earlier row; cancelling it keeps
        // that image from landing on this row.
        if (holder.ivContainer != null) {
            holder.ivContainer.cancelRequest();
            holder.ivContainer = null;
        }

        if (position == 0) {
            // Row 0 has no watch, so a click on it calls the listener with null.
            holder.watchInfo = null;
            holder.ivIcon.setImageResource(R.drawable.add);
            holder.ivBattery.setVisibility(View.INVISIBLE);
            holder.tvName.setText(R.string.bind_watch);
            holder.ivNotification.setVisibility(View.INVISIBLE);

        } else {
            List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
            if (watchInfoList == null) {
                return;
            }
            // Positions are shifted by one for the bind row; with two watches, position 2 reads
            // index 1.
            holder.watchInfo = watchInfoList.get(position - 1);
            if (holder.watchInfo == null) {
                return;
            }

            // An empty URL falls back to the first system head image; headimage_default is passed
            // for both drawable arguments.
            if (!TextUtils.isEmpty(holder.watchInfo.getHeadImageUrl())) {
                holder.ivContainer = Netroid.displayImage(holder.watchInfo.getHeadImageUrl(),
                        holder.ivIcon, R.drawable.headimage_default, R.drawable.headimage_default);
            } else {
                holder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0],
                        holder.ivIcon, R.drawable.headimage_default, R.drawable.headimage_default);
            }

            // The battery level is used directly as an index into MainActivity.ARRAY_ELECTRICITY;
            // a negative value, or one at or past the array length, leaves the battery view as it
            // was.
            int electricity = holder.watchInfo.getElectricity();
            if (electricity >= 0 && electricity < MainActivity.ARRAY_ELECTRICITY.length) {
                    holder.ivBattery.setImageResource(MainActivity.ARRAY_ELECTRICITY[electricity]);
                    holder.ivBattery.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(holder.watchInfo.getName())) {
                holder.tvName.setText("");
            } else {
                holder.tvName.setText(holder.watchInfo.getName());
            }

            // Only the row whose watch id equals the current watch id is selected; a null current
            // id selects none.
            String selectWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(selectWatchId != null && selectWatchId.equals(holder.watchInfo.getId())) {
                holder.itemView.setSelected(true);
            }
            else {
                holder.itemView.setSelected(false);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWatchClickListener != null) {
                    onWatchClickListener.onWatchClick(holder.watchInfo);
                }
            }
        });
    }

    /**
     * One row for the bind entry plus one per watch, so a null list still gives a count of 1.
     */
    @Override
    public int getItemCount() {
        List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        return 1 + (watchInfoList == null ? 0 : watchInfoList.size());
    }
}
