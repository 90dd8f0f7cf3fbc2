/*
 * Lets the user pick people to add to a chat group, either while creating one (group id "0") or
 * for an existing group. onCreate loads the group from the chat model and wires the confirm
 * button. Choosing a center watch returns through onActivityResult, which calls
 * requestGetWatchBind. On success that calls refreshMemberList, which builds the candidate list
 * and redraws through initView and the adapter. Confirm sends either the whole rebuilt group or
 * only the selected members. All three requests share one loading dialog and close the activity on
 * finish code 10000.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchBindInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class GroupAddMemberActivity extends BaseActivity {

    // "0" means a new group is being created
    private String groupId;
    /**
     * Looked up by groupId and changed in place: onActivityResult sets its watch id, and the
     * creation path replaces its member list.
     */
    private GroupInfo groupInfo;

    private ImageView ivConfirm;

    private LinearLayout llChooseCenterWatch;
    private LinearLayout llCenterWatch;
    private LinearLayout llMember;

    private RoundImageView rivWatchHeadImage;
    private TextView tvWatchName;
    private TextView tvWatchPhone;
    
    /**
     * Watch shown in the header row; null when the watch manager has no entry for the group's
     * watch id.
     */
    private WatchInfo centerWatch;
    /**
     * Filled from the "watchbindlist" response entry; stays null until the first successful bind
     * request, and refreshMemberList then skips it.
     */
    private List<WatchBindInfo> watchBindInfoList;
    /**
     * Candidates built by refreshMemberList; while null or empty, initView keeps the confirm
     * button hidden.
     */
    private List<GroupMemberInfo> groupMemberInfoList;

    /**
     * Recreated by initView each time the candidate list is non-empty; refreshMemberList then
     * resets its data and selection.
     */
    private GroupAddMemberAdapter groupAddMemberAdapter;

    /**
     * Shared by all three requests; showDialog is given the previous instance and the returned one
     * is stored for closeDialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_member_activity);
        setToolbarTitle(R.string.add_member);
        groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
        // The same object the chat model holds is edited below.
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);

        ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupId.equals("0")) {
                    if (groupAddMemberAdapter.getSelectList().size() == 0) {
                        new ConfirmDialog.Builder(GroupAddMemberActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(R.string.please_select_member)
                                .setNegativeButton(R.string.got_it,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    } else {
                        // The creation path rebuilds the member list with the current user first,
                        // as type 0, and then the selected candidates in list order, because
                        // getSelectList sorts positions. Example: taps on rows 3 then 1 give
                        // [self, row 1, row 3].
                        groupInfo.getGroupMemberInfoList().clear();
                        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                        groupMemberInfo.setId(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
                        groupMemberInfo.setType(0);
                        groupMemberInfo.setNickName(AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
                        groupMemberInfo.setHeadImageUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
                        groupMemberInfo.setPhone(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone());
                        groupInfo.getGroupMemberInfoList().add(groupMemberInfo);
                        for (GroupMemberInfo selecteMemberInfo : groupAddMemberAdapter.getSelectList()) {
                            groupInfo.getGroupMemberInfoList().add(selecteMemberInfo);
                        }
                        requestAddGroup();
                    }
                } else {
                    // For an existing group only the selected members are sent, and groupInfo's
                    // member list is not changed here.
                    if (groupAddMemberAdapter.getSelectList().size() == 0) {
                        new ConfirmDialog.Builder(GroupAddMemberActivity.this)
                                .setTitle(R.string.hint)
                                .setMessage(R.string.please_select_member)
                                .setNegativeButton(R.string.got_it,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    } else {
                        requestAddGroupMember(groupAddMemberAdapter.getSelectList());
                    }
                }
            }
        });

        llChooseCenterWatch = (LinearLayout) findViewById(R.id.ll_choose_center_watch);
        llCenterWatch = (LinearLayout) findViewById(R.id.ll_center_watch);
        llMember = (LinearLayout) findViewById(R.id.ll_member);

        rivWatchHeadImage = (RoundImageView) findViewById(R.id.riv_watch_headimage);
        tvWatchName = (TextView) findViewById(R.id.tv_watch_name);
        tvWatchPhone = (TextView) findViewById(R.id.tv_watch_phone);

        initView();

        // An existing group fetches the bind list at once with its stored watch id; a new group
        // waits until a watch is picked.
        if (!groupId.equals("0")) {
            requestGetWatchBind();
        }
    }

    /**
     * Shows one of three states: no watch gives only the chooser row; a watch with no candidates
     * gives the watch row without confirm; a watch with candidates adds the member list and
     * confirm. The watch row is clickable only while creating a group, so only then can the watch
     * be changed.
     */
    private void initView() {
        if (groupId.equals("0")) {
            llCenterWatch.setClickable(true);
        } else {
            llCenterWatch.setClickable(false);
        }
        if (TextUtils.isEmpty(groupInfo.getWatchId())) {
            llChooseCenterWatch.setVisibility(View.VISIBLE);
            llCenterWatch.setVisibility(View.GONE);
            llMember.setVisibility(View.GONE);
            ivConfirm.setVisibility(View.GONE);
        } else {
            // If this lookup returns null, the header keeps whatever image and text it already
            // had.
            centerWatch = AppManager.getInstance().getWatchManagerModel().getWatchInfo(groupInfo.getWatchId());
            if (centerWatch != null) {
                if (!TextUtils.isEmpty(centerWatch.getHeadImageUrl())) {
                    Netroid.displayImage(centerWatch.getHeadImageUrl(), rivWatchHeadImage);
                } else {
                    // With no head image URL, the first system head image is shown instead.
                    Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], rivWatchHeadImage);
                }
                if (!TextUtils.isEmpty(centerWatch.getName())) {
                    tvWatchName.setText(centerWatch.getName());
                }
                if (!TextUtils.isEmpty(centerWatch.getWatchPhoneNum())) {
                    tvWatchPhone.setText(centerWatch.getWatchPhoneNum());
                }
            }
            llChooseCenterWatch.setVisibility(View.GONE);
            llCenterWatch.setVisibility(View.VISIBLE);
            // Both refreshMemberList and onCreate reach this point, so the state shown follows
            // whichever list is current.
            if (groupMemberInfoList == null || groupMemberInfoList.size() == 0) {
                ivConfirm.setVisibility(View.GONE);
            } else {
                llMember.setVisibility(View.VISIBLE);
                ivConfirm.setVisibility(View.VISIBLE);
                RecyclerView rvAddGroupMember = (RecyclerView) findViewById(R.id.rv_watch_contact);
                if (rvAddGroupMember != null) {
                    rvAddGroupMember.setHasFixedSize(true);
                    rvAddGroupMember.setLayoutManager(new LinearLayoutManager(this));
                    rvAddGroupMember.setItemAnimator(new RecyclerViewItemAnimator());
                    rvAddGroupMember.addItemDecoration(new RecyclerViewListDecoration(this,
                            LinearLayoutManager.VERTICAL));
                    groupAddMemberAdapter = new GroupAddMemberAdapter(this, groupMemberInfoList, null);
                    rvAddGroupMember.setAdapter(groupAddMemberAdapter);
                }
            }
        }
    }

    public void onClickLlChooseCenterWatch(View view) {
        Intent intent = new Intent(this, GroupChooseWatchActivity.class);
        // Request code 20 is the only code that onActivityResult handles.
        startActivityForResult(intent, 20);
    }

    public void onClickLlCenterWatch(View view) {
        Intent intent = new Intent(this, GroupChooseWatchActivity.class);
        // Passes the current watch id to the chooser, unlike onClickLlChooseCenterWatch.
        intent.putExtra("INTENT_KEY_WATCH_ID", groupInfo.getWatchId());
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chooser closed without returning an intent changes nothing.
        if (data == null) {
            return;
        }
        // The result code is not checked: any returned intent under code 20 replaces the watch id
        // and fetches that watch's bind list.
        if (requestCode == 20) {
            String watchId = data.getStringExtra("INTENT_KEY_WATCH_ID");
            groupInfo.setWatchId(watchId);
            requestGetWatchBind();
        }
    }

    /**
     * Builds candidates from two sources. First come watches the user is admin of, as type 1. Then
     * come users bound to the chosen watch, except the current user, each keeping its own type.
     * Ids already in the group are skipped, but an id found in both sources is added twice.
     * Example: group members [self, A] and bind list [self, A, B] add only B.
     */
    private void refreshMemberList() {
        groupMemberInfoList = new ArrayList<>();
        for (WatchInfo watchInfo : AppManager.getInstance().getWatchManagerModel().getWatchInfoList()) {
            if (watchInfo.isAdmin() && !isMemberInGroup(watchInfo.getId())) {
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.setId(watchInfo.getId());
                groupMemberInfo.setType(1);
                groupMemberInfo.setNickName(watchInfo.getName());
                groupMemberInfo.setHeadImageUrl(watchInfo.getHeadImageUrl());
                groupMemberInfo.setPhone(watchInfo.getWatchPhoneNum());
                groupMemberInfoList.add(groupMemberInfo);
            }
        }
        if (watchBindInfoList != null) {
            for (WatchBindInfo watchBindInfo : watchBindInfoList) {
                if (!watchBindInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId()) &&
                        !isMemberInGroup(watchBindInfo.getId())) {
                    GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                    groupMemberInfo.setId(watchBindInfo.getId());
                    groupMemberInfo.setType(watchBindInfo.getType());
                    groupMemberInfo.setNickName(watchBindInfo.getName());
                    groupMemberInfo.setHeadImageUrl(watchBindInfo.getHeadImageUrl());
                    groupMemberInfo.setPhone(watchBindInfo.getPhone());
                    groupMemberInfoList.add(groupMemberInfo);
                }
            }
        }
        // initView must run after the list is rebuilt, because it decides visibility and creates
        // the adapter from groupMemberInfoList.
        initView();
        // setDataSet clears the selection, so old positions never index the new list.
        if (groupAddMemberAdapter != null) {
            groupAddMemberAdapter.setDataSet(groupMemberInfoList);
            groupAddMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of the group's members comparing ids; the id must be non-null because equals is
     * called on it.
     */
    private boolean isMemberInGroup(String id) {
        boolean isMemberInGroup = false;
        for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
            if (id.equals(groupMemberInfo.getId())) {
                isMemberInGroup = true;
                break;
            }
        }
        return isMemberInGroup;
    }

    private void requestGetWatchBind() {
        final ResRequest rr = new ResRequest();
        // Fetches the bind list for whichever watch groupInfo currently holds; -1 is passed
        // through as given.
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel().requestResGetWatchBindList(rr, groupInfo.getWatchId(), -1);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events matter; the request's state is read from rr, which the
                // model updates.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 is the success branch; any other finish code is shown in a hint
                        // dialog.
                        if (rr.finishCode == 10000) {
                            // Unchecked cast of the parsed response entry to the bind list type.
                            watchBindInfoList = (List<WatchBindInfo>) rr.respDataClassMap.get("watchbindlist");
                            refreshMemberList();
                        } else {
                            RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // A stream error closes the dialog and reports code 11 rather than a server code.
                RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, 11);
            }
        });
    }

    /**
     * Sends the whole groupInfo, including the member list rebuilt by the confirm handler, and
     * closes the activity on success.
     */
    private void requestAddGroup() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResAddGroup(rr, groupInfo);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, 11);
            }
        });
    }

    /**
     * The parameter hides the field of the same name; only the selected members are sent, along
     * with the group.
     */
    private void requestAddGroupMember(List<GroupMemberInfo> groupMemberInfoList) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResAddGroupMember(rr, groupInfo, groupMemberInfoList);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(GroupAddMemberActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            finish();
                        } else {
                            RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(GroupAddMemberActivity.this, R.string.hint, 11);
            }
        });
    }
}
