/*
 * Hosts the home screen: a four-page pager that cannot be swiped and is driven by a TabLayout,
 * plus a title bar that shows the current watch's name, head image and battery icon. onCreate
 * first forwards notification intents to the chat or notification screen. initView then binds the
 * views and subscribes to three events from AppManager's models: the watch list changing, the
 * current watch id changing, and the watch status changing. It also does a first refresh of the
 * title, the pager and the settings request. onResume and onStop start and stop the watch-list
 * refresh timer as a pair. onDestroy drops the subscriptions stored under this activity's
 * toString() key.
 */
package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstUI;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Chat.ChatActivity;
import com.obsalin.watch2.GuangChuang.UI.CustomView.CustomViewPager;
import com.obsalin.watch2.GuangChuang.UI.CustomView.RoundImageView;
import com.obsalin.watch2.GuangChuang.UI.Msg.MsgNotificationActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.CaptureActivity;
import com.obsalin.watch2.GuangChuang.UI.WatchManager.WatchInfoActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity {

    /**
     * Battery icons indexed by the watch's electricity level from 0 to 4; refreshTitle and
     * refreshCurrentWatchBattery both clamp higher levels to the last entry.
     */
    protected static final int[] ARRAY_ELECTRICITY = {
            R.drawable.electricity_0,
            R.drawable.electricity_1,
            R.drawable.electricity_2,
            R.drawable.electricity_3,
            R.drawable.electricity_4
    };

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private RoundImageView rivHeadimg;
    private TextView tvTitle;
    private RelativeLayout rlCurrentDevice;
    private ImageView ivBattery;
    /**
     * Device-list popup, created once in initView and shown under rlCurrentDevice by
     * onClickRlCurrentDevice.
     */
    private TitlePopMenu deviceListPopMenu;
    private TitleAdapter.OnWatchClickListener onWatchClickListener;

    private boolean hasCheckedWatchPhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so a notification tap opens its target screen straight away
        // while this activity still finishes creating and stays beneath it.
        handleIntent();
        setContentView(R.layout.main_activity);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is redrawn each time the activity comes back, since the current watch may have
        // changed while another screen was on top; the timer started here is paired with
        // stopRefreshWatchListTimer in onStop.
        refreshTitle();
        AppManager.getInstance().getWatchManagerModel().startRefreshWatchListTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppManager.getInstance().getWatchManagerModel().stopRefreshWatchListTimer();
    }

    @Override
    protected void onDestroy() {
        // Drops the three model subscriptions using the same toString() key that initView passed
        // to SubscriptionUtility.add, so their events stop reaching this activity once it is
        // destroyed.
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    /**
     * 处理通知传来的启动Activity的Intent
     *
     * @return 是否启动过Activity
     */
    private boolean handleIntent() {
        boolean ret = false;
        // Only this extra picks a target. A message notification opens ChatActivity for its group,
        // and only when a group id came with it. A notify notification opens
        // MsgNotificationActivity. A missing or unknown type starts nothing and returns false.
        String type = getIntent().getStringExtra("INTENT_KEY_NOTIFICATION_TYPE");
        if (type != null) {
            switch (type) {
                case "INTENT_VALUE_NOTIFICATION_MSG":
                    String groupId = getIntent().getStringExtra("INTENT_KEY_GROUP_ID");
                    if (groupId != null) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("INTENT_KEY_GROUP_ID", groupId);
                        startActivity(intent);
                        ret = true;
                    }
                    break;
                case "INTENT_VALUE_NOTIFICATION_NOTIFY":
                    Intent intent = new Intent(this, MsgNotificationActivity.class);
                    startActivity(intent);
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Must run after setContentView because it looks up every view by id; each subscription is
     * stored with SubscriptionUtility under toString() so onDestroy can drop them together.
     */
    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_main_activity);
        viewPager = (CustomViewPager) findViewById(R.id.vp_main);

        rivHeadimg = (RoundImageView) findViewById(R.id.riv_headimg);
        tvTitle = (TextView) findViewById(R.id.tv_main_title);
        rlCurrentDevice = (RelativeLayout) findViewById(R.id.rl_current_device);
        ivBattery = (ImageView) findViewById(R.id.iv_battery);

        rivHeadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No current watch means none is bound, so the head image (which refreshTitle
                // turns into an add icon in that case) opens the scan screen for binding;
                // otherwise it opens the current watch's details.
                if (AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo() == null) {
                    Intent intentBind = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivity(intentBind);
                } else {
                    Intent intentWatchInfo = new Intent(MainActivity.this, WatchInfoActivity.class);
                    startActivity(intentWatchInfo);
                }
            }
        });

        Subscription subscription;
        subscription = AppManager.getInstance().getWatchManagerModel().getWatchInfoListChangedEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // A change to the watch list can empty or fill it, so the tab bar
                        // visibility and the title are both recomputed.
                        refreshViewPager();
                        refreshTitle();
                    }
                }
        );
        SubscriptionUtility.add(toString(), subscription);

        subscription = AppManager.getInstance().getWatchManagerModel().getCurrentWatchIdChangedEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Switching watch changes the title, head image and battery, and the
                        // settings are requested again for the newly selected watch.
                        refreshTitle();
                        requestGetSets();
                    }
                }
        );
        SubscriptionUtility.add(toString(), subscription);

        subscription = AppManager.getInstance().getWatchConfigAndStatusModel().getCurrentWatchStatusInfoChangeEvent().subscribe(
                new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Status updates only touch the battery icon and leave the name and head
                        // image as refreshTitle last set them.
                        refreshCurrentWatchBattery();
                    }
                }
        );
        SubscriptionUtility.add(toString(), subscription);

        deviceListPopMenu = TitlePopMenu.newInstance();

        // Order matters: initTab attaches the adapter before refreshViewPager reads
        // viewPager.getAdapter(), which would be null otherwise.
        initTab();
        refreshTitle();
        refreshViewPager();
        requestGetSets();
    }

    private void initTab() {
        // Tabs and pager are linked both ways: selecting a tab moves the pager without animation,
        // and TabLayoutOnPageChangeListener moves the tab selection when the page is changed in
        // code.
        MyFragmentAdapter mPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Each tab uses tab_item_home_custom_view, which holds the iv_red_dot that
        // refreshChatMsgRedDot and refreshMsgRedDot look up later.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab().setIcon(mPagerAdapter.getIconResId(i));
            tab.setCustomView(R.layout.tab_item_home_custom_view);
            tabLayout.addTab(tab);
        }
        // With swiping off, pages change only through tabs or code. The offscreen limit set below
        // equals the page count, so all four fragments are kept instead of being destroyed when
        // out of view.
        viewPager.setScrollEnabled(false);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // 设置缓存页
        viewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
    }

    public void onClickRlCurrentDevice(View v) {
        // Running pending fragment transactions first makes isAdded() reflect a show that was
        // committed but has not run yet, so two quick taps do not add the popup twice.
        getSupportFragmentManager().executePendingTransactions();
        if (deviceListPopMenu != null && !deviceListPopMenu.isAdded()) {
            deviceListPopMenu.show(getSupportFragmentManager(), TAG, rlCurrentDevice);
        }
    }

    private void refreshTitle() {

        // With a bound watch, the title is its name followed by the someones_watch string, and the
        // head image falls back to the first system head image when there is no URL. The battery
        // level is clamped to the table, so a level of 6 gives index 4. Without a watch, the title
        // asks the user to bind one, the head image becomes the add icon and the battery icon is
        // cleared to transparent.
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if (watchInfo != null) {
            String title = watchInfo.getName() + getString(R.string.someones_watch);
            tvTitle.setText(title);

            if (!TextUtils.isEmpty(watchInfo.getHeadImageUrl())) {
                Netroid.displayImage(watchInfo.getHeadImageUrl(), rivHeadimg, 0, R.drawable.face_01);
            } else {
                Netroid.displayImage(AppConstUI.SYSTEM_HEADIMAGE_URL[0], rivHeadimg, 0, R.drawable.face_01);
            }

            int index = watchInfo.getElectricity();
            if (index >= ARRAY_ELECTRICITY.length) {
                index = ARRAY_ELECTRICITY.length - 1;
            }
            ivBattery.setImageResource(ARRAY_ELECTRICITY[index]);
        } else {
            tvTitle.setText(R.string.please_bind_watch);
            rivHeadimg.setImageResource(R.drawable.add);
            ivBattery.setImageResource(R.color.transparent);
        }
    }

    /**
     * A null watch list is handled the same as an empty one.
     */
    private void refreshViewPager() {
        // 没有手表时跳到最后一页并隐藏标签栏
        if (AppManager.getInstance().getWatchManagerModel().getWatchInfoList() != null && AppManager
                .getInstance().getWatchManagerModel().getWatchInfoList().size() != 0) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            // ViewPager clamps an index past the end to the last page, so with four pages this
            // lands on index 3, the settings page, which is the only page shown while the tab bar
            // is hidden.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount());
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void refreshCurrentWatchBattery() {
        // The battery here comes from the live status model, whereas refreshTitle uses the level
        // stored on WatchInfo; a null status leaves the icon unchanged.
        WatchStatusInfo watchStatusInfo = AppManager.getInstance()
                .getWatchConfigAndStatusModel().getCurrentWatchStatusInfo();
        if (watchStatusInfo != null) {
            int index = watchStatusInfo.getElectricity();
            if (index >= ARRAY_ELECTRICITY.length) {
                index = ARRAY_ELECTRICITY.length - 1;
            }
            ivBattery.setImageResource(ARRAY_ELECTRICITY[index]);
        }
    }

    @Override
    public void onBackPressed() {

        // Back asks before leaving: only the confirm button finishes the activity, and cancel just
        // closes the dialog.
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_quit) + getString(R.string.app_name) + "?")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();

    }

    protected void selectLearnFragment() {
        // Index 2 is LearnFragment in MyFragmentAdapter's order; the page change also selects the
        // matching tab through the listener added in initTab.
        viewPager.setCurrentItem(2, false);
    }

    private void requestGetSets() {
        // Sent only when a current watch id is set; the returned Observable is subscribed with
        // empty handlers, so neither the result nor any error is acted on here.
        if (!TextUtils.isEmpty(AppManager.getInstance().getWatchManagerModel().getCurrentWatchId())) {
            ResRequest rr = new ResRequest();
            Observable<ResManager.Event> signal = AppManager.getInstance().getWatchConfigAndStatusModel().requestResGetSets(rr);
            signal.subscribe(
                    new Action1<ResManager.Event>() {
                        @Override
                        public void call(ResManager.Event event) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    }
            );
        }
    }

    public void refreshChatMsgRedDot(int unReadChatMsgCount) {
        // Acts only when all four tabs exist; tab 0 is the home tab, whose dot shows while the
        // unread chat count is above zero.
        if (tabLayout.getTabCount() == 4) {
            ImageView ivRedDot = (ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id
                    .iv_red_dot);
            ivRedDot.setVisibility(unReadChatMsgCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshMsgRedDot(int unReadMsgCount) {
        // Same as refreshChatMsgRedDot but for tab 3, the settings tab, driven by the unread
        // message count.
        if (tabLayout.getTabCount() == 4) {
            ImageView ivRedDot = (ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id
                    .iv_red_dot);
            ivRedDot.setVisibility(unReadMsgCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void showUpdateWatchPhoneHint(final String watchId) {
        new ConfirmDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(getString(R.string.confirm_update_watchphone_hint))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Only the confirm button asks the watch manager model to update the phone
                        // of the watch whose id was passed in; cancel just closes the dialog.
                        AppManager.getInstance().getWatchManagerModel().requestUpdateWatchPhone
                                (watchId);
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Keeps the four page fragments and their tab icons in parallel lists, so position i gives
     * both the fragment and the icon of tab i; getCount sets both the tab loop in initTab and the
     * offscreen limit.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<Integer> iconResourceIdList;

        public MyFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            List<Fragment> list = new ArrayList<>();
            list.add(new HomeFragment());
            list.add(new LocationFragment());
            list.add(new LearnFragment());
            list.add(new SettingFragment());
            fragmentList = list;

            List<Integer> resList = new ArrayList<>();
            resList.add(R.drawable.tab_item_home_icon);
            resList.add(R.drawable.tab_item_location_icon);
            resList.add(R.drawable.tab_item_learn_icon);
            resList.add(R.drawable.tab_item_setting_icon);
            iconResourceIdList = resList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in the constructor; FragmentPagerAdapter calls this only
            // when the fragment manager has no fragment for that position yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public int getIconResId(int position) {
            return iconResourceIdList.get(position);
        }
    }
}
