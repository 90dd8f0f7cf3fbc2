/*
 * Binds a list of quick-switch items to rows that show an icon, a title and an on/off switch
 * image, and attaches each item's two click listeners to the row and to the switch. The adapter
 * keeps a reference to the caller's list instead of a copy, so changes the caller makes to that
 * list show up after the caller notifies the adapter.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;

import java.util.List;

public class WatchQuickSwitchAdapter extends RecyclerView.Adapter<WatchQuickSwitchAdapter.ViewHolder> {
    private List<WatchQuickSwitchItem> list;

    public WatchQuickSwitchAdapter(List<WatchQuickSwitchItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_config_quick_switch_item,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchQuickSwitchItem item = list.get(position);
        // A resource id of 0 is skipped. In that case a recycled row keeps whatever icon or title
        // it showed before.
        if (item.getIconResId() != 0) {
            holder.ivIcon.setImageResource(item.getIconResId());
        }
        if (item.getTitleResId() != 0) {
            holder.tvTitle.setText(item.getTitleResId());
        }
        // Only status 0 shows the off image; any other value shows the on image.
        if (item.getItemStatus() == 0) {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        } else {
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        // Both listeners are set again on every bind so that a recycled row never keeps the
        // previous item's handlers.
        holder.itemView.setOnClickListener(item.getListener());
        holder.ivSwitch.setOnClickListener(item.getSwitchListener());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public WatchQuickSwitchItem getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, an out-of-range position is
        // passed straight to list.get.
        return list != null && !list.isEmpty()
                ? list.get(position) : null;
    }

    /**
     * Only the reference is swapped here; the caller must call a notify method before the rows
     * change.
     */
    public void setDataSet(List<WatchQuickSwitchItem> newDataSet) {
        list = newDataSet;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        ImageView ivSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            ivSwitch = (ImageView) itemView.findViewById(R.id.iv_item_switch);
        }
    }
}
