/*
 * Shows a list of strings for single or multiple choice and returns the chosen positions. onCreate
 * reads the title, mode, options and preselected positions from the intent and builds either
 * SelectSingleAdapter or SelectMultiAdapter. The confirm button puts that adapter's selection into
 * the result intent under the same key used for input, then finishes. isSingleSelect decides both
 * which adapter is created and which one confirm reads, so only the matching adapter field is ever
 * set.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选（adapter-SelectSingleAdapter）、多选（adapter-SelectMultiAdapter）的Activity
 */
public class SelectActivity extends BaseActivity {

    private SelectMultiAdapter multiAdapter; // 多选的
    private SelectSingleAdapter singleAdapter; // 单选的
    // 默认选择项为List类型
    private List<Integer> defaultPositionList;
    // 默认选择项为Integer单个值
    private int defaultPosition;
    private boolean isSingleSelect; // 标注是否单选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_period_select_activity);

        // 获取intent里面传递的参数值
        int titleId = getIntent().getIntExtra("INTENT_KEY_TITLE_RES_ID", R.string.app_name);
        // Single choice unless the caller asks otherwise.
        isSingleSelect = getIntent().getBooleanExtra("INTENT_KEY_IS_SINGLE_SELECT", true);
        List<String> selectableContentList = getIntent().getStringArrayListExtra("INTENT_KEY_SELECTABLE_CONTENT_LIST");
        if (isSingleSelect) {
            // -1 when the caller gives no preselection; it is passed to the adapter unchanged.
            defaultPosition = getIntent().getIntExtra("INTENT_KEY_SELECTED_POSITION", -1);
        } else {
            // May be null; SelectMultiAdapter treats null as no preselection.
            defaultPositionList = getIntent().getIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST");
        }


        setToolbarTitle(titleId); // 设置ToolbarTitle
        // 设置Confirm Button
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        if(ivConfirm != null){
            ivConfirm.setVisibility(View.VISIBLE);
            ivConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置Intent参数值
                    Intent intent = new Intent();
                    if(isSingleSelect){
                        intent.putExtra("INTENT_KEY_SELECTED_POSITION", singleAdapter.getSelectPosition());
                    }else{
                        // The raw cast holds because the adapter's list is either one it created
                        // as an ArrayList or the one read from the intent. Positions come in the
                        // order they were ticked, after any preselected ones, unless getSelectList
                        // sorted them first.
                        intent.putIntegerArrayListExtra("INTENT_KEY_SELECTED_POSITION_LIST",(ArrayList)multiAdapter.getSelectPositionList());
                    }
                    setResult(RESULT_OK, intent);
                    finish(); // 结束Activity
                }
            });
        }

        // 设置RecyclerView
        RecyclerView rvSelect = (RecyclerView) findViewById(R.id.rv_select);
        if(rvSelect != null){
            // + Decoration
            rvSelect.setHasFixedSize(true);
            rvSelect.setLayoutManager(new LinearLayoutManager(this));
            // 1 is LinearLayoutManager.VERTICAL, matching the vertical list.
            rvSelect.addItemDecoration(new RecyclerViewListDecoration(this, 1));
            // + Animate
            rvSelect.setItemAnimator(new RecyclerViewItemAnimator());
            // + adapter
            if(isSingleSelect){ // 单选
                singleAdapter = new SelectSingleAdapter(this, selectableContentList,defaultPosition);
                rvSelect.setAdapter(singleAdapter);
            }else{ // 多选
                multiAdapter = new SelectMultiAdapter(this, selectableContentList,defaultPositionList);
                rvSelect.setAdapter(multiAdapter);
            }
        }
    }
}
