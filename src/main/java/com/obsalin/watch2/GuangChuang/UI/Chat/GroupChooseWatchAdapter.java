/*
 * Backs a single-choice list of watches in which each row shows a head image, name, phone number
 * and a checkbox, and at most one row, selectPosition, is checked. The creator passes the starting
 * row. A tap on another row moves the selection and redraws both the old and new rows.
 * getSelectPosition lets the owning screen read the final choice. The list is held by reference as
 * passed to the constructor.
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
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.List;

public class GroupChooseWatchAdapter extends RecyclerView.Adapter<GroupChooseWatchAdapter.ViewHolder> {
    private Context context;

    private List<WatchInfo> list;
    /**
     * Index into list of the checked row; the constructor uses the caller's value as given, so it
     * must be a valid row index.
     */
    private int selectPosition;

    public GroupChooseWatchAdapter(Context context, List<WatchInfo> list, int selectPosition) {
        this.context = context;
        this.list = list;
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public GroupChooseWatchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.group_choose_watch_item, viewGroup, false);
        return new GroupChooseWatchAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupChooseWatchAdapter.ViewHolder viewHolder, int position) {
        WatchInfo watchInfo = list.get(position);

        // 设置头像
        if (viewHolder.ivContainer != null) {
            viewHolder.ivContainer.cancelRequest();
            viewHolder.ivContainer = null;
        }
        if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl())) {
            viewHolder.ivContainer = Netroid.displayImage(watchInfo.getHeadImageUrl(), viewHolder.rivWatchHeadImage);
        } else {
            viewHolder.ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], viewHolder.rivWatchHeadImage);
        }

        // 设置手表名称
        if (!TextUtils.isEmpty(watchInfo.getName())) {
            viewHolder.tvWatchName.setText(watchInfo.getName());
        }

        // 设置电话号码
        if (!TextUtils.isEmpty(watchInfo.getWatchPhoneNum())) {
            viewHolder.tvWatchPhone.setText(watchInfo.getWatchPhoneNum());
        }

        // 选择框
        viewHolder.cbWatchSelect.setChecked(position==selectPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView rivWatchHeadImage;
        ImageView ivWatchType;
        TextView tvWatchName;
        TextView tvWatchPhone;
        CheckBox cbWatchSelect;

        ImageLoader.ImageContainer ivContainer;

        public ViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has
                    // no current row, and the check below rejects that value.
                    int position = getAdapterPosition();

                    if (position < 0 || position >= getItemCount() || position == selectPosition) {
                        // 位置非法或者已选择
                        return;
                    }

                    // The old index is kept so both rows can be redrawn. For example, moving from
                    // row 0 to row 2 notifies row 0, which is then unchecked, and row 2, which is
                    // then checked.
                    int selectPrePosition = selectPosition;
                    selectPosition = position;

                    notifyItemChanged(selectPrePosition);
                    notifyItemChanged(selectPosition);
                }
            });

            rivWatchHeadImage = (RoundImageView) view.findViewById(R.id.riv_watch_headimage);
            ivWatchType = (ImageView) view.findViewById(R.id.iv_watch_type);
            tvWatchName = (TextView) view.findViewById(R.id.tv_watch_name);
            tvWatchPhone = (TextView) view.findViewById(R.id.tv_watch_phone);
            cbWatchSelect = (CheckBox) view.findViewById(R.id.cb_watch_select);
        }
    }
}
