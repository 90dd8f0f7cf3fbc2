/*
 * Builds the account screen: a head image plus a list of rows for nickname, an optional relation
 * with the child, phone, password, cache clearing and logout. initUserInfo reads the current user
 * and watch from AppManager, rebuilds the row list and installs a click listener whose positions
 * match the rows it just built. refresh reruns it and notifies the adapter whenever the user info
 * or the watch list changes. Tapping a row opens an editor activity, or a confirm dialog leading
 * to clearCache, which empties a temp folder and chat-related database tables, or to
 * requestLogout, which sends a logout request and returns to the login screen.
 */
package com.obsalin.watch2.GuangChuang.UI.User;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.User.UserInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Shared.ActivityCollector;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyHeadImageActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyNicknameActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewAdapter;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewItem;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Rebuilt in place by initUserInfo and never reassigned; it is the list handed to the adapter
     * below, which refresh notifies after each rebuild.
     */
    private List<RecyclerViewItem> userInfoList = new ArrayList<>();
    /**
     * Created during field initialization with this activity as context, before onCreate runs,
     * using user_info_item as the row layout.
     */
    private RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, userInfoList, 0, R.layout.user_info_item);
    private RoundImageView rivHeadImage;
    /**
     * Handle of the head image load in flight, kept so that a later initUserInfo can cancel it
     * before starting another.
     */
    private ImageLoader.ImageContainer ivContainer;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        setToolbarTitle(R.string.my_account);

        rivHeadImage = (RoundImageView) findViewById(R.id.riv_headimage);

        // initUserInfo fills the list before initRecyclerView attaches the adapter, so the first
        // layout already has every row.
        initUserInfo();
        initRecyclerView();

        // Both subscriptions call refresh and are stored under the same toString() key, which
        // onDestroy passes to SubscriptionUtility.remove.
        Subscription subscription = AppManager.getInstance().getUserModel().currentUserInfoChangedEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refresh();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // A watch list change can add or drop the relation row, which shifts the position of every
        // row after it.
        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refresh();
                    }
                });
        SubscriptionUtility.add(this.toString(),subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionUtility.remove(this.toString());
    }

    /**
     * Runs on create and on every refresh, and must run before notifyDataSetChanged so that the
     * adapter sees the new rows together with the matching listener.
     */
    private void initUserInfo() {
        UserInfo userInfo = AppManager.getInstance().getUserModel().getCurrentUserInfo();
        // The image is reloaded only when the user has a head image URL; any earlier load is
        // cancelled first and its handle is replaced by the new one. With an empty URL,
        // rivHeadImage is left untouched.
        if (!TextUtils.isEmpty(userInfo.getHeadImage())) {
            if (ivContainer != null) {
                ivContainer.cancelRequest();
                ivContainer = null;
            }
            if (!TextUtils.isEmpty(userInfo.getHeadImage())) {
                ivContainer = Netroid.displayImage(userInfo.getHeadImage(), rivHeadImage);
            } else {
                ivContainer = Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], rivHeadImage);
            }
        }

        // True when a current watch exists; it decides both whether the relation row is added and
        // which click listener is installed.
        boolean isShowRelation = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null ? true : false;


        // Cleared before rebuilding, so repeated refreshes do not append duplicate rows.
        userInfoList.clear();
        RecyclerViewItem item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_nickname_icon);
        item.setTitle(getString(R.string.nickname));
        item.setContent(userInfo.getName());
        // Each row that opens another activity sets the end image to true, while the cache and
        // logout rows, which open dialogs instead, set it to false.
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        // The relation text comes from the current watch, not from the user record, and the row is
        // shown only while a watch is selected.
        if (isShowRelation) {
            item = new RecyclerViewItem();
            item.setIconResId(R.drawable.userinfo_relation_icon);
            item.setTitle(getString(R.string.relation_with_child));
            item.setContent(AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo().getRelation());
            item.setIsEndImageExists(true);
            userInfoList.add(item);
        }

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_editphone_icon);
        item.setTitle(getString(R.string.edit_phone));
        item.setContent(userInfo.getPhone());
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_editpassword_icon);
        item.setTitle(getString(R.string.edit_password));
        item.setIsEndImageExists(true);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_clearcache_icon);
        item.setTitle(getString(R.string.clear_cache));
        item.setIsEndImageExists(false);
        userInfoList.add(item);

        item = new RecyclerViewItem();
        item.setIconResId(R.drawable.userinfo_logout_icon);
        item.setTitle(getString(R.string.logout));
        item.setIsEndImageExists(false);
        userInfoList.add(item);

        // Row positions depend on isShowRelation, so each case gets its own listener. With a
        // watch, the rows are nickname 0, relation 1, phone 2, password 3, cache 4 and logout 5.
        // Without one, the relation row is absent, so phone becomes 1, password 2, cache 3 and
        // logout 4. Adding or reordering a row means updating both switches.
        if (isShowRelation) {
            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Position is the adapter index into userInfoList, and the default case
                    // ignores any position past the last row.
                    switch (position) {
                        //修改昵称
                        case 0:
                            Intent intentModifyNickname = new Intent(UserInfoActivity.this, ModifyNicknameActivity.class);
                            startActivity(intentModifyNickname);
                            break;
                        //修改与孩子的关系
                        case 1:
                            Intent intentRelationWithChild = new Intent(UserInfoActivity.this, UserRelationWithChildActivity.class);
                            intentRelationWithChild.putExtra("INTENT_KEY_RELATION_TYPE", 1);
                            startActivity(intentRelationWithChild);
                            break;
                        //更换手机号码
                        case 2:
                            Intent intentModifyPhone = new Intent(UserInfoActivity.this, UserModifyPhoneActivity.class);
                            startActivity(intentModifyPhone);
                            break;
                        //修改密码
                        case 3:
                            Intent intentModifyPassword = new Intent(UserInfoActivity.this, UserModifyPasswordActivity.class);
                            startActivity(intentModifyPassword);
                            break;
                        //清除缓存
                        case 4:
                            // Cache clearing deletes files and database rows, so it runs only from
                            // the positive button, after the dialog is dismissed; the negative
                            // button just dismisses.
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confirm_clear_cache)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            clearCache();
                                        }
                                    }).show();
                            break;
                        //注销
                        case 5:
                            // Logout likewise waits for confirmation, after which requestLogout
                            // sends the request and navigates away.
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confrim_logout)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            requestLogout();
                                        }
                                    }).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Performs the same actions as the listener above, one position lower from the phone
            // row onward because there is no relation row.
            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        //修改昵称
                        case 0:
                            Intent intentModifyNickname = new Intent(UserInfoActivity.this, ModifyNicknameActivity.class);
                            startActivity(intentModifyNickname);
                            break;
                        //更换手机号码
                        case 1:
                            Intent intentModifyPhone = new Intent(UserInfoActivity.this, UserModifyPhoneActivity.class);
                            startActivity(intentModifyPhone);
                            break;
                        //修改密码
                        case 2:
                            Intent intentModifyPassword = new Intent(UserInfoActivity.this, UserModifyPasswordActivity.class);
                            startActivity(intentModifyPassword);
                            break;
                        //清除缓存
                        case 3:
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confirm_clear_cache)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            clearCache();
                                        }
                                    }).show();
                            break;
                        //注销
                        case 4:
                            new ConfirmDialog.Builder(UserInfoActivity.this)
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.confrim_logout)
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            requestLogout();
                                        }
                                    }).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Invoked from both change subscriptions; it rebuilds the rows and the listener, then tells
     * the adapter that the whole data set changed.
     */
    private void refresh() {
        initUserInfo();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView() {
        // Rows are laid out as a vertical list with a divider decoration, and the adapter is set
        // after the layout manager and the decoration.
        RecyclerView rvUserInfo = (RecyclerView) findViewById(R.id.rv_user_info);
        rvUserInfo.setLayoutManager(new LinearLayoutManager(this));
        rvUserInfo.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        rvUserInfo.setAdapter(adapter);
    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute; it opens the head image editor with modify type 0.
     */
    public void onClickLlHeadImage(View view) {
        Intent intentHeadImage = new Intent(this, ModifyHeadImageActivity.class);
        intentHeadImage.putExtra("INTENT_KEY_MODIFY_TYPE", 0);
        startActivity(intentHeadImage);
    }

    /**
     * Deletes the direct entries of the Temp folder under AppConst.SD_PATH, then empties the chat
     * messages, group unread counts and message info in the database. listFiles returns null when
     * the folder is missing or is not a directory, so the null check skips the loop instead of
     * throwing.
     */
    private void clearCache() {
        File chatMsgFile = new File(AppConst.SD_PATH + "/obsalin/BabyWatch/Temp");
        File[] files = chatMsgFile.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        AppManager.getInstance().getDataBase().deleteAllChatMsg();
        AppManager.getInstance().getDataBase().deleteAllGroupUnreadCount();
        AppManager.getInstance().getDataBase().deleteAllMsgInfo();
    }

    /**
     * Progress arrives as StateChanged events, with the state held in rr. Getting shows the
     * loading dialog. Finish closes it, calls ActivityCollector.removeAll and starts
     * UserLoginActivity.
     */
    private void requestLogout() {
        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal = AppManager.getInstance().getUserModel().requestResLogout(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // The existing dialog is passed back in and the returned one is kept, so
                        // the Finish branch closes the dialog that is actually shown.
                        loadingDialog = LoadingDialogUtil.showDialog(UserInfoActivity.this, loadingDialog);

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);

                        //关闭所有Activity
                        ActivityCollector.removeAll();
                        //跳转到登录页
                        Intent intentLogin = new Intent(UserInfoActivity.this, UserLoginActivity.class);
                        startActivity(intentLogin);
                    }

                }
            }
        }, new Action1<Throwable>() {
            // A failed logout request also calls ActivityCollector.removeAll and opens the login
            // screen, reaching the same end state as a finished request.
            @Override
            public void call(Throwable throwable) {
                //关闭所有Activity
                ActivityCollector.removeAll();
                //跳转到登录页
                Intent intentLogin = new Intent(UserInfoActivity.this, UserLoginActivity.class);
                startActivity(intentLogin);
            }
        });
    }
}
