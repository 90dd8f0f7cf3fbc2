/*
 * Turns a list of ScheduleInfo into rows showing the time, either the date or the repeat weekdays,
 * the content, and an on/off switch image. It can also highlight one selected row. Click listeners
 * passed through the setters are called with the holder's adapter position. setDataSet only swaps
 * the list, so the caller must notify the adapter afterwards.
 */
package com.obsalin.watch2.GuangChuang.UI.Schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private Context context;
    private List<ScheduleInfo> list;
    private int resourceId;

    /**
     * Starts at NO_POSITION, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private SimpleDateFormat dateSDF;
    private SimpleDateFormat timeSDF;

    /**
     * Holds seven localized labels in order. A weekday value i in 1..7 maps to index i - 1.
     */
    private List<String> numberList;

    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnImageViewClickListener onSwitchClickListener;

    /**
     * Read once in the constructor. datePrefix and contentPrefix are the week and content labels
     * each followed by the colon string.
     */
    private String week, pauseMark, content, colon, datePrefix, contentPrefix;

    /**
     * Looks up the row's views once so onBindViewHolder can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvDate;
        TextView tvContent;
        ImageView ivSwitch;
        ImageView ivEndImage;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvTime = (TextView) itemView.findViewById(R.id.tv_item_time);
            this.tvDate = (TextView) itemView.findViewById(R.id.tv_item_date);
            this.tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
            this.ivSwitch = (ImageView) itemView.findViewById(R.id.tb_item_switch);
            this.ivEndImage = (ImageView) itemView.findViewById(R.id.iv_item_end_image);

            // The listener fields are read when each holder is built. A listener set later is
            // never attached to holders that already exist.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            if (onSwitchClickListener != null) {
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwitchClickListener.onImageViewClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }

    public ScheduleAdapter(Context context, List<ScheduleInfo> list, int resourceId) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;

        // Both formatters use the default locale and the default time zone.
        this.dateSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

        this.numberList = new ArrayList<>();
        this.numberList.add(context.getString(R.string.one));
        this.numberList.add(context.getString(R.string.two));
        this.numberList.add(context.getString(R.string.three));
        this.numberList.add(context.getString(R.string.four));
        this.numberList.add(context.getString(R.string.five));
        this.numberList.add(context.getString(R.string.six));
        this.numberList.add(context.getString(R.string.seven));

        week = context.getString(R.string.week);
        pauseMark = context.getString(R.string.pause_mark);
        content = context.getString(R.string.content);
        colon = context.getString(R.string.colon);

        datePrefix = week.concat(colon);
        contentPrefix = content.concat(colon);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScheduleInfo scheduleInfo = list.get(position);

        String date = "";
        String time = "";
        if (scheduleInfo.getDateTime() != null) {
            // getDateTime holds seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 86400 becomes 86400000. When it is null, both texts stay empty.
            date = dateSDF.format(new Date(scheduleInfo.getDateTime() * 1000L));
            time = timeSDF.format(new Date(scheduleInfo.getDateTime() * 1000L));
        }

        // Repeating reminders show the weekday list instead of the date. The time is shown in both
        // cases.
        if (scheduleInfo.getRepeat() == 1) {
            holder.tvTime.setText(time);

            List<Integer> weekIntList = scheduleInfo.getWeekIntList();

            // A separator is added only after the first day, which is detected by temp still
            // equalling the prefix. Values outside 1..7 are skipped. For example, [1, 3, 9] gives
            // prefix + one + pauseMark + three.
            String temp = datePrefix;
            if (weekIntList != null && !weekIntList.isEmpty()) {
                for (Integer i : weekIntList) {
                    if (i > 0 && i <= 7) {
                        if (!temp.equals(datePrefix)) {
                            temp = temp.concat(pauseMark);
                        }
                        temp = temp.concat(numberList.get(i - 1));
                    }
                }
            }
            holder.tvDate.setText(temp);
        } else {
            holder.tvTime.setText(time);
            holder.tvDate.setText(date);
        }

        // Null or empty content shows the prefix alone.
        if (!TextUtils.isEmpty(scheduleInfo.getContent())) {
            holder.tvContent.setText(contentPrefix.concat(scheduleInfo.getContent()));
        } else {
            holder.tvContent.setText(contentPrefix);
        }

        // Status 1 shows the on image, and any other value shows the off image.
        if (scheduleInfo.getStatus() == 1) {
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        } else {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        }

        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as passed in at first, counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Returns null for a null or empty list. Otherwise list.get throws for a position out of
     * range.
     */
    public ScheduleInfo getItem(int position) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(position);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnSwitchClickListener(RecyclerViewOnImageViewClickListener listener) {
        this.onSwitchClickListener = listener;
    }

    /**
     * Redraws both the previously selected row and the new one, so only one row stays highlighted.
     */
    public void setSelectedPosition(int position) {
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(position);
    }

    /**
     * Does not notify. Callers must call notifyDataSetChanged, as ScheduleActivity.refreshSchedule
     * does.
     */
    public void setDataSet(List<ScheduleInfo> list) {
        this.list = list;
    }

}
