/*
 * Lets the user pick members to remove from a group and sends the removal request. onCreate reads
 * a group id from the intent, fetches the group from the chat model, and builds the candidate list
 * according to the group's type. That list goes to a multi-select adapter. The confirm icon shows
 * a hint dialog when nothing is selected; otherwise it passes the selected members to
 * requestDeleteGroupMember. That method follows the request's state through an observable, showing
 * and closing a loading dialog and closing the screen on success. The candidate list must exist
 * before the adapter is created, because the adapter sizes its selection flags from it.
 */
package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupMemberInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItemAnimator;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class GroupDeleteMemberActivity extends BaseActivity {
    /**
     * Looked up once in onCreate. Both initGroupMemberInfoList and the delete request read it, so
     * the intent's group id must name a group the chat model holds.
     */
    private GroupInfo groupInfo;
    private String groupId;
    private List<GroupMemberInfo> groupMemberInfoList;

    private GroupDeleteMemberAdapter groupDeleteMemberAdapter;

    /**
     * Shared by the request callbacks, so the Finish state and the error path close the same
     * dialog that the Getting state opened.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_delete_member_activity);

        // 设置显示标题
        setToolbarTitle(R.string.delete_group_member);

        // 初始化标题栏
        ImageView ivConfirm = (ImageView) findViewById(R.id.iv_toolbar_confirm);
        ivConfirm.setVisibility(View.VISIBLE);

        // 获取参数
        Intent intent = getIntent();
        groupId = intent.getStringExtra("INTENT_KEY_GROUP_ID");

        // 初始化数据
        groupInfo = AppManager.getInstance().getChatModel().getGroupInfo(groupId);
        initGroupMemberInfoList();

        RecyclerView rvGroupMember = (RecyclerView) findViewById(R.id.rv_group_member);
        if (rvGroupMember != null) {
            rvGroupMember.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvGroupMember.setLayoutManager(linearLayoutManager);

            rvGroupMember.addItemDecoration(new RecyclerViewListDecoration(this, LinearLayoutManager.VERTICAL));
            rvGroupMember.setItemAnimator(new RecyclerViewItemAnimator());

            // Passing null starts with nothing selected; the adapter then creates its own empty
            // selection list.
            groupDeleteMemberAdapter = new GroupDeleteMemberAdapter(this, groupMemberInfoList, null);
            rvGroupMember.setAdapter(groupDeleteMemberAdapter);
        }

        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送数据给后台
                if (groupDeleteMemberAdapter.getSelectList().size() == 0) {
                    new ConfirmDialog.Builder(GroupDeleteMemberActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.please_select_member)
                            .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    requestDeleteGroupMember(groupDeleteMemberAdapter.getSelectList());
                }
            }
        });
    }

    /**
     * Fills groupMemberInfoList with the members that may be removed, according to the group type.
     * A type other than 1, 0 or -1 matches no case and leaves the list empty, so the screen shows
     * no rows.
     */
    private void initGroupMemberInfoList() {
        groupMemberInfoList = new ArrayList<GroupMemberInfo>();

        switch (groupInfo.getType()) {
            case 1:
                // 显示所有群成员
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    groupMemberInfoList.add(groupMemberInfo);
                }
                break;
            case 0:
                // 显示除本人外的成员
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    // Each member's id is compared with equals against the current user's id, so
                    // the user is never offered for self-removal in this group type.
                    if (!groupMemberInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                        groupMemberInfoList.add(groupMemberInfo);
                    }
                }
                break;
            case -1:
                // 显示除本人和手表外的成员
                for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
                    // Both the current user and the member whose id equals the group's watch id
                    // are left out. For example, members [user, watch, parent] become [parent].
                    if (!groupMemberInfo.getId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())
                        && !groupMemberInfo.getId().equals(groupInfo.getWatchId())) {
                        groupMemberInfoList.add(groupMemberInfo);
                    }
                }
                break;
        }
    }

    private void requestDeleteGroupMember(List<GroupMemberInfo> groupMemberInfoList) {
        // The same request object is passed to the chat model and read inside the callback, where
        // its state and finishCode show the stage the request has reached. It is final so the
        // anonymous class can capture it.
        final ResRequest resRequest = new ResRequest();

        Observable<ResManager.Event> signal = AppManager.getInstance().getChatModel().requestResDeleteGroupMember(resRequest, groupInfo, groupMemberInfoList);
        signal.subscribe(
                new Action1<ResManager.Event>() {
                    @Override
                    public void call(ResManager.Event event) {
                        // Only StateChanged events are acted on; any other event value is ignored.
                        if (event == ResManager.Event.StateChanged) {
                            if (resRequest.state == ResRequest.ResRequestState.Getting) {
                                // 显示加载动画
                                loadingDialog = LoadingDialogUtil.showDialog(GroupDeleteMemberActivity.this, loadingDialog);
                            } else if (resRequest.state == ResRequest.ResRequestState.Finish) {
                                // 关闭加载动画
                                LoadingDialogUtil.closeDialog(loadingDialog);

                                // 10000 is the only finish code treated as success; the screen
                                // then closes without setting a result. Any other code is passed
                                // to RequestDialogUtil, which shows a hint dialog for that code.
                                if (resRequest.finishCode == 10000) {
                                    finish();
                                } else {
                                    RequestDialogUtil.show(GroupDeleteMemberActivity.this, R.string.hint, resRequest.finishCode);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // In RxJava an error ends the stream without a Finish state, so this path must
                    // close the dialog itself and pass a fixed code to the hint dialog.
                    @Override
                    public void call(Throwable throwable) {
                        // 关闭加载动画
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 显示系统异常提示框
                        RequestDialogUtil.show(GroupDeleteMemberActivity.this, R.string.hint, 11);
                    }
                }
        );
    }
}
