/*
 * Feeds a RecyclerView with voice chat messages, using the right-hand layout when the sender id
 * equals the current user's id and the left-hand one otherwise. Binding fills in time, sender
 * name, avatar, duration text and an unread marker, and widens the message bubble in proportion to
 * the duration. Click listeners are attached when a ViewHolder is created, so they must be set on
 * the adapter before its rows are built. The list is shared with the caller, and setDataSet only
 * swaps the reference.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnLayoutClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; changes the caller makes appear on the next bind after a notify call.
     */
    private List<ChatMsgInfo> list;
    private int leftItemResourceId;
    private int rightItemResourceId;

    /**
     * Updated by setSelectedPosition; -1 means nothing selected.
     */
    private int selectedPosition = -1;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnLayoutClickListener onLayoutClickListener;

    public ChatMsgAdapter(Context context, List<ChatMsgInfo> list, int leftItemResourceId, int rightItemResourceId) {
        this.context = context;
        this.list = list;
        this.leftItemResourceId = leftItemResourceId;
        this.rightItemResourceId = rightItemResourceId;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // View types come from getItemViewType: 0 for the current user's messages, 1 for all
        // others.
        switch (viewType) {
            case 0://自己
                holder = new ViewHolder(LayoutInflater.from(context).inflate(rightItemResourceId, parent, false));
                break;
            default://别人
                holder = new ViewHolder(LayoutInflater.from(context).inflate(leftItemResourceId, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatMsgInfo chatMsgInfo = list.get(position);

        // A recycled holder may still be loading the avatar for its previous message; canceling
        // that request keeps a late response from drawing the wrong image here.
        if (holder.ivContainer != null) {
            holder.ivContainer.cancelRequest();
            holder.ivContainer = null;
        }

        if (!TextUtils.isEmpty(chatMsgInfo.getTime())) {
            holder.tvTime.setText(chatMsgInfo.getTime());
        }

        if (!TextUtils.isEmpty(chatMsgInfo.getSenderName())) {
            holder.tvName.setText(chatMsgInfo.getSenderName());
        }

        // The container is kept so the next bind of this holder can cancel it. An empty URL falls
        // back to the first system avatar.
        if (!TextUtils.isEmpty(chatMsgInfo.getSenderHeadImageUrl())) {
            holder.ivContainer = Netroid.displayImage(chatMsgInfo.getSenderHeadImageUrl(), holder.rivHeadImage);
        } else {//默认头像
            holder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], holder.rivHeadImage);
        }

        // Shown as the duration number followed by the localized seconds suffix.
        holder.tvDuration.setText(String.valueOf(chatMsgInfo.getDuration()) + context.getString(R.string.chat_msg_second));

        // State 0 shows the unread dot; any other value hides it.
        if (chatMsgInfo.getState() == 0) {
            holder.ivUnread.setVisibility(View.VISIBLE);
        } else {
            holder.ivUnread.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = holder.flChatMsg.getLayoutParams();
        // Width grows linearly: size_58 plus size_8 per unit of duration, both in pixels from
        // getDimension and truncated to int; a duration of 5 gives size_58 plus five times size_8.
        layoutParams.width = (int) (context.getResources().getDimension(R.dimen.size_58) + chatMsgInfo.getDuration() * context.getResources().getDimension(R.dimen.size_8));
        holder.flChatMsg.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null sender id and a loaded current user; equals compares the ids by value.
        return list.get(position).getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()) ? 0 : 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvName;
        RoundImageView rivHeadImage;
        TextView tvDuration;
        FrameLayout flChatMsg;
        ImageView ivUnread;

        ImageLoader.ImageContainer ivContainer;

        public ViewHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_msg_time);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_headimage);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            flChatMsg = (FrameLayout) view.findViewById(R.id.fl_chat_msg);
            ivUnread = (ImageView) view.findViewById(R.id.iv_unread);


            // Listeners are read once here, so one set after this holder exists never reaches it.
            if (onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so it reflects inserts and
                        // removals made after binding.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            if (onLayoutClickListener != null) {
                flChatMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLayoutClickListener.onLayoutClick(v, getAdapterPosition());
                    }
                });
            }

        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLayoutClickListener(RecyclerViewOnLayoutClickListener onLayoutClickListener) {
        this.onLayoutClickListener = onLayoutClickListener;
    }

    /**
     * Rebinds both the old and the new row so each can redraw; on the first call the old value is
     * -1.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);

    }

    public void animStart() {

    }

    //设置数据的更换
    public void setDataSet(List<ChatMsgInfo> list) {
        // Only replaces the reference; the caller must notify the adapter before the RecyclerView
        // shows the new data.
        this.list = list;
    }
}
