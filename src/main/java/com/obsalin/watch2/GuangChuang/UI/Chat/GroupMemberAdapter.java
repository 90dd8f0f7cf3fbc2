/*
 * Shows a group's members as RecyclerView rows, each with a head image, an app-or-watch type icon
 * and a nickname. The adapter keeps its own copy of the member list. setDataSet rebuilds that copy
 * and, when the current user created the group, appends rows typed ADD_MEMBER or DELETE_MEMBER,
 * which bind as action tiles instead of people. The click listener must be set before any holder
 * is created, because each ViewHolder wires its click handler in its constructor and reports
 * getAdapterPosition to it.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Context;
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
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {
    /**
     * Type values that mark the appended add and delete action rows rather than real members;
     * onBindViewHolder and the activity's click handler branch on them.
     */
    public static final int ADD_MEMBER = -1;
    public static final int DELETE_MEMBER = -2;
    private Context context;
    private List<GroupMemberInfo> list;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private GroupInfo groupInfo;
    /**
     * Row last passed to setSelectedPosition; -1 before any call.
     */
    private int selectedPosition = -1;

    public GroupMemberAdapter(Context context, List<GroupMemberInfo> list, GroupInfo groupInfo) {
        this.context = context;
        // Copied so that appending action rows later does not change the caller's list. No action
        // rows are added here; they appear only after setDataSet.
        this.list = new ArrayList<>(list);
        this.groupInfo = groupInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupMemberInfo groupMemberInfo = list.get(position);

        if(groupMemberInfo.getType() == ADD_MEMBER) {
            holder.rivHeadImage.setImageResource(R.drawable.add_big);
            holder.ivType.setVisibility(View.GONE);
            holder.tvMemberName.setText(context.getString(R.string.add));
            holder.tvMemberName.setTextColor(context.getResources().getColor(R.color.blue_6699ff));
        }
        else if(groupMemberInfo.getType() == DELETE_MEMBER) {
            holder.rivHeadImage.setImageResource(R.drawable.delete);
            holder.ivType.setVisibility(View.GONE);
            holder.tvMemberName.setText(context.getString(R.string.delete));
            holder.tvMemberName.setTextColor(context.getResources().getColor(R.color.red_e20101));
        }
        else
        {
            // Cancel the image request left on a recycled holder so that a late response from its
            // previous row cannot overwrite this row's head image.
            if(holder.ivContainer != null)
            {
                holder.ivContainer.cancelRequest();
                holder.ivContainer = null;
            }
            if (!TextUtils.isEmpty(groupMemberInfo.getHeadImageUrl())) {
                holder.ivContainer = Netroid.displayImage(groupMemberInfo.getHeadImageUrl(), holder.rivHeadImage);
            } else {
                // Members without a head image URL fall back to the first system head image.
                holder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], holder.rivHeadImage);
            }
            holder.ivType.setVisibility(View.VISIBLE);
            // 0:app用户；1:手表
            if (groupMemberInfo.getType() == 0) {
                holder.ivType.setImageResource(R.drawable.group_member_type_app);
            } else {
                holder.ivType.setImageResource(R.drawable.group_member_type_watch);
            }

            // With an empty nickname the text is cleared, so a recycled holder shows no name from
            // its previous row.
            if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                holder.tvMemberName.setText(groupMemberInfo.getNickName());
                holder.tvMemberName.setTextColor(context.getResources().getColor(R.color.grey_7d7d7d));
            } else {
                holder.tvMemberName.setText("");
                holder.tvMemberName.setTextColor(context.getResources().getColor(R.color.grey_7d7d7d));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns null when the list is empty. On a non-empty list an out-of-range position throws
     * from ArrayList.get, so callers should pass a position from the current data set.
     */
    public GroupMemberInfo getItem(int adapterPosition) {
        if (list != null && !list.isEmpty()) {
            return list.get(adapterPosition);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivHeadImage;
        ImageView ivType;
        TextView tvMemberName;
        ImageLoader.ImageContainer ivContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            rivHeadImage = (RoundImageView) itemView.findViewById(R.id.riv_headimage);
            ivType = (ImageView) itemView.findViewById(R.id.iv_member_type);
            tvMemberName = (TextView) itemView.findViewById(R.id.tv_member_name);

            // Only a listener that is already set when this holder is built gets wired; setting
            // one later leaves existing holders without click handling.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }

        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Notifies both the previous and the new row so that both rebind.
     */
    public void setSelectedPosition(int position) {

        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Replaces the rows with a copy of list plus any action rows. The caller must call
     * notifyDataSetChanged afterwards, as GroupSetActivity does. Creator and group type come from
     * the GroupInfo given to the constructor, not from the new list.
     */
    public void setDataSet(List<GroupMemberInfo> list) {
        this.list = new ArrayList<>(list);

        // Only the group creator gets the "add" / "delete" entries
        if (groupInfo.getCreator().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
            // size counts real members only, because it is taken before any action row is
            // appended. Example: a type 0 group with 3 members gets add (always) and delete (3 >
            // 1), giving 5 rows; with 1 member it gets only add, giving 2 rows.
            int size = this.list.size();
            switch (groupInfo.getType()) {
                // Type -1: add is always offered, and delete only when there are more than 2
                // members.
                case -1: {
                    GroupMemberInfo groupMemberInfoAdd = new GroupMemberInfo();
                    groupMemberInfoAdd.setType(ADD_MEMBER);
                    this.list.add(groupMemberInfoAdd);
                    if(size > 2) {
                        GroupMemberInfo groupMemberInfoDelete = new GroupMemberInfo();
                        groupMemberInfoDelete.setType(DELETE_MEMBER);
                        this.list.add(groupMemberInfoDelete);
                    }
                    break;
                }
                // Type 1: no add row, and delete once there is at least one member. Any other type
                // gets no action rows.
                case 1:
                    if(size > 0)
                    {
                        GroupMemberInfo groupMemberInfoDelete = new GroupMemberInfo();
                        groupMemberInfoDelete.setType(DELETE_MEMBER);
                        this.list.add(groupMemberInfoDelete);
                    }
                    break;
                case 0: {
                    GroupMemberInfo groupMemberInfoAdd = new GroupMemberInfo();
                    groupMemberInfoAdd.setType(ADD_MEMBER);
                    this.list.add(groupMemberInfoAdd);

                    if(size > 1) {
                        GroupMemberInfo groupMemberInfoDelete = new GroupMemberInfo();
                        groupMemberInfoDelete.setType(DELETE_MEMBER);
                        this.list.add(groupMemberInfoDelete);
                    }
                    break;
                }
            }
        }
    }
}
