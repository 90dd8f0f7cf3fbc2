/*
 * Lists the chat groups held by the chat model and sends a tap either to a group's settings or to
 * its chat. onResume and every groupInfoListChangeEvent reload the list from the model into the
 * adapter. requestGetGroup, started once in onCreate, asks for the groups and only reports
 * failures. The adapter is created while groupInfoList is still null, so rows appear only after
 * the first refresh.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class GroupsActivity extends BaseActivity {
    private GroupAdapter groupAdapter;
    /**
     * The click handler reads this field too, so a position indexes the same list that was last
     * handed to the adapter.
     */
    private List<GroupInfo> groupInfoList;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_activity);

        setToolbarTitle(R.string.wechat);

        RecyclerView rvGroup = (RecyclerView) findViewById(R.id.rv_groups);
        if (rvGroup != null) {
            rvGroup.setLayoutManager(new LinearLayoutManager(this));
            rvGroup.setHasFixedSize(true);
            rvGroup.addItemDecoration(new RecyclerViewListDecoration(this, 1));
            groupAdapter = new GroupAdapter(this, groupInfoList,R.layout.group_item);
            groupAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Type 1 groups open GroupSetActivity; every other type opens the chat
                    // directly.
                    if(groupInfoList.get(position).getType() == 1) {
                        Intent intentGroupSet = new Intent(GroupsActivity.this, GroupSetActivity.class);
                        intentGroupSet.putExtra("INTENT_KEY_GROUP_ID", groupInfoList.get(position).getId());
                        startActivity(intentGroupSet);
                    }
                    else {
                        Intent intentChat = new Intent(GroupsActivity.this, ChatActivity.class);
                        intentChat.putExtra("INTENT_KEY_GROUP_ID", groupInfoList.get(position).getId());
                        startActivity(intentChat);
                    }
                }
            });
            rvGroup.setAdapter(groupAdapter);
        }

        Subscription subscription = AppManager.getInstance().getChatModel().groupInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshGroupInfoList();
            }
        });
        // Keyed by this instance's toString and removed in onDestroy before the activity is torn
        // down.
        SubscriptionUtility.add(GroupsActivity.this.toString(), subscription);

        requestGetGroup();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(GroupsActivity.this.toString());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, including right after onCreate, so changes made on
        // other screens show up.
        refreshGroupInfoList();
    }

    private void refreshGroupInfoList() {
        groupInfoList = AppManager.getInstance().getChatModel().getGroupInfoList();
        // A null list from the model leaves the previous rows in place.
        if (groupInfoList != null) {
            groupAdapter.setDataSet(groupInfoList);
            groupAdapter.notifyDataSetChanged();
        }
    }

    public void onClickLlAddGroup(View view) {
        Intent intent = new Intent(this, GroupAddMemberActivity.class);
        // Id "0" stands for a group that does not exist yet; GroupSetActivity uses the same value
        // to choose its add-group title.
        intent.putExtra("INTENT_KEY_GROUP_ID", "0");
        startActivity(intent);
    }

    private void requestGetGroup() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResGetGroups(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event != ResManager.Event.StateChanged) {
                    return;
                }

                if (rr.state == ResRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(GroupsActivity.this, loadingDialog);
                } else if (rr.state == ResRequest.ResRequestState.Finish) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    // Success needs no action here; only a finish code other than 10000 is shown.
                    if (rr.finishCode != 10000) {
                        RequestDialogUtil.show(GroupsActivity.this,
                                R.string.hint, rr.finishCode);
                    }
                }

            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and shows the get-group failure text with code
                // 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(GroupsActivity.this,
                        R.string.get_group_fail, 11);
            }
        });
    }
}
