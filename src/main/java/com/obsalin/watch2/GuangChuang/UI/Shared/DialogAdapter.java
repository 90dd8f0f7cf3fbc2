/*
 * Supplies an icon grid: each RecyclerViewItem becomes one confirm_dialog_item view whose image is
 * set from the item's icon resource id. An optional item-click listener is wired into each view
 * holder when the holder is created.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.DialogViewHolder> {

    private Context context;
    private List<RecyclerViewItem> list;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public DialogAdapter(Context context, List<RecyclerViewItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DialogViewHolder(LayoutInflater.from(context).inflate(R.layout.confirm_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        RecyclerViewItem item = list.get(position);
        holder.ivIcon.setImageResource(item.getIconResId());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * Holders read this field only when they are constructed, so a listener set after views exist
     * reaches only holders made later. Set it before attaching the adapter.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    class DialogViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;

        public DialogViewHolder(View view) {
            super(view);

            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the holder's position at click time rather than
                        // the position it was bound at, and it can be RecyclerView.NO_POSITION
                        // while the adapter is mid-update.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
        }
    }
}
