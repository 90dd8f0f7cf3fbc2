/*
 * Binds a list of electronic fences to rows that show a name, remind way, range and an on/off
 * switch image. The constructor reads label prefixes from string resources once and joins each
 * with the colon string, so binding only appends values. The list may be null, and setDataSet
 * swaps it without notifying, so the owner must call a notify method afterwards. Row and switch
 * taps go to listeners with the adapter position, but only to listeners that were set before that
 * row's ViewHolder was created.
 */
package com.obsalin.watch2.GuangChuang.UI.Map;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnImageViewClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ElectronicFenceAdapter extends RecyclerView.Adapter<ElectronicFenceAdapter.ViewHolder> {
    private Context context;
    private List<ElectronicFenceInfo> list;
    private int resourceId;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnImageViewClickListener onSwitchClickListener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private List<String> numberList;
    private String weekPrefix;
    private String pauseMark;
    private String colon;
    private String name;
    private String namePrefix;
    private String remindWay;
    private String remindWayPrefix;
    private String range;
    private String rangePrefix;

    public ElectronicFenceAdapter(final Context context
            , List<ElectronicFenceInfo> list
            , int resourceId){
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
        pauseMark = context.getString(R.string.pause_mark);
        colon = context.getString(R.string.colon);
        weekPrefix = context.getString(R.string.electronic_fence_week);
        name = context.getString(R.string.name);
        // Each prefix is built once from its label and the colon string, and each bound value is
        // appended to it.
        namePrefix = name.concat(colon);
        remindWay = context.getString(R.string.remind_way);
        remindWayPrefix = remindWay.concat(colon);
        range = context.getString(R.string.range);
        rangePrefix = range.concat(colon);
    }

    @Override
    public ElectronicFenceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resourceId, parent, false);
        ElectronicFenceAdapter.ViewHolder holder = new ElectronicFenceAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ElectronicFenceInfo t = list.get(position);
        // The name text is written only for a non-empty name; otherwise the view keeps its current
        // text.
        if(!TextUtils.isEmpty(t.getName())){
            String nameString = namePrefix.concat(t.getName());
            holder.tvName.setText(nameString);
        }
        String remindWayString = remindWayPrefix;
        // A space separates the label from the model's formatted remind way text.
        remindWayString = remindWayString + " " + AppManager.getInstance().getMapModel().getRemindWayString(context, t);
        holder.tvRemindWay.setText(remindWayString);
        String rangeString = rangePrefix;
        // The range value is appended with the metre string, e.g. range 200 yields prefix + "200"
        // + metre text.
        rangeString = rangeString.concat(t.getRange() + context.getString(R.string.metre));
        holder.tvRange.setText(rangeString);
        // Only an enable value of 1 shows the on image; 0 or any other value shows the off image.
        if(t.getEnable() == 1){
            holder.ivSwitch.setImageResource(R.drawable.switch_on_yellow);
        }
        else {
            holder.ivSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return (list == null ? 0 : list.size());
    }

    /**
     * Non-static so it can read the adapter's listener fields; they are read only once, here, so a
     * listener set after a holder exists is never attached to that holder's views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvRemindWay;
        TextView tvRange;
        ImageView ivSwitch;
        ImageView ivEndImage;
        public ViewHolder(View view){
            super(view);
            tvName = (TextView)(view.findViewById(R.id.tv_item_name));
            tvRemindWay = (TextView)(view.findViewById(R.id.tv_item_remind_way));
            tvRange = (TextView)(view.findViewById(R.id.tv_item_range));
            ivSwitch = (ImageView)(view.findViewById(R.id.tb_item_switch));
            ivEndImage = (ImageView)(view.findViewById(R.id.iv_item_end_image));
            if(onItemClickListener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition may return NO_POSITION while the adapter is updating;
                        // it is passed on unchanged.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                });
            }
            if(onSwitchClickListener != null){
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
     * Returns null for a null or empty list; for a non-empty list an out-of-range index throws
     * from List.get.
     */
    public ElectronicFenceInfo getItem(int index){
        if(list != null && !list.isEmpty()) {
            return list.get(index);
        }
        return null;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnSwitchClickListener(RecyclerViewOnImageViewClickListener onSwitchClickListener) {this.onSwitchClickListener = onSwitchClickListener;}
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        // Both the previous and the new row are rebound so each can redraw.
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }
    /**
     * Only swaps the reference; no notify is sent, so the caller must refresh the view.
     */
    public void setDataSet(List<ElectronicFenceInfo> list){
        this.list = list;
    }
}
