/*
 * Renders a list of SettingItem rows in a RecyclerView, where each item's getViewType picks one of
 * four layouts: header, round-image row, button, or plain row. onCreateViewHolder inflates the
 * holder for a type, and onBindViewHolder tells the holder kinds apart with instanceof. It then
 * copies the item's title, content, icon, red dot and click listener into the views. Each text
 * field is set to an empty string when the item has none, so a reused view does not keep the
 * previous row's text.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; a null list counts as empty in getItemCount.
     */
    private List<SettingItem> list;

    public SettingAdapter(List<SettingItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Types 0, 1 and 3 have their own layouts; any other value, such as 2, falls through to
        // the plain setting_item row.
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.setting_header, parent, false));
                break;
            case 1:
                holder = new RoundImageItemViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.setting_round_image_item, parent, false));
                break;
            case 3:
                holder = new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.setting_button, parent, false));
                break;
            default:
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .setting_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItem item = list.get(position);
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }
            // Header rows are given no click handler.
            viewHolder.itemView.setOnClickListener(null);
        } else if (holder instanceof RoundImageItemViewHolder) {
            RoundImageItemViewHolder viewHolder = (RoundImageItemViewHolder) holder;

            // If an image request is held in ivContainer, it is cancelled and cleared before the
            // holder shows a new row.
            if (viewHolder.ivContainer != null) {
                viewHolder.ivContainer.cancelRequest();
                viewHolder.ivContainer = null;
            }

            if (viewHolder.ivIcon != null) {
                // An item with no icon URL shows the first system head image, so the image view
                // never keeps the previous row's picture.
                if (!TextUtils.isEmpty(item.getIconUrl())) {
                    Netroid.displayImage(item.getIconUrl(), viewHolder.ivIcon);
                } else {
                    Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], viewHolder.ivIcon);
                }
            }

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }

            if (viewHolder.tvContent != null) {
                if (!TextUtils.isEmpty(item.getContent())) {
                    viewHolder.tvContent.setText(list.get(position).getContent());
                } else {
                    viewHolder.tvContent.setText("");
                }
            }

            // The whole row takes the click; a null listener from the item leaves it without one.
            viewHolder.itemView.setOnClickListener(item.getListener());
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // An icon resource of 0 means none, so the image view is left as it was.
            if (viewHolder.ivIcon != null && item.getIconResId() != 0) {
                viewHolder.ivIcon.setImageResource(item.getIconResId());
            }

            if (viewHolder.tvTitle != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.tvTitle.setText(list.get(position).getTitle());
                } else {
                    viewHolder.tvTitle.setText("");
                }
            }

            if (viewHolder.tvContent != null) {
                if (!TextUtils.isEmpty(item.getContent())) {
                    viewHolder.tvContent.setText(list.get(position).getContent());
                } else {
                    viewHolder.tvContent.setText("");
                }
            }

            // INVISIBLE rather than GONE keeps the dot's space, so the row does not shift when the
            // dot appears.
            if (item.isRedDotVisible()) {
                viewHolder.ivRedDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
            }

            viewHolder.itemView.setOnClickListener(item.getListener());
        } else if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            if (viewHolder.btnOperate != null) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.btnOperate.setText(list.get(position).getTitle());
                } else {
                    viewHolder.btnOperate.setText("");
                }
                // Only the button, not the whole row, receives the item's listener.
                viewHolder.btnOperate.setOnClickListener(item.getListener());
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item and has to match a case in onCreateViewHolder, or
        // the row is drawn as a plain item.
        return list.get(position).getViewType();
    }

    /**
     * Button row: the item's title becomes the button text and its listener goes on the button.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        Button btnOperate;

        public ButtonViewHolder(View view) {
            super(view);
            this.btnOperate = (Button) view.findViewById(R.id.btn_item_operate);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivRedDot;

        public ItemViewHolder(View view) {
            super(view);
            this.ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            this.tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            this.tvContent = (TextView) view.findViewById(R.id.tv_item_content);
            this.ivRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);
        }
    }

    /**
     * Round-image row: it uses the same ids as the plain row but has no red dot, and it adds an
     * image request handle that onBindViewHolder cancels before rebinding.
     */
    class RoundImageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvContent;
        ImageLoader.ImageContainer ivContainer;

        public RoundImageItemViewHolder(View view) {
            super(view);
            this.ivIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            this.tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            this.tvContent = (TextView) view.findViewById(R.id.tv_item_content);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            this.tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
        }
    }
}
