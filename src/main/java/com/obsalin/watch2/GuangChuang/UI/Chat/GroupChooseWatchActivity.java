/*
 * Lets the user pick one watch they administer and returns that watch's id to the calling screen.
 * onCreate reads a preselected watch id from the launching intent and keeps only the admin watches
 * from the shared watch list. It then builds a single-choice list whose starting row matches that
 * id. The confirm icon reads the adapter's current row and returns that watch's id with RESULT_OK.
 * The icon is looked up before initWatchList and initView run, since either may hide it.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseWatchActivity extends BaseActivity {
    /**
     * Admin-only subset of the model's watches; adapter row positions index into this list, so the
     * confirm handler can map the selected row back to a WatchInfo.
     */
    private List<WatchInfo> watchInfoList;
    private String watchId;

    private GroupChooseWatchAdapter groupChooseWatchAdapter;

    private ImageView ivConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_choose_watch_activity);

        // 初始化标题
        setToolbarTitle(R.string.choose_connected_watch);

        // 获取参数
        Intent intent = getIntent();
        // May be null or absent; in that case the first row starts selected.
        watchId = intent.getStringExtra("INTENT_KEY_WATCH_ID");

        // 初始化标题栏
        ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择设备
                Intent intent = new Intent();
                // The same extra key is used for input and output, so the caller can pass the
                // result back in as the next preselection.
                intent.putExtra("INTENT_KEY_WATCH_ID", watchInfoList.get(groupChooseWatchAdapter.getSelectPosition()).getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        initWatchList();
        initView();
    }

    // 初始化用户管理的手表列表
    private void initWatchList() {
        // A new list is built here, so adding the filtered entries does not change the model's own
        // list.
        watchInfoList = new ArrayList<WatchInfo>();

        List<WatchInfo> list = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
        if (list != null && list.size() > 0) {
            for (WatchInfo watchInfo : list) {
                if (watchInfo.isAdmin()) {
                    watchInfoList.add(watchInfo);
                }
            }
        } else {
            // 没有设备，不显示确认按钮
            ivConfirm.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // This check covers both an empty model list and a list with no admin watches; in either
        // case the confirm button stays hidden.
        if (watchInfoList.size() > 0) {
            // 显示确认按钮
            ivConfirm.setVisibility(View.VISIBLE);

            // 初始化recyclerView
            RecyclerView rvWatch = (RecyclerView) findViewById(R.id.rv_watch);
            if (rvWatch != null) {
                rvWatch.setHasFixedSize(true);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                rvWatch.setLayoutManager(linearLayoutManager);

                rvWatch.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
                rvWatch.setItemAnimator(new RecyclerViewItemAnimator());

                // Defaults to row 0. For example, with ids [a, b, c] and watchId "b", the loop
                // stops at i = 1 and row 1 starts checked. An id that is not found leaves row 0
                // selected.
                int pos = 0;
                if (!TextUtils.isEmpty(watchId)) {
                    for (int i = 0; i < watchInfoList.size(); i++) {
                        if (watchId.equals(watchInfoList.get(i).getId())) {
                            pos = i;
                            break;
                        }
                    }
                }
                groupChooseWatchAdapter = new GroupChooseWatchAdapter(this, watchInfoList, pos);
                rvWatch.setAdapter(groupChooseWatchAdapter);
            }
        } else {
            // 没有设备，不显示确认按钮
            ivConfirm.setVisibility(View.GONE);
        }
    }
}
