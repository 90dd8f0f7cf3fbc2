/*
 * Feeds a RecyclerView with a mixed list of bind requests and other messages, giving each kind its
 * own row layout and view holder. getItemViewType sorts rows by the runtime class of each item,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row. listType
 * decides whether a bind request row shows only an arrow or its own state and operate button.
 * Click listeners and the selected position live in the adapter and are read by the holders and by
 * every bind. The listener setters must run before any holders are created, because each holder
 * wires its listeners once, in its constructor.
 */
package com.obsalin.watch2.GuangChuang.UI.Msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemLongClickListener;

import java.util.List;

/**
 * 消息适配器(提醒/请求)
 */

public class MsgNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for listType. In mode 0 a bind request row shows an arrow and hides its state and
     * button. In mode 1 it shows its own state text or the operate button.
     */
    public final static int LIST_TYPE_ALL_CATEGORY = 0;
    public final static int LIST_TYPE_ONE_CATEGORY = 1;

    private Context context;
    /**
     * Items must be BindRequestInfo or MsgInfo. Any other class gets view type 1 and then fails
     * the MsgInfo cast in onBindViewHolder.
     */
    private List<Object> list;
    private RecyclerViewOnItemClickListener onItemClickListener;
    private RecyclerViewOnItemLongClickListener onItemLongClickListener;
    /**
     * These fields are read only when a view holder is constructed, so a listener set after rows
     * exist does not reach those rows.
     */
    private RecyclerViewOnButtonClickListener onPassClickListener, onRefuseClickListener, onOperateClickListener;
    /**
     * Fixed by the constructor, since no setter changes it. Binding reads it on every row.
     */
    private int listType;
    /**
     * Applied in onBindViewHolder through setSelected on the row's itemView and changed through
     * setSelectedPosition.
     */
    private int selectedPosition = -1;  //选中位置(-1:未选中)

    /**
     * The list may be null, and getItemCount then reports zero rows.
     */
    public MsgNotificationAdapter(Context context, List<Object> list, int listType) {
        this.context = context;
        this.list = list;
        this.listType = listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, which gives 0 for a BindRequestInfo. Every other
        // value falls to the normal message layout.
        switch (viewType) {
            case 0: //绑定请求
                holder = new BindRequestItemViewHolder(LayoutInflater.from(context).inflate(R.layout.msg_notification_item_request, parent, false));
                break;
            default:    //其他消息
                holder = new MsgItemViewHolder(LayoutInflater.from(context).inflate(R.layout.msg_notification_item_normal, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BindRequestItemViewHolder) {
            // The cast holds because this holder type was created for a BindRequestInfo at this
            // position.
            BindRequestInfo bindRequestInfo = (BindRequestInfo) list.get(position);
            BindRequestItemViewHolder viewHolder = (BindRequestItemViewHolder) holder;
            if (viewHolder.ivIcon != null) {
                viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_request);
            }
            if (viewHolder.tvTime != null) {
                viewHolder.tvTime.setText(bindRequestInfo.getTime());
            }
            if (viewHolder.tvContent != null) {
                String relation = String.format(context.getString(R.string.bind_request_relation), bindRequestInfo.getRelation());
                viewHolder.tvContent.setText(relation);
            }
            String userName = null;
            // A request whose phone equals the logged-in user's phone was sent by this user, so
            // the title uses the "me" string. Otherwise it uses the requester's user name.
            // getPhone must return non-null here, since equals is called on its result.
            if (bindRequestInfo.getPhone().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone())) {    //绑定请求(我邀请的)
                userName = context.getString(R.string.me);
                // In all-category mode only the arrow shows, and both the state text and the
                // operate button are hidden.
                if (listType == LIST_TYPE_ALL_CATEGORY) {  //所有分类列表
                    if (viewHolder.ivRightArrow != null) {
                        viewHolder.ivRightArrow.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.btnOperate != null) {
                        viewHolder.btnOperate.setVisibility(View.GONE);
                    }
                    if (viewHolder.tvState != null) {
                        viewHolder.tvState.setVisibility(View.GONE);
                    }
                }
                else {  //单个分类列表
                    if (viewHolder.ivRightArrow != null) {
                        viewHolder.ivRightArrow.setVisibility(View.GONE);
                    }
                    if (viewHolder.btnOperate != null) {
                        viewHolder.btnOperate.setVisibility(View.GONE);
                    }
                    if (viewHolder.tvState != null) {
                        viewHolder.tvState.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.tvState != null) {
                        // Requests this user sent never show the operate button. State 0, 1 or 2
                        // picks the text and colour; for example, state 2 shows the refused text
                        // in red. Any other state sets no text here.
                        switch (bindRequestInfo.getBindState()) {
                            case 0: //待处理
                                viewHolder.tvState.setText(R.string.bind_state_unhandled_me);
                                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.blue_6699ff));
                                break;
                            case 1: //通过
                                viewHolder.tvState.setText(R.string.bind_state_passed_me);
                                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.grey_7d7d7d));
                                break;
                            case 2: //拒绝
                                viewHolder.tvState.setText(R.string.bind_state_refused_me);
                                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.red_ff0000));
                                break;
                        }
                    }
                }
            }
            else {  //绑定请求(别人邀请我的)
                userName = bindRequestInfo.getUserName();
                if (listType == LIST_TYPE_ALL_CATEGORY) {  //所有分类列表
                    if (viewHolder.ivRightArrow != null) {
                        viewHolder.ivRightArrow.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.btnOperate != null) {
                        viewHolder.btnOperate.setVisibility(View.GONE);
                    }
                    if (viewHolder.tvState != null) {
                        viewHolder.tvState.setVisibility(View.GONE);
                    }
                }
                else {  //单个分类列表
                    if (viewHolder.ivRightArrow != null) {
                        viewHolder.ivRightArrow.setVisibility(View.GONE);
                    }
                    // For requests from others, only the pending state 0 shows the operate button.
                    // Passed and refused hide it and show grey state text instead, and other
                    // states change neither view.
                    switch (bindRequestInfo.getBindState()) {
                        case 0: //待处理
                            if (viewHolder.btnOperate != null) {
                                viewHolder.btnOperate.setVisibility(View.VISIBLE);
                            }
                            if (viewHolder.tvState != null) {
                                viewHolder.tvState.setVisibility(View.GONE);
                            }
                            break;
                        case 1: //通过
                            if (viewHolder.btnOperate != null) {
                                viewHolder.btnOperate.setVisibility(View.GONE);
                            }
                            if (viewHolder.tvState != null) {
                                viewHolder.tvState.setVisibility(View.VISIBLE);
                                viewHolder.tvState.setText(R.string.bind_state_passed);
                                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.grey_7d7d7d));
                            }
                            break;
                        case 2: //拒绝
                            if (viewHolder.btnOperate != null) {
                                viewHolder.btnOperate.setVisibility(View.GONE);
                            }
                            if (viewHolder.tvState != null) {
                                viewHolder.tvState.setVisibility(View.VISIBLE);
                                viewHolder.tvState.setText(R.string.bind_state_refused);
                                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.grey_7d7d7d));
                            }
                            break;
                    }
                }
            }
            if (viewHolder.tvTitle != null) {
                // Filled after both branches because each branch sets userName. For example, a
                // request from another user puts that user's name and the watch name into the
                // bind_request_title format.
                String title = String.format(context.getString(R.string.bind_request_title), userName, bindRequestInfo.getWatchName());
                viewHolder.tvTitle.setText(title);
            }
            // In all-category mode the red dot shows whenever the message model reports any unread
            // bind request, not just this one. In one-category mode it follows this request's own
            // unread flag. INVISIBLE keeps the dot's space, so the row layout does not shift.
            if (listType == LIST_TYPE_ALL_CATEGORY) {  //所有分类列表
                if (AppManager.getInstance().getMsgModel().isExistUnreadBindRequest()) {
                    viewHolder.ivRedDot.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
                }
            }
            else {  //单个分类列表
                if (bindRequestInfo.isUnreadRequest()) {
                    viewHolder.ivRedDot.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
                }
            }
        }
        else if (holder instanceof MsgItemViewHolder) {
            // Any holder that is not a bind request holder was created for view type 1, so the
            // item here is treated as a MsgInfo.
            MsgInfo msgInfo = (MsgInfo) list.get(position);
            MsgItemViewHolder viewHolder = (MsgItemViewHolder) holder;
            if (viewHolder.ivIcon != null){ //icon
                // Types 20 to 23 share one icon, and types 51, 52, 53, 55 and 57 share another.
                // Other types set no image here, so the view keeps the image it already had.
                switch (msgInfo.getType()) {
                    case 0: //SOS求救
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_sos);
                        break;
                    case 1: //短信
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_message);
                        break;
                    case 20:
                    case 21:
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_hardware);
                        break;
                    case 22:
                    case 23:
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_hardware);
                        break;
                    case 51:
                    case 52:
                    case 53:
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_function);
                        break;
                    case 55:
                    case 57:
                        viewHolder.ivIcon.setImageResource(R.drawable.msg_notification_function);
                        break;
                }
            }
            if (viewHolder.tvTime != null) {    //time
                viewHolder.tvTime.setText(msgInfo.getTime());
            }
            if (viewHolder.tvTitle != null) {   //title
                viewHolder.tvTitle.setText(msgInfo.getTitle());
            }
            if (viewHolder.tvContent != null) { //content
                // Type 1 puts the message data into the short_msg_content format. Otherwise a
                // location hint shows when location info is attached. In all other cases the text
                // is cleared, so a recycled view shows no earlier content.
                if (msgInfo.getType() == 1) {   //短信
                    String content = String.format(context.getString(R.string.short_msg_content), msgInfo.getData());
                    viewHolder.tvContent.setText(content);
                }
                else if (msgInfo.getMsgLocationInfo() != null) {    //位置消息
                    viewHolder.tvContent.setText(context.getString(R.string.msg_location_info_hint));
                }
                else {
                    viewHolder.tvContent.setText("");
                }
            }
            if (viewHolder.ivRedDot != null) {  //小红点
                // State 0 is unread. Any other state hides the dot but keeps its space.
                if (msgInfo.getState() == 0) {  //未读
                    viewHolder.ivRedDot.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.ivRedDot.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Runs for both holder types. Setting false as well is needed, because a recycled view may
        // still carry the selected state from an earlier position.
        if (position == selectedPosition) { //设置选中
            holder.itemView.setSelected(true);
        }
        else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class check decides the layout: a BindRequestInfo gives 0 and every other object
        // gives 1, matching the switch in onCreateViewHolder.
        return list.get(position) instanceof BindRequestInfo ? 0 : 1;
    }

    /**
     * 设置数据集
     */
    public void setDataSet(List<Object> list) {
        // Replaces the reference without notifying the RecyclerView. The caller must call a notify
        // method, such as notifyDataSetChanged, for the rows to refresh.
        this.list = list;
    }

    /**
     * 设置选项点击事件
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置选项长按事件
     */
    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 设置是（通过）人绑定请求事件
     */
    public void setOnPassClickListener(RecyclerViewOnButtonClickListener onPassClickListener) {
        this.onPassClickListener = onPassClickListener;
    }

    /**
     * 设置否（拒绝）人绑定请求事件
     */
    public void setOnRefuseClickListener(RecyclerViewOnButtonClickListener onRefuseClickListener) {
        this.onRefuseClickListener = onRefuseClickListener;
    }

    /**
     * 设置操作事件
     */
    public void setOnOperateClickListener(RecyclerViewOnButtonClickListener onOperateClickListener) {
        this.onOperateClickListener = onOperateClickListener;
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        // Rebinds both the old and the new row, so only one row shows as selected. For example,
        // moving from 2 to 5 rebinds rows 2 and 5, and onBindViewHolder sets row 2 unselected and
        // row 5 selected.
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldSelectedPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Holds the views of a bind request row. findViewById returns null for an id missing from the
     * layout, which is why binding checks most of these fields before use.
     */
    class BindRequestItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon, ivRedDot, ivRightArrow;
        TextView tvTime, tvTitle, tvContent, tvState;
        LinearLayout llOperate;
        Button btnPass, btnRefuse, btnOperate;
        public BindRequestItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            tvTime = (TextView) itemView.findViewById(R.id.tv_item_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
            tvState = (TextView) itemView.findViewById(R.id.tv_item_state);
            llOperate = (LinearLayout) itemView.findViewById(R.id.ll_item_operate);
            btnPass = (Button) itemView.findViewById(R.id.btn_item_operate_pass);
            btnRefuse = (Button) itemView.findViewById(R.id.btn_item_operate_refuse);
            btnOperate = (Button) itemView.findViewById(R.id.btn_item_operate);
            ivRedDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
            ivRightArrow = (ImageView) itemView.findViewById(R.id.iv_item_arrow);
            // Each listener is attached only if it was set when this holder was built.
            // getAdapterPosition is read at click time, so the callback gets the row's current
            // position. That position can be RecyclerView.NO_POSITION while the row is being
            // removed.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
            // The pass, refuse and operate buttons each report the clicked view and row position
            // to their own listener. Binding toggles only the operate button's visibility.
            if (onPassClickListener != null) {  //通过
                btnPass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPassClickListener.onButtonClick(view, getAdapterPosition());
                    }
                });
            }
            if (onRefuseClickListener != null) {    //拒绝
                btnRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefuseClickListener.onButtonClick(view, getAdapterPosition());
                    }
                });
            }
            if (onOperateClickListener != null) {   //操作
                btnOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOperateClickListener.onButtonClick(view, getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Holds the views of a normal message row. Unlike a bind request row, it supports long click
     * but has no buttons.
     */
    class MsgItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon, ivRedDot;
        TextView tvTime, tvTitle, tvContent;
        public MsgItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            tvTime = (TextView) itemView.findViewById(R.id.tv_item_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_item_content);
            ivRedDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
            if (onItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
            // The listener's return value is passed straight back, so the listener decides whether
            // the long click is consumed.
            if (onItemLongClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return onItemLongClickListener.onItemLongClick(view, getAdapterPosition());
                    }
                });
            }
        }
    }
}
