/*
 * Shows a list of strings, each with a check box. selectPosition names the one checked row, or -1
 * for none. Binding checks a row only if its index equals selectPosition. A tap on any row moves
 * the selection there and refreshes only the previous and the new row. Callers read the result
 * with getSelectPosition.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.R;

import java.util.List;

/**
 * 单选的adapter
 */
public class SelectSingleAdapter extends RecyclerView.Adapter<SelectSingleAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference. If the caller changes it, the caller must notify the
     * adapter.
     */
    private List<String> list;
    private int selectPosition; // 被选中的Item的位置index，-1表示无选择项

    /**
     * 构造方法
     * @param context Context
     * @param list  数据List
     * @param defaultPosition  默认选择项，-1表示无默认选择项
     */
    public SelectSingleAdapter(Context context, List<String> list, int defaultPosition) {
        this.context = context;
        this.list = list;
        // defaultPosition is not range-checked; a value that matches no index simply leaves every
        // row unchecked.
        this.selectPosition = defaultPosition;
    }

    /**
     * 获取选择项的Position
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 设置选择项，调用者负责刷新
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvContent.setText(list.get(position));
        // The check state is set to true or false on every bind, so a recycled holder never keeps
        // another row's check.
        holder.cbSelect.setChecked(position == selectPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            // 设置整个Item的触摸事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the holder's position is unknown, for
                    // example during an update. The check that follows drops such taps.
                    int position = getAdapterPosition();
                    if (position < 0 || position >= getItemCount()) { //条目点击异常
                        return;
                    }
                    // Only the old and the new row change.
                    int oldPosition = selectPosition;
                    // The new position is stored before notifying, so the rebinds below already
                    // see it.
                    selectPosition = position;
                    // A previous value of -1, or one past the end of a shrunk list, is skipped.
                    // Tapping the selected row again just refreshes it twice.
                    if (oldPosition >= 0 && oldPosition < getItemCount()) {
                        notifyItemChanged(oldPosition);
                    }
                    notifyItemChanged(position);
                }
            });
            tvContent = (TextView) view.findViewById(R.id.tv_item_title);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_item);
        }
    }
}
