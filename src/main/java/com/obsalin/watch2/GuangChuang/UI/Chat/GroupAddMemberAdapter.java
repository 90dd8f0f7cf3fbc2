/*
 * Adapter for the candidate list that lets the user select several members by tapping rows.
 * Selection is kept by position in two parallel structures: a true/false flag per row, and the
 * list of selected positions in tap order. A tap updates both, and getSelectList turns the sorted
 * positions into members. setDataSet swaps the list and clears both, so positions never outlive
 * the list they index.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手表联系人列表
 */
public class GroupAddMemberAdapter extends RecyclerView.Adapter<GroupAddMemberAdapter.ViewHolder> {

    private Context context;
    private List<GroupMemberInfo> list;
    /**
     * Selected row positions in tap order; a list passed to the constructor is kept as given, not
     * copied.
     */
    private List<Integer> selectList;
    /**
     * Entry i is true exactly when i appears in selectList.
     */
    private List<Boolean> isCheckList;

    /**
     * The list must be non-null because it is iterated, and each preset position must be below its
     * size or set throws.
     */
    public GroupAddMemberAdapter(Context context, List<GroupMemberInfo> list, List<Integer> selectList) {
        this.context = context;
        this.list = list;
        if (selectList == null) {
            this.selectList = new ArrayList<>();
        } else {
            this.selectList = selectList;
        }
        this.isCheckList = new ArrayList<>();
        // The flags are sized to the list given at construction. setDataSet rebuilds them for the
        // new list.
        for (GroupMemberInfo groupMemberInfo : list) {
            isCheckList.add(false);
        }
        for (int i : this.selectList) {
            isCheckList.set(i, true);
        }
    }

    public List<GroupMemberInfo> getSelectList() {
        // Sorts in place, so getSelectPositionList also returns sorted order afterwards. Example:
        // taps 4, 0, 2 return the members at 0, 2, 4.
        Collections.sort(selectList);
        List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();
        for (int i : selectList) {
            groupMemberInfoList.add(list.get(i));
        }
        return groupMemberInfoList;
    }

    public List<Integer> getSelectPositionList() {
        // Returns the live list that taps keep changing.
        return selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_add_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupMemberInfo groupMemberInfo = list.get(position);
        // A recycled holder may still have an image load pending for its old row; cancelling it
        // stops that image landing on this row.
        if (holder.ivContainer != null) {
            holder.ivContainer.cancelRequest();
            holder.ivContainer = null;
        }
        if (!TextUtils.isEmpty(groupMemberInfo.getHeadImageUrl())) {
            holder.ivContainer = Netroid.displayImage(groupMemberInfo.getHeadImageUrl(), holder.rivHeadImage);
        } else {
            holder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], holder.rivHeadImage);
        }
        // Type 1 gets the watch icon, and any other type gets the app icon.
        if (groupMemberInfo.getType() == 1) {
            holder.ivType.setImageResource(R.drawable.group_member_type_watch);
        } else {
            holder.ivType.setImageResource(R.drawable.group_member_type_app);
        }
        if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            holder.tvName.setText(groupMemberInfo.getNickName());
        } else {
            // Empty values are written explicitly because reused holders still show the previous
            // row's text.
            holder.tvName.setText("");
        }
        if (!TextUtils.isEmpty(groupMemberInfo.getPhone())) {
            holder.tvPhone.setText(groupMemberInfo.getPhone());
        } else {
            holder.tvPhone.setText("");
        }
        holder.cbSelect.setChecked(isCheckList.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setDataSet(List<GroupMemberInfo> groupMemberInfoList) {
        list = groupMemberInfoList;
        selectList = new ArrayList<>();
        // nCopies is immutable, so it is copied into an ArrayList that set can change. The caller
        // must notify the adapter afterwards.
        isCheckList = new ArrayList<>(Collections.nCopies(list.size(), false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageLoader.ImageContainer ivContainer;
        RoundImageView rivHeadImage;
        ImageView ivType;
        TextView tvName;
        TextView tvPhone;
        CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be -1 while layout is pending, hence the range check.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < getItemCount()) {
                        if (isCheckList.get(position)) {
                            isCheckList.set(position, false);
                            // indexOf turns the position into its index in selectList, because
                            // remove with an int removes by index, not by value.
                            selectList.remove(selectList.indexOf(position));
                        } else {
                            isCheckList.set(position, true);
                            selectList.add(position);
                        }
                        // Rebinds the row so the checkbox matches the new flag.
                        notifyItemChanged(position);
                    }
                }
            });
            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_contact_headimage);
            ivType = (ImageView) view.findViewById(R.id.iv_contact_type);
            tvName = (TextView) view.findViewById(R.id.tv_contact_name);
            tvPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_contact_select);
        }
    }
}
