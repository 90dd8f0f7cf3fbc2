/*
 * RecyclerView adapter for the chat group list. It inflates the given row layout for each holder
 * and fills each row from a GroupInfo. On every bind it also fetches the group's unread count from
 * AppManager's database. Row clicks go, with the adapter position, to an optional
 * RecyclerViewOnItemClickListener.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.List;

/**
 * Binds chat groups to rows showing the group name and, when the group has unread messages, their
 * count; a null list means zero items.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    private Context context;
    private List<GroupInfo> list;
    private int resourceId;
    /**
     * Read when a click happens, so a listener set after rows exist still receives clicks.
     */
    private RecyclerViewOnItemClickListener onItemClickListener;

    public GroupAdapter(Context context, List<GroupInfo> list, int resourceId) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // the layout root's LayoutParams apply.
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupInfo item = list.get(position);
        holder.tvName.setText(item.getName());

        // The count is kept per group in the database and cleared when the chat is opened.
        int unreadCount = AppManager.getInstance().getDataBase().getUnreadCount(item.getId());
        // Both branches set visibility, because a recycled holder may still show another group's
        // count.
        if (unreadCount > 0) {
            holder.tvUnreadCount.setText(String.valueOf(unreadCount));
            holder.tvUnreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvUnreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is then never called.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvUnreadCount;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_group_name);
            tvUnreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read at click time, so it reflects inserts and removals
                        // since binding. It can be RecyclerView.NO_POSITION (-1) while layout is
                        // changing.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the reference; rows change on screen after the caller notifies the adapter.
     */
    public void setDataSet(List<GroupInfo> list) {
        this.list = list;
    }
}
