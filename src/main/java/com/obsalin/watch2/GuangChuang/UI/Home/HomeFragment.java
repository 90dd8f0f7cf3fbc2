package com.obsalin.watch2.GuangChuang.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseFragment;
import com.obsalin.watch2.GuangChuang.UI.Chat.GroupsActivity;
import com.obsalin.watch2.GuangChuang.UI.Contacts.ContactsActivity;
import com.obsalin.watch2.GuangChuang.UI.Schedule.ScheduleActivity;
import com.obsalin.watch2.GuangChuang.UI.Stat.StatActivity;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Home tab of the home screen: one entry per function of the current watch (chat, contacts,
 * schedule, usage statistics, study). The chat entry and the home tab carry a red dot while any
 * chat group has unread messages.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivChatRedDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);

        // Every entry is handled in onClick by its view id.
        view.findViewById(R.id.ll_chat).setOnClickListener(this);
        view.findViewById(R.id.ll_contacts).setOnClickListener(this);
        view.findViewById(R.id.ll_schedule).setOnClickListener(this);
        view.findViewById(R.id.ll_stat).setOnClickListener(this);
        view.findViewById(R.id.ll_learn).setOnClickListener(this);
        ivChatRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);

        // A new-message event only says that some group's unread count rose, and the counts are
        // summed over the chat groups, so either event reads the counts again; the groups are
        // fetched here. Keyed by toString() and removed in onDestroyView.
        Subscription subscription = Observable.merge(AppManager.getInstance().getDataBase().newChatMsgEvent,
                AppManager.getInstance().getChatModel().groupInfoListChangeEvent)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshChatRedDot();
                    }
                });
        // The key must be the same for add and remove; toString of this instance is used for both.
        SubscriptionUtility.add(this.toString(), subscription);
        // The groups arrive through groupInfoListChangeEvent, which recounts the dot through the
        // subscription above.
        AppManager.getInstance().getChatModel().requestResGetGroups(new ResRequest()).subscribe();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the event subscription with the view, so no event touches ivChatRedDot after it is
        // gone.
        SubscriptionUtility.remove(this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading a chat sets its group read, so the dot is recounted on every return here.
        refreshChatRedDot();
    }

    @Override
    public void onClick(View v) {
        // Chat, contacts, schedule and statistics open their own activities. The learn entry
        // switches tabs inside MainActivity, so this fragment must be hosted by it.
        switch (v.getId()) {
            case R.id.ll_chat://微聊
                Intent intentGroups = new Intent(getActivity(), GroupsActivity.class);
                startActivity(intentGroups);
                break;
            case R.id.ll_contacts://通讯录
                Intent intentContacts = new Intent(getActivity(), ContactsActivity.class);
                startActivity(intentContacts);
                break;
            case R.id.ll_schedule://日程提醒
                Intent intentSchedule = new Intent(getActivity(), ScheduleActivity.class);
                startActivity(intentSchedule);
                break;
            case R.id.ll_stat://使用统计
                Intent intentStat = new Intent(getActivity(), StatActivity.class);
                startActivity(intentStat);
                break;
            case R.id.ll_learn://学习
                ((MainActivity) getActivity()).selectLearnFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Sums the unread counts of the known chat groups; the dot shows on the chat entry and the
     * home tab while the sum is above 0.
     */
    private void refreshChatRedDot() {
        // Groups missing from the chat model's list are not counted.
        int unreadCount = 0;
        for (GroupInfo groupInfo : AppManager.getInstance().getChatModel().getGroupInfoList()) {
            unreadCount += AppManager.getInstance().getDataBase().getUnreadCount(groupInfo.getId());
        }
        // The tab dot in MainActivity gets the same sum as this dot.
        ivChatRedDot.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        ((MainActivity) getActivity()).refreshChatMsgRedDot(unreadCount);
    }
}
