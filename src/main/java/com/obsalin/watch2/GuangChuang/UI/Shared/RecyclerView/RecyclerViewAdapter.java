/*
 * Lists RecyclerViewItem entries in two row layouts: header rows, which show only a title, and
 * normal rows, which show an icon, title, content and an optional end image. getItemViewType picks
 * 0 or 1 from isHeader, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills whichever views that layout contains. Click and long-click callbacks are attached when
 * each normal-row holder is built. Both row kinds read one shared selectedPosition, and
 * setSelectedPosition rebinds the old and new rows so that only one row shows as selected.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so the caller must send the matching notify calls
     * after changing it.
     */
    private List<RecyclerViewItem> list;
    private Context context;
    private int headerResourceId;
    private int itemResourceId;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnItemLongClickListener onItemLongClickListener;
    /**
     * -1 means no row is selected, because adapter positions start at 0.
     */
    private int selectedPosition = -1;

    public RecyclerViewAdapter(Context context, List<RecyclerViewItem> list, int headerResourceId, int itemResourceId) {
        this.context = context;
        this.list = list;
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(LayoutInflater.from(context).inflate(headerResourceId, parent, false));
                break;
            default:
                holder = new ItemViewHolder(LayoutInflater.from(context).inflate(itemResourceId, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewItem item = list.get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // findViewById returns null when a layout lacks the id, so each view is written only
            // if the supplied layout contains it.
            if (headerViewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    headerViewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    headerViewHolder.tvTitle.setText("");
                }
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // A recycled holder may still have an image load running for its previous item;
            // cancelling it keeps a late result from landing in this row.
            if (itemViewHolder.ivContainer != null) {
                itemViewHolder.ivContainer.cancelRequest();
                itemViewHolder.ivContainer = null;
            }
            if (((ItemViewHolder) holder).ivIcon != null) {
                // A non-empty URL takes precedence; with an empty URL, a resource id of 0 means
                // there is no icon to set.
                if (TextUtils.isEmpty(item.getIconUrl())) {
                    if (item.getIconResId() != 0) {
                        itemViewHolder.ivIcon.setImageResource(item.getIconResId());
                    }
                } else {
                    // The container is kept so the next bind of this holder can cancel this load.
                    itemViewHolder.ivContainer = Netroid.displayImage(item.getIconUrl(), itemViewHolder.ivIcon);
                }
            }
            if (itemViewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    itemViewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    itemViewHolder.tvTitle.setText("");
                }
            }
            if (itemViewHolder.tvContent != null) {
                if (!TextUtils.isEmpty(item.getContent())) {
                    itemViewHolder.tvContent.setText(list.get(position).getContent());
                } else {
                    itemViewHolder.tvContent.setText("");
                }
            }
            if (itemViewHolder.ivEndImage != null) {
                if (item.isEndImageExists()) {
                    itemViewHolder.ivEndImage.setVisibility(View.VISIBLE);

                } else {
                    // GONE, unlike INVISIBLE, also frees the space the image would take.
                    itemViewHolder.ivEndImage.setVisibility(View.GONE);
                }
            }
        }

        // Every bind rewrites the selected flag, so a recycled view never keeps the highlight of
        // the row it showed before.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the methods that index the list are never reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header value 0 must stay equal to the case in onCreateViewHolder; changing one
        // without the other inflates the wrong layout.
        final int normal = 1;
        final int header = 0;
        return list.get(position).isHeader() ? header : normal;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageLoader.ImageContainer ivContainer;
        ImageView ivEndImage;

        /**
         * The listener fields are read only here, so the setters must be called before the
         * RecyclerView creates its holders; a holder built earlier gets no click handler.
         */
        public ItemViewHolder(View view) {
            super(view);
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row
                        // was removed and the layout has not updated yet, so the listener may
                        // receive -1.
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
            if (onItemLongClickListener != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's result becomes onLongClick's result; true consumes the
                        // long press and prevents the normal click.
                        return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                });
            }
            ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Example: if row 2 is selected and this is called with 5, rows 2 and 5 are both rebound, so
     * row 2 clears its highlight and row 5 sets it.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }
}
