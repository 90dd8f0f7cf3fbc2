/*
 * Shows a message-notification summary screen with one row for each of four message categories for
 * which the database returns a first message, followed by at most one row for the latest bind
 * request. initMsgNotificationList rebuilds these rows from the local database and the message
 * model, both at creation and whenever refresh runs (on resume or when either model list-change
 * event fires). On creation the screen also starts network fetches for notifications and bind
 * requests, and each fetch drives a shared loading dialog through its request state. Tapping a row
 * opens the category screen, and the pass and refuse buttons answer a bind request and then fetch
 * the bind-request list again.
 */
package com.obsalin.watch2.GuangChuang.UI.Msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.UI.Base.BaseActivity;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialog;
import com.obsalin.watch2.GuangChuang.UI.Shared.LoadingDialogUtil;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewListDecoration;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnButtonClickListener;
import com.obsalin.watch2.GuangChuang.UI.Shared.RecyclerView.RecyclerViewOnItemClickListener;
import com.obsalin.watch2.GuangChuang.Utility.LocalUIUtil.RequestDialogUtil;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SubscriptionUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 消息通知界面
 */

public class MsgNotificationActivity extends BaseActivity {

    //UI
    private RecyclerView rvMsgNotification;

    //Data
    private List<Object> msgNotificationList;
    /**
     * Created only when the RecyclerView is found, so refresh checks it for null before pushing
     * new data.
     */
    private MsgNotificationAdapter msgNotificationAdapter;
    
