/*
 * Shows and manages one group's settings: its name, a member grid with add and delete tiles, and
 * buttons to dissolve or leave the group. onCreate looks up the group in the chat model by the
 * INTENT_KEY_GROUP_ID extra and builds the views in initView. It then calls refreshGroupInfo,
 * which needs the adapter that initView creates. A subscription to groupInfoListChangeEvent
 * repeats that refresh whenever the group list changes and is dropped in onDestroy. Dissolve and
 * exit each send a request through the chat model and show a loading dialog while it runs; on
 * finish code 10000 they return to GroupsActivity.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewGridDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class GroupSetActivity extends BaseActivity {
    private String groupId;
    private GroupInfo groupInfo;

    private TextView tvGroupName;
    private GroupMemberAdapter groupMemberAdapter;
    private Button btnDissolveGroup;
    private Button btnExitGroup;
    private LoadingDialog loadingDialog;
    private LinearLayout llGroupName;
    private ImageView ivGroupNameArrowRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_set_activity);

        // The group must already be in the chat model under this id, since initView reads
        // groupInfo without a null check.
        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);

        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        btnDissolveGroup = (Button) findViewById(R.id.btn_dissolve_group);
        btnExitGroup = (Button) findViewById(R.id.btn_exit_group);
        llGroupName = (LinearLayout) findViewById(R.id.ll_group_name);
        ivGroupNameArrowRight = (ImageView) findViewById(R.id.iv_group_name_arrow_right);


        // Id "0" is the value GroupsActivity passes when starting a new group, so it gets the
        // add-group title.
        if (groupId.equals("0")) {
            setToolbarTitle(R.string.add_group);
        } else {
            setToolbarTitle(R.string.group_info);
        }

        initView();

        refreshGroupInfo();

        Subscription subscription = AppManager.getInstance().getChatModel().groupInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshGroupInfo();
            }
        });
        // Keyed by this instance's toString so that onDestroy removes exactly this screen's
        // subscription.
        SubscriptionUtility.add(GroupSetActivity.this.toString(), subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(GroupSetActivity.this.toString());
    }

    private void initView() {
        RecyclerView rvGroupMember = (RecyclerView) findViewById(R.id.rv_group_members);
        if (rvGroupMember != null) {
            // Four member tiles per row.
            rvGroupMember.setLayoutManager(new GridLayoutManager(this, 4));
            rvGroupMember.addItemDecoration(new RecyclerViewGridDecoration(this,
                    0, (int) getResources().getDimension(R.dimen.size_8)));
            // The adapter starts with the plain member list; action rows are added by setDataSet
            // during refreshGroupInfo.
            groupMemberAdapter = new GroupMemberAdapter(this, groupInfo.getGroupMemberInfoList(), groupInfo);
            // Set before setAdapter, because the adapter's holders only pick up a listener that
            // exists when they are created.
            groupMemberAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only the add and delete tiles react; clicking a real member does nothing.
                    if(groupMemberAdapter.getItem(position).getType() == GroupMemberAdapter.ADD_MEMBER) {
                        Intent intentAddMember = new Intent(GroupSetActivity.this, GroupAddMemberActivity.class);
                        intentAddMember.putExtra("INTENT_KEY_GROUP_ID",groupInfo.getId());
                        startActivity(intentAddMember);
                    }
                    else if(groupMemberAdapter.getItem(position).getType() == GroupMemberAdapter.DELETE_MEMBER) {
                        Intent intentDeleteMember = new Intent(GroupSetActivity.this, GroupDeleteMemberActivity.class);
                        intentDeleteMember.putExtra("INTENT_KEY_GROUP_ID",groupInfo.getId());
                        startActivity(intentDeleteMember);
                    }
                }
            });
            rvGroupMember.setAdapter(groupMemberAdapter);
        }

        // For the creator, dissolve is hidden for type -1 and shown for type 0, and other types
        // keep the layout's visibility. Exit is hidden and the name row becomes clickable. Other
        // users can only leave the group and cannot open the rename row.
        if (groupInfo.getCreator().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
            if(groupInfo.getType() == -1) {
                btnDissolveGroup.setVisibility(View.GONE);
            }
            else if(groupInfo.getType() == 0) {
                btnDissolveGroup.setVisibility(View.VISIBLE);
            }
            btnExitGroup.setVisibility(View.GONE);
            llGroupName.setClickable(true);
            ivGroupNameArrowRight.setVisibility(View.VISIBLE);
        } else {
            btnExitGroup.setVisibility(View.VISIBLE);
            btnDissolveGroup.setVisibility(View.GONE);
            llGroupName.setClickable(false);
            ivGroupNameArrowRight.setVisibility(View.GONE);
        }
    }

    private void refreshGroupInfo() {
        // Re-reads the group so that changes announced by the change event show up. A missing
        // group leaves the screen as it was.
        GroupInfo latestGroupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        if (latestGroupInfo != null) {
            groupInfo = latestGroupInfo;
            tvGroupName.setText(groupInfo.getName());
            // With no members left, neither dissolve nor exit is offered, overriding what initView
            // chose.
            if(groupInfo.getGroupMemberInfoList().size() == 0)
            {
                btnDissolveGroup.setVisibility(View.GONE);
                btnExitGroup.setVisibility(View.GONE);
            }

            // setDataSet does not notify on its own, so the full rebind follows.
            groupMemberAdapter.setDataSet(groupInfo.getGroupMemberInfoList());
            groupMemberAdapter.notifyDataSetChanged();
        }

    }

    public void onClickLlGroupName(View view) {
        Intent intentModifyGroupName = new Intent(this, ModifyGroupNameActivity.class);
        intentModifyGroupName.putExtra("INTENT_KEY_GROUP_ID", groupId);
        intentModifyGroupName.putExtra("INTENT_KEY_GROUP_NAME", groupInfo.getName());
        startActivity(intentModifyGroupName);
    }

    /**
     * Uses groupInfo's id, and refreshGroupInfo may have replaced groupInfo with a newer object
     * for the same group.
     */
    public void onClickBtnDissolveGroup(View view) {
        requestDissolveGroup(groupInfo.getId());
    }

    public void onClickBtnExitGroup(View view) {
        requestExitGroup(groupInfo.getId());
    }

    /**
     * Events other than StateChanged are ignored. The request's state then decides between showing
     * the loading dialog (Getting) and closing it (Finish). On finish code 10000, GroupsActivity
     * is started with CLEAR_TOP and SINGLE_TOP. If an instance is already in the task, this
     * removes the screens above it and reuses it instead of creating a new one. Any other code is
     * shown in a hint dialog.
     */
    private void requestDissolveGroup(String groupId) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getChatModel().requestResDissolveGroup(rr, groupId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event != ResManager.Event.StateChanged) {
                    return;
                }

                if (rr.state == ResRequest.ResRequestState.Getting) {
                    // The returned dialog is kept so that the Finish branch and the error handler
                    // close the same one.
                    loadingDialog = LoadingDialogUtil.showDialog(GroupSetActivity.this, loadingDialog);
                } else if (rr.state == ResRequest.ResRequestState.Finish) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intentGroups = new Intent(GroupSetActivity.this, GroupsActivity.class);
                        intentGroups.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentGroups.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentGroups);
                    } else {
                        RequestDialogUtil.show(GroupSetActivity.this,
                                R.string.hint, rr.finishCode);
                    }
                }

            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and is reported with code 11 in the same hint
                // dialog.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(GroupSetActivity.this,
                        R.string.hint, 11);
            }
        });
    }

    /**
     * Follows the same flow as requestDissolveGroup, but sends the exit-group request.
     */
    private void requestExitGroup(String groupId) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal =
                AppManager.getInstance().getChatModel().requestResExitGroup(rr, groupId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event != ResManager.Event.StateChanged) {
                    return;
                }

                if (rr.state == ResRequest.ResRequestState.Getting) {
                    loadingDialog = LoadingDialogUtil.showDialog(GroupSetActivity.this, loadingDialog);
                } else if (rr.state == ResRequest.ResRequestState.Finish) {
                    LoadingDialogUtil.closeDialog(loadingDialog);
                    if (rr.finishCode == 10000) {
                        Intent intentGroups = new Intent(GroupSetActivity.this, GroupsActivity.class);
                        intentGroups.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentGroups.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentGroups);
                    } else {
                        RequestDialogUtil.show(GroupSetActivity.this,
                                R.string.hint, rr.finishCode);
                    }
                }

            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(GroupSetActivity.this,
                        R.string.hint, 11);
            }
        });
    }

}
