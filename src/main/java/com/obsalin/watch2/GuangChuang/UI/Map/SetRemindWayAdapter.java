/*
 * Shows the remind-way labels with one row checked. The chosen index lives only in this adapter
 * and is compared with each row's position when the row is bound. Row clicks go to a listener,
 * with the row's current adapter position; each holder reads that listener when it is created.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * 电子围栏提醒方式的单选adapter；选中项显示勾选图标，选择由调用者通过setSelectPosition改变
 */
public class SetRemindWayAdapter extends RecyclerView.Adapter<SetRemindWayAdapter.ViewHolder> {
    private Context context;
    private List<String> list;
    /**
     * An index into list. A value outside 0..size-1, such as -1, checks no row.
     */
    private int selectPosition;
    private RecyclerViewOnItemClickListener onItemClickListener;

    public SetRemindWayAdapter(Context context, List<String> list, int defaultPosition) {
        this.context = context;
        this.list = list;
        this.selectPosition = defaultPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Does not notify; the caller redraws the former and the new row.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Read when a holder is created, so it must be set before the list is laid out.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.set_remind_way_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(list.get(position));
        // INVISIBLE rather than GONE keeps the icon's space, so the titles stay aligned whether or
        // not a row is checked.
        holder.ivSelected.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivSelected;

        public ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            ivSelected = (ImageView) view.findViewById(R.id.iv_item_end_image);
            // A holder created while the listener is null never gets a click handler, even if one
            // is set later.
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 (NO_POSITION) while the row is being
                        // removed or the data has just changed, and the listener receives that
                        // value as it is.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }
}
