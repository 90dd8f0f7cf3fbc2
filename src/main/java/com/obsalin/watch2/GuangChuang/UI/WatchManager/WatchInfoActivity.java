/*
 * Shows one watch's profile (nickname, sex, birth date, optional height and weight, phone number
 * and head image) and lets the user edit it or unbind the watch. onCreate builds the reusable row
 * objects and adapter, picks the watch from saved state or the launching intent, subscribes to the
 * watch manager's current-watch and list-changed events, renders once, then asks the server for
 * the watch list. Each row editor is started with request code 14 and hands back an updated
 * WatchInfo, which onActivityResult stores and re-renders. Both subscriptions are filed under this
 * activity's toString key and dropped in onDestroy. Back navigation, including after a successful
 * unbind, goes to MainActivity.
 */
package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Home.MainActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyBirthActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyHeadImageActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyHeightActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyNicknameActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifySexActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ModifyWeightActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WatchInfoActivity extends BaseActivity {
    /**
     * Handle for the head-image load in flight; refreshWatchInfoList cancels it before starting a
     * new load so an older image cannot land over a newer one.
     */
    private ImageLoader.ImageContainer ivContainer;
    private RoundImageView rivHeadImage;
    /**
     * Rows the adapter shows, refilled in place on each refresh; the order rows are added is the
     * order on screen.
     */
    private List<WatchInfoItem> watchInfoItemList = new ArrayList<>();
    /**
     * setItem is the sex row. All rows are created once in initWatchInfoList and reused; a refresh
     * only changes their content and end-image flag.
     */
    private WatchInfoItem setItem, birthdayItem, heightItem, weightItem, watchPhoneItem;
    /**
     * Watch being shown; may be null after onCreate, in which case refreshWatchInfoList falls back
     * to the model's current watch.
     */
    private WatchInfo watchInfo;
    private WatchInfoItem nicknameItem;
    private WatchInfoAdapter adapter;
    /**
     * Shared by both requests: showDialog receives the previous instance and its return value
     * replaces it, and every finish or error path closes it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_info_activity);
        setToolbarTitle(R.string.watch_info);
        rivHeadImage = (RoundImageView) findViewById(R.id.riv_headimage);
        // Must run before any refresh, because refreshWatchInfoList dereferences the row objects
        // and the adapter created here.
        initWatchInfoList();
        //得到当前操作的手表信息
        if (savedInstanceState != null) {
            // The saved copy wins over the intent so edits taken in through onActivityResult
            // survive recreation; if both are null, refresh uses the current watch.
            watchInfo = (WatchInfo) savedInstanceState.get("INTENT_KEY_WATCH_INFO");
        } else {
            watchInfo = (WatchInfo) getIntent().getSerializableExtra("INTENT_KEY_WATCH_INFO");
        }
        //监听操作的手表发生变化事件
        Subscription subscription = AppManager.getInstance().getWatchManagerModel()
                .getCurrentWatchIdChangedEvent().subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        // The id is ignored; refresh re-renders watchInfo and consults the model's
                        // current watch only when watchInfo is null.
                        refreshWatchInfoList();
                    }
                });
        // Both subscriptions share this key so the single remove in onDestroy drops them together
        // and no callback reaches a destroyed activity.
        SubscriptionUtility.add(this.toString(), subscription);
        //监听手表信息列表更新事件
        subscription = AppManager.getInstance().getWatchManagerModel()
                .getWatchInfoListChangedEvent().subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        refreshWatchInfoList();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);
        // Shows what is already known before the network request below returns.
        refreshWatchInfoList();
        //请求获取所有手表资料
        requestGetWatchInfoList();
    }

    @Override
    protected void onDestroy() {
        SubscriptionUtility.remove(this.toString());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the latest watch, edits included, under the same key onCreate reads back.
        outState.putSerializable("INTENT_KEY_WATCH_INFO", watchInfo);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity forward and finishes the
        // activities above it, this one included, instead of stacking a new home screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void onClickLlHeadImage(View view) {
        // Only an admin can change the head image; other taps are ignored silently.
        if (this.watchInfo != null && this.watchInfo.isAdmin()) {
            Intent intentHeadImage = new Intent(this, ModifyHeadImageActivity.class);
            intentHeadImage.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
            intentHeadImage.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
            startActivityForResult(intentHeadImage, 14);
        }
    }

    public void onClickBtnUnbind(View view) {
        // No null check here, so watchInfo must be set before the button is tapped. Admins pick an
        // unbind type on another screen; other users confirm and unbind only themselves.
        if (this.watchInfo.isAdmin()) {
            Intent intent = new Intent(this, WatchUnbindTypeActivity.class);
            intent.putExtra("INTENT_KEY_WATCH_ID", watchInfo.getId());
            startActivity(intent);
        } else {
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.hint).setMessage(R.string.confirm_unbind_self)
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
                            // Passes the field as it is at confirm time, not when the dialog was
                            // built.
                            requestUnBindWatch(watchInfo);
                        }
                    })
                    .show();
        }
    }

    /**
     * Each editor is started with code 14 and, except the phone editor, with modify type 1; sex,
     * birth, height, weight and phone editors open only for an admin.
     */
    private void initWatchInfoList() {
        nicknameItem = new WatchInfoItem();
        nicknameItem.setIconResId(R.drawable.userinfo_nickname_icon);
        nicknameItem.setTitle(getString(R.string.nickname));
        nicknameItem.setIsEndImageExists(true);
        // The nickname editor opens with no admin check, and its end image is set once here
        // instead of following isAdmin on each refresh.
        nicknameItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentName = new Intent(WatchInfoActivity.this, ModifyNicknameActivity.class);
                intentName.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                intentName.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                startActivityForResult(intentName, 14);
            }
        });
        setItem = new WatchInfoItem();
        setItem.setIconResId(R.drawable.info_sex);
        setItem.setTitle(getString(R.string.sex));
        setItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchInfo != null && watchInfo.isAdmin()) {
                    Intent intentSex = new Intent(WatchInfoActivity.this, ModifySexActivity.class);
                    intentSex.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentSex.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentSex, 14);
                }
            }
        });
        birthdayItem = new WatchInfoItem();
        birthdayItem.setIconResId(R.drawable.info_phone_birth);
        birthdayItem.setTitle(getString(R.string.birth));
        birthdayItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchInfo != null && watchInfo.isAdmin()) {
                    Intent intentBirth = new Intent(WatchInfoActivity.this, ModifyBirthActivity.class);
                    intentBirth.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentBirth.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentBirth, 14);
                }
            }
        });
        heightItem = new WatchInfoItem();
        heightItem.setIconResId(R.drawable.info_height);
        heightItem.setTitle(getString(R.string.height));
        heightItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchInfo != null && watchInfo.isAdmin()) {
                    Intent intentHeight = new Intent(WatchInfoActivity.this, ModifyHeightActivity.class);
                    intentHeight.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentHeight.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentHeight, 14);
                }
            }
        });
        weightItem = new WatchInfoItem();
        weightItem.setIconResId(R.drawable.info_weight);
        weightItem.setTitle(getString(R.string.weight));
        weightItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchInfo != null && watchInfo.isAdmin()) {
                    Intent intentWeight = new Intent(WatchInfoActivity.this, ModifyWeightActivity.class);
                    intentWeight.putExtra("INTENT_KEY_MODIFY_TYPE", 1);
                    intentWeight.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentWeight, 14);
                }
            }
        });
        watchPhoneItem = new WatchInfoItem();
        watchPhoneItem.setIconResId(R.drawable.info_phone_number);
        watchPhoneItem.setTitle(getString(R.string.watch_phone_number));
        watchPhoneItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchInfo != null && watchInfo.isAdmin()) {
                    // Unlike the other rows, this editor gets no modify type extra, only the
                    // watch.
                    Intent intentWatchPhoneNumber = new Intent(WatchInfoActivity.this, ModifyWatchPhoneNumberActivity.class);
                    intentWatchPhoneNumber.putExtra("INTENT_KEY_WATCH_INFO", watchInfo);
                    startActivityForResult(intentWatchPhoneNumber, 14);
                }
            }
        });
        RecyclerView rvWatchInfo = (RecyclerView) findViewById(R.id.rv_watch_info);
        if (rvWatchInfo != null) {
            rvWatchInfo.setHasFixedSize(true);
            rvWatchInfo.setLayoutManager(new LinearLayoutManager(this));
            rvWatchInfo.addItemDecoration(new RecyclerViewListDecoration(this,
                    LinearLayoutManager.VERTICAL));
            // The adapter receives the same list instance that refreshWatchInfoList clears and
            // refills.
            adapter = new WatchInfoAdapter(watchInfoItemList);
            rvWatchInfo.setAdapter(adapter);
        }
    }

    private void refreshWatchInfoList() {
        // Only fills a missing watch; a watch already held is kept even if the model's current
        // watch has changed.
        if (watchInfo == null) {
            watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        }
        if (watchInfo != null) {
            //手表头像
            if (ivContainer != null) {
                ivContainer.cancelRequest();
                ivContainer = null;
            }
            // An empty or null URL falls back to the first entry of the system head images.
            if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl())) {
                ivContainer = Netroid.displayImage(
                        watchInfo.getHeadImageUrl(), rivHeadImage);
            } else {
                ivContainer = Netroid.displayImage(
                        AppConstUI.SYSTEM_HEADIMAGE_URL[0], rivHeadImage);
            }
            // Skin settings decide whether height and weight rows appear, so the list holds four
            // to six rows; with both off it is nickname, sex, birth, phone.
            boolean isShowWatchHeight = AppManager.getInstance().getWatchSkinModel().isShowWatchHeight(this);
            boolean isShowWatchWeight = AppManager.getInstance().getWatchSkinModel().isShowWatchWeight(this);
            watchInfoItemList.clear();
            nicknameItem.setContent(watchInfo.getName());
            watchInfoItemList.add(nicknameItem);
            setItem.setContent(watchInfo.getSex().toString(this));
            // The end image, presumably an arrow, appears only for admins, matching the admin
            // checks in the click listeners.
            setItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(setItem);
            birthdayItem.setContent(watchInfo.getBirth());
            birthdayItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(birthdayItem);
            if (isShowWatchHeight) {
                // Joins the value and the unit string with no separator, so the unit text must
                // carry any spacing.
                heightItem.setContent(watchInfo.getHeight() + getString(R.string.cm));
                heightItem.setIsEndImageExists(watchInfo.isAdmin());
                watchInfoItemList.add(heightItem);
            }
            if (isShowWatchWeight) {
                weightItem.setContent(watchInfo.getWeight() + getString(R.string.kg));
                weightItem.setIsEndImageExists(watchInfo.isAdmin());
                watchInfoItemList.add(weightItem);
            }
            watchPhoneItem.setContent(watchInfo.getWatchPhoneNum());
            watchPhoneItem.setIsEndImageExists(watchInfo.isAdmin());
            watchInfoItemList.add(watchPhoneItem);
            // The whole list is redrawn because rows may have been added or removed.
            adapter.setDataSet(watchInfoItemList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //更新手表信息
        if (data != null && requestCode == 14) {
            watchInfo = (WatchInfo) data.getSerializableExtra("INTENT_KEY_WATCH_INFO");
            refreshWatchInfoList();
        }
    }

    private void requestUnBindWatch(WatchInfo watchInfo) {
        final ResRequest rr = new ResRequest();
        // The parameter shadows the field of the same name; the id comes from the watch passed in.
        String watchId = watchInfo.getId();
        int type = 1;
        String userId = AppManager.getInstance().getUserModel().getCurrentUserInfo().getId();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel()
                .requestResUnBind(rr, watchId, type, userId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(final ResManager.Event event) {
                // Only StateChanged events act; the request state is read from rr, which the model
                // updates before emitting.
                if (event == ResManager.Event.StateChanged) {
                    //显示加载对话框
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(
                                WatchInfoActivity.this, loadingDialog);
                    }
                    //显示请求结果
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        //关闭进度条
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        //请求成功则返回主页，失败则显示错误代码
                        if (rr.finishCode == 10000) {
                            onBackPressed();
                        } else {
                            RequestDialogUtil.show(WatchInfoActivity.this,
                                    R.string.unbind_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the dialog and reports code 11 through the same failure
                // dialog.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(WatchInfoActivity.this,
                        R.string.unbind_fail, 11);
            }
        });
    }

    /**
     * The response is not read here; this only drives the loading dialog, so any redraw depends on
     * the list-changed subscription made in onCreate.
     */
    private void requestGetWatchInfoList() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchManagerModel()
                .requestResGetWatchInfoList(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(final ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    //显示加载对话框
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(
                                WatchInfoActivity.this, loadingDialog);
                    }
                    //关闭加载对话框
                    else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
            }
        });
    }
}
