/*
 * Binds WatchInfoItem objects to watch_info_item rows: icon, title, content, end arrow, and the
 * item's own click listener. The list is kept by reference and may be null, which counts as empty.
 * setDataSet only swaps the reference.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;

import java.util.List;

/**
 * 手表信息列表的adapter，每行的点击事件由WatchInfoItem提供
 */
public class WatchInfoAdapter extends RecyclerView.Adapter<WatchInfoAdapter.ViewHolder> {

    private List<WatchInfoItem> list;

    public WatchInfoAdapter(List<WatchInfoItem> list) {
        this.list = list;
    }

    /**
     * Only swaps the list; the caller notifies the change.
     */
    public void setDataSet(List<WatchInfoItem> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params are resolved.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchInfoItem item = list.get(position);
        // A zero id means no icon was given, and the ImageView is then not updated.
        if (item.getIconResId() != 0) {
            holder.ivIcon.setImageResource(item.getIconResId());
        }
        // A null or empty title or content is shown as an empty string.
        holder.tvTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
        holder.tvContent.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without an arrow
        // line up.
        holder.ivEndImage.setVisibility(item.isEndImageExists() ? View.VISIBLE : View.INVISIBLE);
        // Set on every bind, so a recycled row never keeps another row's action.
        holder.itemView.setOnClickListener(item.getListener());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, for example before setDataSet is called.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivEndImage;

        public ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);
        }
    }
}