    //Dialog
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msg_notification_activity);
        
        setToolbarTitle(R.string.message_notification);
        
        // The list must exist before the adapter is built below, because the adapter receives it
        // as its initial data set.
        initMsgNotificationList();
        
        rvMsgNotification = (RecyclerView)findViewById(R.id.rv_message_notification);
        // If the layout lacks this view, no adapter or click handlers are set up, but the fetches
        // and subscriptions further down still run.
        if (rvMsgNotification != null) {
            rvMsgNotification.setLayoutManager(new LinearLayoutManager(this));
            rvMsgNotification.setHasFixedSize(true);
            rvMsgNotification.addItemDecoration(new RecyclerViewListDecoration(this, 1));

            msgNotificationAdapter = new MsgNotificationAdapter(this, msgNotificationList, 0);
            //点击
            msgNotificationAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View v, int adapterPosition) {
                    //点击item,跳转到分类的消息页面
                    Intent intentMsgNotificationCategory = new Intent(MsgNotificationActivity.this, MsgNotificationCategoryActivity.class);
                    // Message rows pass their own category to the category screen; any other row
                    // is the bind-request row, which sends the fixed category 100 instead.
                    if(msgNotificationList.get(adapterPosition) instanceof MsgInfo) {
                        intentMsgNotificationCategory.putExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", ((MsgInfo) msgNotificationList.get(adapterPosition)).getCategory());
                    }else{
                        // 绑定请求分类
                        intentMsgNotificationCategory.putExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", 100);
                    }
                    startActivity(intentMsgNotificationCategory);
                }
            });
            //通过
            msgNotificationAdapter.setOnPassClickListener(new RecyclerViewOnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int adapterPosition) {
                    // Assumes the row at this position is the BindRequestInfo row; operate type 1
                    // approves the request.
                    requestBindResponse(((BindRequestInfo)msgNotificationList.get(adapterPosition)).getId(), 1);
                }
            });
            //不通过
            msgNotificationAdapter.setOnRefuseClickListener(new RecyclerViewOnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int adapterPosition) {
                    // Operate type 2 refuses the request.
                    requestBindResponse(((BindRequestInfo)msgNotificationList.get(adapterPosition)).getId(), 2);
                }
            });
            rvMsgNotification.setAdapter(msgNotificationAdapter);
        }

        //获取消息通知
        requestGetNotification();

        //获取绑定请求
        requestGetBindRequest();
        
        //订阅消息列表的改变消息
        Subscription subscriptionMsg = AppManager.getInstance().getMsgModel().msgInfoListChangedEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        // Both subscriptions are stored under this activity's toString() key, so onDestroy can
        // remove them together with that same key.
        SubscriptionUtility.add(toString(), subscriptionMsg);

        //订阅绑定请求列表的改变消息
        Subscription subscriptionBindRequest = AppManager.getInstance().getMsgModel().bindRequestInfoListChangeEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        SubscriptionUtility.add(toString(), subscriptionBindRequest);
    }

    @Override
    protected void onResume() {
        // Rebuilds the rows each time the screen returns to the foreground, so unread states and
        // rows come from the current database and model contents.
        super.onResume();

        //刷新
        refresh();
    }

    @Override
    protected void onDestroy() {

        // Removes the subscriptions registered in onCreate under the same key before teardown, so
        // later model events no longer call refresh on this instance.
        SubscriptionUtility.remove(toString());
        
        super.onDestroy();
    }

    /**
     * 刷新
     */
    private void refresh()
    {
        //重建列表
        initMsgNotificationList();
        //刷新列表
        if(msgNotificationAdapter != null){
            // initMsgNotificationList replaced the field with a new ArrayList, so the adapter
            // keeps the old list until it is handed the new one here. The click listeners read the
            // field, so after this call they and the adapter index the same list.
            msgNotificationAdapter.setDataSet(msgNotificationList);
            msgNotificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化消息通知列表
     */
    private void initMsgNotificationList()
    {
        // A fresh list is built each time rather than cleared, which is why refresh must pass it
        // to the adapter again.
        msgNotificationList = new ArrayList<>();

        List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();

        // Category rows are added in the fixed order 20, 0, 50, 10, and a category with no stored
        // message gets no row.
        MsgInfo hardWareMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(20);
        if(hardWareMsgInfo != null){
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(20);
            // The category's first message stands for the whole row. Its state becomes 0 when the
            // category has unread notifications and 1 when it has none; for example, an unread
            // count of 3 gives 0 and a count of 0 gives 1.
            hardWareMsgInfo.setState(count > 0 ? 0 : 1);
            msgNotificationList.add(hardWareMsgInfo);
        }

        MsgInfo sosMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(0);
        if(sosMsgInfo != null){
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(0);
            sosMsgInfo.setState(count > 0 ? 0 : 1);
            msgNotificationList.add(sosMsgInfo);
        }

        MsgInfo functionMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(50);
        if(functionMsgInfo != null){
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(50);
            functionMsgInfo.setState(count > 0 ? 0 : 1);
            msgNotificationList.add(functionMsgInfo);
        }
        
        MsgInfo messageMsgInfo = AppManager.getInstance().getDataBase().getFirstMsgInfoByCategory(10);
        if(messageMsgInfo != null){
            int count = AppManager.getInstance().getDataBase().getUnreadMsgNotificationCountByCategory(10);
            messageMsgInfo.setState(count > 0 ? 0 : 1);
            msgNotificationList.add(messageMsgInfo);
        }
        
        // Only the last element of the model's bind-request list is shown, as a single trailing
        // row. For example, with categories 0 and 10 present and two bind requests, the list
        // becomes [sosMsgInfo, messageMsgInfo, bindRequestInfoList.get(1)].
        if(bindRequestInfoList != null && bindRequestInfoList.size() > 0){
            msgNotificationList.add(bindRequestInfoList.get(bindRequestInfoList.size() - 1));
        }
    }

    /**
     * 获取消息通知
     */
    private void requestGetNotification()
    {
        // The request object is final so the callback can read its state and finishCode on each
        // StateChanged event.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getMsgModel().requestResGetNotification(this, rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        // The dialog is stored in the shared field so the Finish or error branch
                        // can close it; all three request methods use this same field.
                        loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // Finish code 10000 is treated as success, and any other code is shown to
                        // the user in a hint dialog.
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // An error in the stream closes the dialog and reports the fixed code 11 through
                // the same hint dialog.
                RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, 11);
            }
        });
    }

    /**
     * 获取绑定请求
     */
    private void requestGetBindRequest()
    {
        // Uses the same state handling as requestGetNotification, but this model call is not given
        // the activity.
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getMsgModel().requestResGetBindRequest(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        if (rr.finishCode != 10000) {
                            RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, 11);
            }
        });
    }

    /**
     * 回应绑定请求
     * @param requestId     绑定请求ID
     * @param operateType   1：通过，2：不通过
     */
    private void requestBindResponse(String requestId, int operateType)
    {
        final ResRequest rr = new ResRequest();
        // operateType is passed through unchanged; per the doc above, 1 approves and 2 refuses.
        Observable<ResManager.Event> signal = AppManager.getInstance().getMsgModel().requestResBindResponse(rr, requestId, operateType);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // On success the bind-request list is fetched again rather than edited
                        // locally, and failure codes go to the hint dialog as in the other
                        // requests.
                        if (rr.finishCode == 10000) {
                            //重新获取绑定请求列表
                            requestGetBindRequest();
                        }else{
                            RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LoadingDialogUtil.closeDialog(loadingDialog);
                // A stream error does not trigger the refetch; only the hint with code 11 is
                // shown.
                RequestDialogUtil.show(MsgNotificationActivity.this, R.string.hint, 11);
            }
        });
    }
}
