/*
 * RecyclerView adapter that shows bound users as rows with a head image, a name-and-phone line and
 * a relation line. A tapped row reports its WatchBindInfo through OnWatchBindInfoClickListener.
 * Each ViewHolder keeps the item bound to it and the image request it started. Binding cancels
 * that earlier request before it loads a new image, so a recycled row does not get a stale
 * picture.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.List;

public class WatchUnbindUserListAdapter extends RecyclerView.Adapter<WatchUnbindUserListAdapter.ViewHolder> {
    /**
     * Backing list, used as given; the adapter never changes it. A null list is allowed and counts
     * as zero items.
     */
    private List<WatchBindInfo> list;
    /**
     * Layout resource inflated for every row. It must contain the head-image, name/phone and
     * relation view ids that ViewHolder looks up.
     */
    private int resourceId;
    private Context context;
    /**
     * Optional row-tap callback. When it is null, taps are ignored.
     */
    private OnWatchBindInfoClickListener listener;

    public WatchUnbindUserListAdapter(Context context, List<WatchBindInfo> list, int resourceId, OnWatchBindInfoClickListener listener) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder so the click listener below reads whichever item the
        // holder shows at tap time.
        holder.watchBindInfo = list.get(position);
        if(holder.ivContainer!=null) {
            // A recycled holder may still have an image load running for its earlier item. That
            // load is cancelled so it cannot draw into this row.
            holder.ivContainer.cancelRequest();
            holder.ivContainer = null;
        }
        if(!TextUtils.isEmpty(holder.watchBindInfo.getHeadImageUrl())) {
            holder.ivContainer = Netroid.displayImage(holder.watchBindInfo.getHeadImageUrl(), holder.rivHeadImage);
        } else {
            // With no URL the image is cleared, so a recycled row does not keep the earlier user's
            // picture.
            holder.rivHeadImage.setImageDrawable(null);
        }
        // The name and phone are written as one space-separated line, and only when both are
        // non-empty.
        if(!TextUtils.isEmpty(holder.watchBindInfo.getName()) && !TextUtils.isEmpty(holder.watchBindInfo.getPhone())) {
            holder.tvNamePhone.setText(holder.watchBindInfo.getName() + " " + holder.watchBindInfo.getPhone());
        }
        if(!TextUtils.isEmpty(holder.watchBindInfo.getRelation())){
            // The relation text is filled into the format string's placeholder. For example, a
            // relation of "Dad" fills the placeholder in relation_with_watch_unbind.
            String relation = String.format(context.getString(R.string.relation_with_watch_unbind), holder.watchBindInfo.getRelation());
            holder.tvRelation.setText(relation);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onWatchBindInfoClick(holder.watchBindInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Handle for this row's current image request, or null. It is set and cancelled only in
         * onBindViewHolder.
         */
        public ImageLoader.ImageContainer ivContainer;
        public final RoundImageView rivHeadImage;
        public final TextView tvNamePhone;
        public final TextView tvRelation;
        /**
         * Item currently bound to this row. It is replaced on every bind and read when the row is
         * tapped.
         */
        public WatchBindInfo watchBindInfo;
        public ViewHolder(View view) {
            super(view);
            rivHeadImage = (RoundImageView)view.findViewById(R.id.riv_headimage);
            tvNamePhone = (TextView)view.findViewById(R.id.tv_name_phone);
            tvRelation = (TextView)view.findViewById(R.id.tv_relation_with_watch);
        }
    }

    /**
     * Returns null when the list is null or empty. Otherwise it reads the list at the given
     * position without checking the range.
     */
    public WatchBindInfo getItem(int adapterPosition) {
        return list != null && !list.isEmpty() ? list.get(adapterPosition) : null;
    }

    public interface OnWatchBindInfoClickListener{
        void onWatchBindInfoClick(WatchBindInfo watchBindInfo);
    }
}
