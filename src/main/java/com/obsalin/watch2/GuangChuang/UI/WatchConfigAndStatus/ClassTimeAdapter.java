/*
 * Turns a list of ClassTimeInfo items into rows that show a time range, the chosen weekdays, a
 * title and an on/off switch image. The constructor reads the localized day names and label
 * prefixes once, and onBindViewHolder builds each row's text from them. Row clicks and switch
 * clicks are forwarded to listeners with the holder's adapter position. The owner swaps the data
 * with setDataSet and must then notify the adapter itself.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.ClassTimeInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassTimeAdapter extends RecyclerView.Adapter<ClassTimeAdapter.ViewHolder> {
    private Context context;
    private List<ClassTimeInfo> list;
    private int resourceId;
    /**
     * Starts at NO_POSITION; a row is marked selected only when its position equals this value.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnImageViewClickListener onSwitchClickListener;
    private SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private String[] dayList = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * Holds seven day names in order, so weekday number n maps to index n - 1.
     */
    private List<String> numberList;
    private String week;
    private String pauseMark;
    private String colon;
    private String title;
    private String datePrefix;
    private String titlePrefix;

    /**
     * The list may be null, in which case getItemCount reports zero rows.
     */
    public ClassTimeAdapter(Context context, List<ClassTimeInfo> list, int resourceId) {
        this.context = context;
        this.list = list;
        this.resourceId = resourceId;

        numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.one));
        numberList.add(context.getString(R.string.two));
        numberList.add(context.getString(R.string.three));
        numberList.add(context.getString(R.string.four));
        numberList.add(context.getString(R.string.five));
        numberList.add(context.getString(R.string.six));
        numberList.add(context.getString(R.string.seven));

        week = context.getString(R.string.week);
        pauseMark = context.getString(R.string.pause_mark);
        colon = context.getString(R.string.colon);
        title = context.getString(R.string.title);
        // Built once here so each bind only appends to it: the week label followed by the colon,
        // then the day names.
        datePrefix = week.concat(colon);
        titlePrefix = title.concat(colon);
    }

    public ClassTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        ClassTimeAdapter.ViewHolder holder = new ClassTimeAdapter.ViewHolder(view);
        return holder;
    }

    public void onBindViewHolder(ClassTimeAdapter.ViewHolder holder, int position) {
        ClassTimeInfo item = list.get(position);
        //时间
        Date beginDate = new Date(item.getBeginTime() * 1000);
        // Begin and end times are multiplied by 1000 because Date takes milliseconds, so a stored
        // 3600 becomes 3600000 ms, one hour after the epoch.
        Date endDate = new Date(item.getEndTime() * 1000);
        String timeStr = ClassTimeInfo.CLASSTIME_SDF.format(beginDate) + "-"
                + ClassTimeInfo.CLASSTIME_SDF.format(endDate);
        holder.tvTime.setText(timeStr);

        //星期
        List<Integer> weekDayList = item.getWeekIntList();
        // Starts as the bare prefix. A list of [1, 3] yields prefix + numberList[0] + pauseMark +
        // numberList[2], while a null or empty list leaves just the prefix.
        String weekDayText = datePrefix;
        if(weekDayList != null && !weekDayList.isEmpty()) {
            for(Integer weekDayNum : weekDayList) {
                // Values outside 1 to 7 are skipped, which keeps numberList.get in range.
                if(weekDayNum > 0 && weekDayNum <= 7) {
                    // The separator goes before every accepted day except the first, which is
                    // detected by the text still being equal to the bare prefix.
                    if(!weekDayText.equals(datePrefix)) {
                        weekDayText = weekDayText.concat(pauseMark);
                    }
                    weekDayText = weekDayText.concat(numberList.get(weekDayNum - 1));
                }
            }
        }
        holder.tvWeekDay.setText(weekDayText);

        //标题
        if(!TextUtils.isEmpty(item.getTitle())) {
            // A null or empty title still shows the prefix, so the row keeps its label.
            holder.tvTitle.setText(titlePrefix.concat(item.getTitle()));
        } else {
            holder.tvTitle.setText(titlePrefix);
        }

        //开关
        if(item.getStatus() == 1) {
            // Only status 1 shows the on image and every other value shows off, matching the
            // activity's toggle rule.
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        } else {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        }

        //选中状态
        if (position == selectedPosition) {
            // Both branches set the flag because holders are reused and would otherwise keep the
            // selection state of an earlier row.
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvWeekDay;
        TextView tvTitle;
        ImageView ivSwitch;
        ImageView ivEndImage;

        public ViewHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_item_time);
            tvWeekDay = (TextView) view.findViewById(R.id.tv_item_weekday);
            tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
            ivSwitch = (ImageView) view.findViewById(R.id.tb_item_switch);
            ivEndImage = (ImageView) view.findViewById(R.id.iv_item_end_image);
            // getAdapterPosition is read at click time rather than when the holder is built, so
            // the position still matches the row after items shift.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            // Checked only once, when the holder is built: a holder created before
            // setOnSwitchClickListener never gets a switch click handler, even if a listener is
            // set later.
            if(onSwitchClickListener != null) {
                ivSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwitchClickListener.onImageViewClick(v, getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Returns null for a null or empty list; otherwise the index goes straight to list.get.
     */
    public ClassTimeInfo getItem(int adapterPosition) {
        if(list != null && !list.isEmpty()) {
            return list.get(adapterPosition);
        }
        return null;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnSwitchClickListener(RecyclerViewOnImageViewClickListener onSwitchClickListener) {
        this.onSwitchClickListener = onSwitchClickListener;
    }

    /**
     * Only swaps the reference. The caller must then call notifyDataSetChanged, as
     * refreshClassTimeInfoList does.
     */
    public void setDataSet(List<ClassTimeInfo> list){
        this.list = list;
    }
}
