/*
 * Backs a multi-select list of group members. Each row shows a head image, a watch or app type
 * icon, a nickname, a phone number and a checkbox. Selection is kept in two forms: isCheckList
 * holds one flag per row for binding, and selectList holds the checked row indices in tap order.
 * The row click handler keeps the two in step. getSelectList turns the indices into member objects
 * for the owning screen, and setDataSet swaps the backing list.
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

public class GroupDeleteMemberAdapter extends RecyclerView.Adapter<GroupDeleteMemberAdapter.ViewHolder> {
    private Context context;

    private List<GroupMemberInfo> list;
    /**
     * Indices of checked rows. A caller-supplied list is used as given and is then updated by
     * taps. Every index must be below list.size(), since the constructor sets isCheckList at each
     * one.
     */
    private List<Integer> selectList;

    /**
     * One flag per row, so onBindViewHolder can read a row's checked state directly instead of
     * searching selectList.
     */
    private List<Boolean> isCheckList;

    public GroupDeleteMemberAdapter(Context context, List<GroupMemberInfo> list, List<Integer> selectList) {
        this.context = context;

        this.list = list;

        if (selectList == null) {
            this.selectList = new ArrayList<Integer>();
        } else {
            this.selectList = selectList;
        }

        // 保存每个位置的选择状态
        isCheckList = new ArrayList<Boolean>();
        // This loop only counts rows: every row starts unchecked, and then the preselected indices
        // are applied.
        for (GroupMemberInfo groupMemberInfo : list) {
            isCheckList.add(false);
        }
        for (Integer integer : this.selectList) {
            isCheckList.set(integer, true);
        }
    }

    public List<GroupMemberInfo> getSelectList() {
        // Sorts selectList in place, which also changes the order seen through
        // getSelectPositionList. For example, taps on row 3 and then row 1 give [3, 1]; this
        // becomes [1, 3] and yields the members in list order.
        Collections.sort(selectList);

        List<GroupMemberInfo> selectedGroupMemberInfoList = new ArrayList<GroupMemberInfo>();
        for (Integer i : selectList) {
            selectedGroupMemberInfoList.add(list.get(i));
        }

        return selectedGroupMemberInfoList;
    }

    /**
     * Returns the same list the adapter updates, so callers see later taps and any sort done by
     * getSelectList.
     */
    public List<Integer> getSelectPositionList() {
        return selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.group_delete_member_item, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        GroupMemberInfo groupMemberInfo = list.get(position);

        // 设置头像
        if (viewHolder.ivContainer != null) {
            viewHolder.ivContainer.cancelRequest();
            viewHolder.ivContainer = null;
        }
        if (!TextUtils.isEmpty(groupMemberInfo.getHeadImageUrl())) {
            viewHolder.ivContainer = Netroid.displayImage(groupMemberInfo.getHeadImageUrl(), viewHolder.rivHeadImage);
        } else {
            viewHolder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], viewHolder.rivHeadImage);
        }

        // 显示类型
        if (groupMemberInfo.getType() == 1) {
            viewHolder.ivType.setImageResource(R.drawable.group_member_type_watch);
        } else {
            viewHolder.ivType.setImageResource(R.drawable.group_member_type_app);
        }

        // 设置显示名称
        if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
            viewHolder.tvName.setText(groupMemberInfo.getNickName());
        } else {
            // Empty values clear the text explicitly, so a recycled row does not keep the previous
            // member's name or phone.
            viewHolder.tvName.setText("");
        }

        // 设置显示电话
        if (!TextUtils.isEmpty(groupMemberInfo.getPhone())) {
            viewHolder.tvPhone.setText(groupMemberInfo.getPhone());
        } else {
            viewHolder.tvPhone.setText("");
        }

        // 设置是否选择
        viewHolder.cbSelect.setChecked(isCheckList.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the list; isCheckList grows to cover new rows, and selectList keeps its indices.
     */
    public void setDataSet(List<GroupMemberInfo> list) {
        this.list = list;
        // Flags are only appended here. For example, going from 3 to 5 rows adds two false flags,
        // while going from 5 to 3 rows leaves five flags, of which only the first three are read.
        while (isCheckList.size() < list.size()) {
            isCheckList.add(false);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivHeadImage;
        ImageView ivType;
        TextView tvName;
        TextView tvPhone;
        CheckBox cbSelect;

        ImageLoader.ImageContainer ivContainer;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();

                    // -1 (RecyclerView.NO_POSITION) or an index past the end means the holder has
                    // no current row, so the tap is dropped.
                    if (position < 0 || position >= getItemCount()) {
                        // 位置非法
                        return;
                    }

                    // 设置状态改变
                    if (isCheckList.get(position)) {
                        isCheckList.set(position, false);
                        // indexOf returns an int, so this calls remove(int) and removes the entry
                        // whose value is position, not the entry at index position. For example,
                        // with selectList [4, 1], a tap on row 1 removes index 1 and leaves [4].
                        selectList.remove(selectList.indexOf(position));
                    } else {
                        isCheckList.set(position, true);
                        selectList.add(position);
                    }

                    // 通知界面更新
                    notifyItemChanged(position);
                }
            });

            rivHeadImage = (RoundImageView) view.findViewById(R.id.riv_member_headimage);
            ivType = (ImageView) view.findViewById(R.id.iv_member_type);
            tvName = (TextView) view.findViewById(R.id.tv_member_name);
            tvPhone = (TextView) view.findViewById(R.id.tv_member_phone);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_member_select);
        }
    }

}
