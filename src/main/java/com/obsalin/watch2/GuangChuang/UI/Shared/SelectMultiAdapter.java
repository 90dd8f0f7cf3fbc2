/*
 * Multi-select adapter that keeps two views of the selection in step. isCheckList holds one flag
 * per item, and selectList holds the positions of the checked items. The constructor sets every
 * flag to false, then sets those in the default list. Clicking a row toggles both structures and
 * rebinds that row, so its checkbox follows the flag. getSelectPositionList returns the live list,
 * while getSelectList sorts it in place and maps the positions to strings.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多选的adapter
 */
public class SelectMultiAdapter extends RecyclerView.Adapter<SelectMultiAdapter.ViewHolder>{
    private Context context;
    private List<String> list;
    private List<Boolean> isCheckList;     // 与list一一对应，记录Item是否被选择
    private List<Integer> selectList; // 记录被选中的Item的位置index

    /**
     * 构造方法
     * @param context Context
     * @param list  数据List
     * @param defaultList  默认选择项，置为null表示无默认选择项
     */
    public SelectMultiAdapter(Context context,List<String> list,List<Integer> defaultList){
        this.context = context;
        this.list = list;
        if(defaultList == null){
            selectList = new ArrayList<>();
        }else {
            // The caller's list is used itself, not copied, so later clicks change it too.
            selectList = defaultList;
        }

        isCheckList = new ArrayList<>();
        for(String str : list){
            isCheckList.add(false);
        }
        // Every default position must lie in 0 to list size minus one, or set throws.
        for(Integer i : selectList){
            isCheckList.set(i, true);
        }
    }

    /**
     * 获取SelectList(按照list的顺序排序)
     */
    public List<String> getSelectList(){
        // Sorting in place also changes what getSelectPositionList returns. Example: ticking 3
        // then 1 gives [3,1]; this returns the items at 1 and 3.
        Collections.sort(selectList);
        List<String> result = new ArrayList<>();
        for(Integer i : selectList){
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * 获取最后选择项的Position List
     */
    public List<Integer> getSelectPositionList(){
        return selectList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvContent.setText(list.get(position));
        // The flag, not the CheckBox, is the source of truth, so recycled holders show the right
        // state.
        holder.cbSelect.setChecked(isCheckList.get(position));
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
                    int position = getAdapterPosition();
                    // getAdapterPosition gives -1 when the holder has no current position, for
                    // example during a layout change; such clicks are ignored.
                    if(position < 0 || position >= getItemCount()){ //条目点击异常
                        return;
                    }
                    if(isCheckList.get(position)){
                        isCheckList.set(position,false);
                        // indexOf finds the position by value, then remove(int) removes by index.
                        // Example: [4,2] with 2 unticked gives index 1 and leaves [4]. Calling
                        // remove(position) directly would remove by index instead.
                        selectList.remove(selectList.indexOf(position));
                    }else{
                        isCheckList.set(position,true);
                        selectList.add(position);
                    }
                    // Rebinds only this row so its checkbox reflects the new flag.
                    notifyItemChanged(position);
                }
            });
            tvContent = (TextView) view.findViewById(R.id.tv_item_title);
            cbSelect = (CheckBox) view.findViewById(R.id.cb_item);
            cbSelect.setButtonDrawable(R.drawable.selector_check_box_multi);
        }
    }
}
