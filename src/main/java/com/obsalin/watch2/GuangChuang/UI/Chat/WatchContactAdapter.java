/*
 * Shows watch contacts in a RecyclerView with a checkbox on each row, for picking group members.
 * Selection is kept twice: selectList holds the chosen positions in click order, and isCheckList
 * holds one flag per row. The constructor seeds both from an optional list of preselected
 * positions, and each row click flips both for that position. getSelectList turns the positions
 * into WatchBindInfo items in list order.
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
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchContactAdapter extends RecyclerView.Adapter<WatchContactAdapter.ViewHolder> {
    private Context context;
    private List<WatchBindInfo> list;
    /**
     * Positions into list, not item ids, so they stay valid only while list is not reordered or
     * resized.
     */
    private List<Integer> selectList;
    /**
     * Parallel to list, index for index; onBindViewHolder reads it to set each checkbox.
     */
    private List<Boolean> isCheckList;

    public WatchContactAdapter(Context context, List<WatchBindInfo> list, List<Integer> selectList) {
        this.context = context;
        this.list = list;
        if (selectList == null) {
            this.selectList = new ArrayList<Integer>();
        } else {
            this.selectList = selectList;
        }

        // One false per item first, so the set calls below find a slot; every preselected position
        // must be below list.size().
        this.isCheckList = new ArrayList<>();
        for (WatchBindInfo info : list) {
            isCheckList.add(false);
        }

        for (Integer integer : this.selectList) {
            isCheckList.set(integer, true);
        }
    }

    public List<WatchBindInfo> getSelectList() {
        // Sorts the shared selectList in place, so results follow list order. For example,
        // selections [3, 1] return items 1 then 3, and the caller's list stays sorted afterwards.
        Collections.sort(selectList);

        List<WatchBindInfo> result = new ArrayList<>();
        for (Integer i : selectList) {
            result.add(list.get(i));
        }
        return result;
    }

    public List<Integer> getSelectPositionList() {
        // Returns the live list, so the caller sees later clicks and its changes reach the
        // adapter.
        return this.selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_add_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WatchBindInfo item = list.get(position);

        // Cancels the load started for this holder's previous row; without it, a recycled view
        // could show an earlier contact's head image when that slow request finishes.
        if (holder.ivContainer != null) {
            holder.ivContainer.cancelRequest();
            holder.ivContainer = null;
        }
        if (!TextUtils.isEmpty(item.getHeadImageUrl())) {
            holder.ivContainer = Netroid.displayImage(item.getHeadImageUrl(), holder.rivContactHeadImage);
        } else {
            // Clears any image left from the row this view showed before.
            holder.rivContactHeadImage.setImageDrawable(null);
        }

        // 0: app user, 1: watch user
        if (item.getType() == 0) {
            holder.ivContactType.setImageResource(R.drawable.group_member_type_app);
        } else if (item.getType() == 1) {
            holder.ivContactType.setImageResource(R.drawable.group_member_type_watch);
        }

        // Empty name or phone clears the old text on a recycled view.
        if (!TextUtils.isEmpty(item.getName())) {
            holder.tvContactName.setText(item.getName());
        } else {
            holder.tvContactName.setText("");
        }
        if (!TextUtils.isEmpty(item.getPhone())) {
            holder.tvContactPhone.setText(item.getPhone());
        } else {
            holder.tvContactPhone.setText("");
        }

        if (holder.cbContactSelect != null) {
            // Each bind sets the box from isCheckList, so a recycled view never carries another
            // row's tick.
            holder.cbContactSelect.setChecked(isCheckList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivContactHeadImage;
        ImageView ivContactType;
        TextView tvContactName;
        TextView tvContactPhone;
        CheckBox cbContactSelect;
        ImageLoader.ImageContainer ivContainer;

        public ViewHolder(View view) {
            super(view);
            rivContactHeadImage = (RoundImageView) view.findViewById(R.id.riv_contact_headimage);
            ivContactType = (ImageView) view.findViewById(R.id.iv_contact_type);
            tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
            tvContactPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            cbContactSelect = (CheckBox) view.findViewById(R.id.cb_contact_select);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, because the position the holder was bound with may be
                    // stale after changes.
                    int position = ViewHolder.this.getAdapterPosition();
                    // Rejects NO_POSITION (-1), which is returned while the row is being removed
                    // or rebound.
                    if (position >= 0 && position < getItemCount()) {
                        if (isCheckList.get(position)) {
                            isCheckList.set(position, false);
                            // indexOf finds where the position sits, and remove(int) drops that
                            // index. For example, with [4, 2] a click on row 2 gives index 1 and
                            // leaves [4].
                            selectList.remove(selectList.indexOf(position));
                        } else {
                            isCheckList.set(position, true);
                            selectList.add(position);
                        }
                        // Rebinds only this row, so its checkbox matches the flag just flipped.
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }
}
