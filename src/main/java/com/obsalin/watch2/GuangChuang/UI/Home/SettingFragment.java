/*
 * Shows a settings list whose rows depend on whether a current watch is selected, and opens a
 * settings screen for most rows. onCreate builds every row object and the adapter once through
 * initSettingList. refreshList then chooses which of those rows sit in settingList and tells the
 * adapter; it runs when the view is built, on each resume, and whenever the current watch id or
 * the watch list changes. Other events only update single rows: new messages light the message
 * row's red dot, and user info changes reload the account icon. All subscriptions, including the
 * one for a remote shutdown request, are stored under this fragment's toString key and dropped
 * together in onDestroyView.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.GuangChuang.UI.Setting.AppSetActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.User.UserInfoActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.ClassTimeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.SetVolumeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.SetWifiActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.TimingSwitchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.WatchAlertModeActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchConfigAndStatus.WatchQuickSwitchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.AboutWatchActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.CaptureActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.WatchInfoActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class SettingFragment extends BaseFragment {
    /**
     * Every row is created once in initSettingList and kept in these fields. refreshList can
     * therefore put the same objects back into the list, and the refresh methods can find a row's
     * position with contains and indexOf.
     */
    private SettingItem appSettingHeader;
    private SettingItem myInfoItem;
    private SettingItem appSettingItem;
    private SettingItem watchSettingHeader;
    private SettingItem addWatchItem;
    private SettingItem aboutWatchItem;
    private SettingItem watchFunctionHeader;
    private SettingItem quickSwitchItem;
    private SettingItem wifiItem;
    private SettingItem classTimeItem;
    private SettingItem alertModeItem;
    private SettingItem volumeItem;
    private SettingItem timingSwitchItem;
    private SettingItem shutdownItem;
    private SettingItem msgItem;
    private SettingItem watchInfoItem;


    /**
     * Cleared and refilled in place but never reassigned, so the object passed to SettingAdapter
     * stays the one being edited.
     */
    private List<SettingItem> settingList = new ArrayList<>();
    private SettingAdapter adapter;
    /**
     * Stored so that the Finish and error callbacks of the shutdown request close the dialog that
     * the Getting state showed; it is also passed back into showDialog on later Getting states.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows and adapter must exist before onCreateView, which hands the adapter to the
        // RecyclerView; getString here relies on the fragment being attached, which it is by
        // onCreate.
        initSettingList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_setting_fragment, container, false);

        RecyclerView rvSetting = (RecyclerView) view.findViewById(R.id.rv_setting);
        rvSetting.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSetting.setAdapter(adapter);
        rvSetting.addItemDecoration(new RecyclerViewListDecoration(getActivity(), LinearLayoutManager.VERTICAL));



        // The current watch id and the watch list decide which rows refreshList shows, so a change
        // to either one rebuilds the whole list.
        Subscription subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshList();
            }
        });
        // Every subscription is filed under this.toString(), the same key onDestroyView removes,
        // so none outlives the view.
        SubscriptionUtility.add(this.toString(), subscription);

        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refreshList();
            }
        });
        SubscriptionUtility.add(this.toString(), subscription);

        // A new message only switches the message row's dot on; the exact unread count is read
        // again in onResume through refreshRedDot.
        subscription = AppManager.getInstance().getDataBase().newMsgNotificationEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUnreadMsg();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // A change to the current user's info only redraws the account row's icon, not the whole
        // list.
        subscription = AppManager.getInstance().getUserModel().currentUserInfoChangedEvent
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshUserHeadImage();
                    }
                });
        SubscriptionUtility.add(this.toString(), subscription);

        // Runs once here so the first display matches the current user and watch without waiting
        // for an event; refreshList may replace the five starting rows from initSettingList.
        refreshUserHeadImage();
        refreshList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes every subscription under this key, including one still open from
        // requestRemotesShutdown, so later events no longer reach this fragment once its view is
        // gone.
        SubscriptionUtility.remove(this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to the fragment rebuilds the rows for the current watch and skin flags, then
        // reads the unread message count from the database.
        refreshList();
        refreshRedDot();
    }

    /**
     * msgItem is only in the list while a current watch exists, so with no watch nothing happens.
     * The dot is forced on and MainActivity is given 1 rather than a real count. getActivity()
     * must be a MainActivity, or the cast throws ClassCastException.
     */
    private void refreshUnreadMsg() {
        if (settingList.contains(msgItem)) {
            msgItem.setRedDotVisible(true);
            adapter.notifyItemChanged(settingList.indexOf(msgItem));

            ((MainActivity)getActivity()).refreshMsgRedDot(1);
        }
    }

    /**
     * Sets the message dot from the stored unread count. For example, a count of 3 shows the dot
     * and passes 3 to MainActivity, while 0 hides it. Like refreshUnreadMsg, it does nothing when
     * no watch is current.
     */
    private void refreshRedDot()
    {
        if (settingList.contains(msgItem)) {
            int unreadMsgCount = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCount();
            msgItem.setRedDotVisible(unreadMsgCount > 0);
            adapter.notifyItemChanged(settingList.indexOf(msgItem));

            ((MainActivity)getActivity()).refreshMsgRedDot(unreadMsgCount);
        }
    }


    /**
     * Creates every row once, attaches each click to its screen, then fills settingList with the
     * five rows used when no watch is current and builds the adapter over it. The three headers
     * use view type 0, the account and watch info rows type 1, and the shutdown row type 3. The
     * other rows keep whatever type SettingItem starts with.
     */
    private void initSettingList() {
        appSettingHeader = new SettingItem();
        appSettingHeader.setViewType(0);
        appSettingHeader.setTitle(getString(R.string.app_setting));

        myInfoItem = new SettingItem();
        myInfoItem.setViewType(1);
        myInfoItem.setTitle(getString(R.string.my_account));
        // The account icon starts from the current user's head image and is updated later by
        // refreshUserHeadImage.
        myInfoItem.setIconUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
        myInfoItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentUserInfo = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intentUserInfo);
            }
        });

        appSettingItem = new SettingItem();
        appSettingItem.setIconResId(R.drawable.setting_setting);
        appSettingItem.setTitle(getString(R.string.apps_setting));
        appSettingItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAppSet = new Intent(getActivity(), AppSetActivity.class);
                startActivity(intentAppSet);
            }
        });

        watchSettingHeader = new SettingItem();
        watchSettingHeader.setViewType(0);
        watchSettingHeader.setTitle(getString(R.string.watch_setting));

        addWatchItem = new SettingItem();
        addWatchItem.setIconResId(R.drawable.add);
        addWatchItem.setTitle(getString(R.string.please_bind_watch));
        addWatchItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });

        watchInfoItem = new SettingItem();
        // This row's icon URL is not set here; refreshList sets it from the current watch on each
        // rebuild.
        watchInfoItem.setViewType(1);
        watchInfoItem.setTitle(getString(R.string.watch_info));
        watchInfoItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the watch info screen only while a current watch exists; with none, the
                // click does nothing.
                if (AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() != null)
                {
                    Intent intentWatchInfo = new Intent(getActivity(), WatchInfoActivity.class);
                    startActivity(intentWatchInfo);
                }
            }
        });

        aboutWatchItem = new SettingItem();
        aboutWatchItem.setIconResId(R.drawable.about_watch);
        aboutWatchItem.setTitle(getString(R.string.about_watch));
        aboutWatchItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAboutWatch = new Intent(getActivity(), AboutWatchActivity.class);
                startActivity(intentAboutWatch);
            }
        });

        watchFunctionHeader = new SettingItem();
        watchFunctionHeader.setViewType(0);
        watchFunctionHeader.setTitle(getString(R.string.watch_function_setting));

        quickSwitchItem = new SettingItem();
        quickSwitchItem.setIconResId(R.drawable.setting_switch);
        quickSwitchItem.setTitle(getString(R.string.fast_switch));
        quickSwitchItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentQuickSwitch = new Intent(getActivity(), WatchQuickSwitchActivity.class);
                startActivity(intentQuickSwitch);
            }
        });

        wifiItem = new SettingItem();
        wifiItem.setIconResId(R.drawable.setting_wifi);
        wifiItem.setTitle(getString(R.string.wifi_setting));
        wifiItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetWifi = new Intent(getActivity(), SetWifiActivity.class);
                startActivity(intentSetWifi);
            }
        });

        msgItem = new SettingItem();
        msgItem.setIconResId(R.drawable.setting_notification);
        msgItem.setTitle(getString(R.string.message_notification));
        msgItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMsgNotification = new Intent(getActivity(), MsgNotificationActivity.class);
                startActivity(intentMsgNotification);
            }
        });

        classTimeItem = new SettingItem();
        classTimeItem.setIconResId(R.drawable.setting_lesson_time);
        classTimeItem.setTitle(getString(R.string.class_time));
        classTimeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentClassTime = new Intent(getActivity(), ClassTimeActivity.class);
                startActivity(intentClassTime);
            }
        });

        alertModeItem = new SettingItem();
        alertModeItem.setIconResId(R.drawable.setting_scene);
        alertModeItem.setTitle(getString(R.string.scene_mode));
        alertModeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetAlertMode = new Intent(getActivity(), WatchAlertModeActivity.class);
                startActivity(intentSetAlertMode);
            }
        });

        volumeItem = new SettingItem();
        volumeItem.setIconResId(R.drawable.setting_volume);
        volumeItem.setTitle(getString(R.string.watch_volume));
        volumeItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetVolume = new Intent(getActivity(), SetVolumeActivity.class);
                startActivity(intentSetVolume);
            }
        });

        timingSwitchItem = new SettingItem();
        timingSwitchItem.setIconResId(R.drawable.setting_timer);
        timingSwitchItem.setTitle(getString(R.string.power_timer));
        timingSwitchItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTimingSwitch = new Intent(getActivity(), TimingSwitchActivity.class);
                startActivity(intentTimingSwitch);
            }
        });

        shutdownItem = new SettingItem();
        shutdownItem.setViewType(3);
        shutdownItem.setTitle(getString(R.string.force_watch_power_off));
        // The shutdown row asks for confirmation first. Cancel only dismisses the dialog; confirm
        // dismisses it and then sends the request.
        shutdownItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog.Builder(getActivity())
                        .setTitle(R.string.hint)
                        .setMessage(R.string.confirm_remote_shut_down)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        requestRemotesShutdown();
                                    }
                                }).show();
            }
        });

        // Starts with the same five rows refreshList uses when no watch is current; onCreateView
        // calls refreshList right after, which may replace them.
        settingList.clear();
        settingList.add(appSettingHeader);
        settingList.add(myInfoItem);
        settingList.add(appSettingItem);
        settingList.add(watchSettingHeader);
        settingList.add(addWatchItem);

        adapter = new SettingAdapter(settingList);
    }

    private void refreshUserHeadImage()
    {
        // Every layout built in this class includes myInfoItem, so this check passes once the list
        // is filled; the row is redrawn at its current index.
        if (settingList.contains(myInfoItem)) {
            myInfoItem.setIconUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
            adapter.notifyItemChanged(settingList.indexOf(myInfoItem));
        }
    }

    /**
     * Rebuilds settingList from scratch for the current watch. No watch gives 5 rows, ending with
     * the bind row. A watch gives 11 fixed rows plus up to 4 enabled by the watch skin model. For
     * example, with only class time enabled, msgItem is at index 9, classTimeItem at 10 and
     * shutdownItem at 11, for 12 rows in all.
     */
    private void refreshList() {
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        settingList.clear();
        if (watchInfo == null) {

            settingList.add(appSettingHeader);
            settingList.add(myInfoItem);
            settingList.add(appSettingItem);
            settingList.add(watchSettingHeader);
            settingList.add(addWatchItem);
        } else {
            settingList.add(appSettingHeader);
            settingList.add(myInfoItem);
            settingList.add(appSettingItem);
            settingList.add(watchSettingHeader);
            // The watch info icon is taken from the current watch's head image on every rebuild.
            watchInfoItem.setIconUrl(watchInfo.getHeadImageUrl());
            settingList.add(watchInfoItem);
            settingList.add(aboutWatchItem);
            settingList.add(watchFunctionHeader);
            settingList.add(quickSwitchItem);
            settingList.add(wifiItem);
            settingList.add(msgItem);
            // Optional rows keep a fixed order between msgItem and shutdownItem: class time, alert
            // mode, volume, timing switch.
            if (AppManager.getInstance().getWatchSkinModel().isShowClassTime(getActivity())) {
                settingList.add(classTimeItem);
            }
            if (AppManager.getInstance().getWatchSkinModel().isShowAlertMode(getActivity())) {
                settingList.add(alertModeItem);
            }
            if (AppManager.getInstance().getWatchSkinModel().isShowWatchVolume(getActivity())) {
                settingList.add(volumeItem);
            }
            if (AppManager.getInstance().getWatchSkinModel().isShowTimeSwitching(getActivity())) {
                settingList.add(timingSwitchItem);
            }
            settingList.add(shutdownItem);
        }

        // Row positions shift between layouts, so the whole data set is reported as changed rather
        // than single items.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a remote shutdown through the watch config model, which updates rr and emits
     * StateChanged events. Getting shows the loading dialog. Finish closes it, then shows the
     * success dialog when finishCode is 10000, otherwise the failure dialog with that code.
     */
    private void requestRemotesShutdown() {
        // Final so the callback can read this request's state and finish code after the model
        // updates it.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel()
                .requestResRemotesShutdown(rr);
        Subscription subscription = signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(getActivity(), loadingDialog);

                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode == 10000) {
                            new ConfirmDialog.Builder(getActivity())
                                    .setTitle(R.string.hint)
                                    .setMessage(R.string.remote_shutdown_success)
                                    .setNegativeButton(R.string.got_it,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .show();
                        } else {
                            RequestDialogUtil.show(getActivity(), R.string.remote_shutdown_fail, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error closes the loading dialog and shows the failure dialog with code
                // 11 in place of a request finish code.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(getActivity(), R.string.remote_shutdown_fail, 11);
            }
        });
        // Kept under the fragment key, so destroying the view unsubscribes a shutdown response
        // that has not arrived yet.
        SubscriptionUtility.add(this.toString(), subscription);
    }
}
