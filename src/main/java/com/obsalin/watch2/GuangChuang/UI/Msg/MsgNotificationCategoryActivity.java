/*
 * Lists the messages of one notification category, chosen by an int intent extra, and lets the
 * user open a message or answer a bind request. The list is rebuilt from the database, or from the
 * message model's bind request list, on create, on every resume and whenever the model reports a
 * change to either list; the adapter then gets the new list. Tapping a message marks it read and
 * opens a detail screen. The button on a bind request asks whether to pass or refuse it and sends
 * the answer; on success the bind requests are fetched again, and the model's change event redraws
 * this page.
 */
package com.obsalin.watch2.GuangChuang.UI.Msg;

import android.content.DialogInterface;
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
import com.obsalin.watch2.GuangChuang.UI.Shared.ConfirmDialog;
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
 * 某一分类的消息列表（0 SOS，10 短消息，20 硬件，50 功能，100 绑定请求）
 */
public class MsgNotificationCategoryActivity extends BaseActivity {

    /**
     * Read once from the intent. 100 makes initMsgList use bind requests; any other value is
     * passed to the database query.
     */
    private int category;
    /**
     * Holds MsgInfo rows or BindRequestInfo rows, depending on category. Each refresh replaces it,
     * and the click handlers read this field, so they always see the list shown last.
     */
    private List<Object> msgList;
    private MsgNotificationAdapter msgNotificationAdapter;
    /**
     * Null until the first bind response starts; it keeps what showDialog returned so that
     * closeDialog gets the same dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_notification_category_activity);

        // A missing extra yields 0, the SOS category.
        category = getIntent().getIntExtra("INTENT_KEY_MSG_NOTIFICATION_CATEGORY", 0);
        // Any other value sets no title here.
        switch (category) {
            case 0:
                setToolbarTitle(R.string.msg_notification_sos);
                break;
            case 10:
                setToolbarTitle(R.string.msg_notification_short_message);
                break;
            case 20:
                setToolbarTitle(R.string.msg_notification_hardware);
                break;
            case 50:
                setToolbarTitle(R.string.msg_notification_function);
                break;
            case 100:
                setToolbarTitle(R.string.h7_msg_notification_bind_request);
                break;
        }

        // Must run before the adapter is built, because the adapter is constructed with msgList.
        initMsgList();

        RecyclerView rvMsgNotification = (RecyclerView) findViewById(R.id.rv_message_notification);
        rvMsgNotification.setLayoutManager(new LinearLayoutManager(this));
        rvMsgNotification.setHasFixedSize(true);
        rvMsgNotification.addItemDecoration(new RecyclerViewListDecoration(this, 1));
        msgNotificationAdapter = new MsgNotificationAdapter(this, msgList, MsgNotificationAdapter.LIST_TYPE_ONE_CATEGORY);
        //点击消息：标记已读，打开详情（带位置的消息显示地图）
        msgNotificationAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPosition) {
                // -1 comes from a row that is changing. Bind request rows are not MsgInfo, so
                // tapping them does nothing.
                if (adapterPosition < 0 || !(msgList.get(adapterPosition) instanceof MsgInfo)) {
                    return;
                }
                MsgInfo msgInfo = (MsgInfo) msgList.get(adapterPosition);
                // Marked read before the detail opens; onResume then refreshes the list so the row
                // shows as read.
                AppManager.getInstance().getDataBase().setMsgNotificationStateRead(msgInfo.getId());
                Intent intent;
                // A message with location info opens the map detail; any other opens the text
                // detail.
                if (msgInfo.getMsgLocationInfo() != null) {
                    intent = new Intent(MsgNotificationCategoryActivity.this, MsgNotificationPositionDetailActivity.class);
                } else {
                    intent = new Intent(MsgNotificationCategoryActivity.this, MsgNotificationTextDetailActivity.class);
                }
                intent.putExtra("INTENT_KEY_MSG_INFO", msgInfo);
                startActivity(intent);
            }
        });
        //处理别人的绑定请求：通过或拒绝
        msgNotificationAdapter.setOnOperateClickListener(new RecyclerViewOnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int adapterPosition) {
                if (adapterPosition < 0) {
                    return;
                }
                // The cast relies on only BindRequestInfo rows raising this click.
                final BindRequestInfo bindRequestInfo = (BindRequestInfo) msgList.get(adapterPosition);
                new ConfirmDialog.Builder(MsgNotificationCategoryActivity.this)
                        .setTitle(R.string.hint)
                        .setMessage(String.format(getString(R.string.bind_request_title),
                                bindRequestInfo.getUserName(), bindRequestInfo.getWatchName()))
                        .setCancelable(true)
                        .setPositiveButton(R.string.h7_bind_request_pass, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestBindResponse(bindRequestInfo.getId(), 1);
                            }
                        })
                        .setNegativeButton(R.string.h7_bind_request_refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestBindResponse(bindRequestInfo.getId(), 2);
                            }
                        })
                        .show();
            }
        });
        rvMsgNotification.setAdapter(msgNotificationAdapter);

        Subscription subscriptionMsg = AppManager.getInstance().getMsgModel().msgInfoListChangedEvent.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                refresh();
            }
        });
        // Both subscriptions are added under toString(), the key that onDestroy removes.
        SubscriptionUtility.add(toString(), subscriptionMsg);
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
        super.onResume();
        // Read states change while a detail screen is open.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Drops the subscriptions under this key first, so later change events no longer call
        // refresh.
        SubscriptionUtility.remove(toString());
        super.onDestroy();
    }

    /**
     * Runs on both change events and on resume; it rebuilds the whole list and redraws every row,
     * not only the changed ones.
     */
    private void refresh() {
        initMsgList();
        msgNotificationAdapter.setDataSet(msgList);
        msgNotificationAdapter.notifyDataSetChanged();
    }

    /**
     * Newest first: the database list already is, the bind request list has the newest last.
     */
    private void initMsgList() {
        // A new list each time, so the list the adapter held before is not changed under it.
        msgList = new ArrayList<>();
        if (category == 100) {
            List<BindRequestInfo> bindRequestInfoList = AppManager.getInstance().getMsgModel().getBindRequestInfoList();
            // A null list from the model gives an empty page.
            if (bindRequestInfoList != null) {
                // Walks backwards: requests stored as A, B, C are shown as C, B, A.
                for (int i = bindRequestInfoList.size() - 1; i >= 0; i--) {
                    msgList.add(bindRequestInfoList.get(i));
                }
            }
        } else {
            msgList.addAll(AppManager.getInstance().getDataBase().getMsgInfoListByCategory(category));
        }
    }

    /**
     * 回应绑定请求
     * @param operateType   1：通过，2：不通过
     */
    private void requestBindResponse(String requestId, int operateType) {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = AppManager.getInstance().getMsgModel().requestResBindResponse(rr, requestId, operateType);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only state changes are handled; other events are ignored.
                if (event == ResManager.Event.StateChanged) {
                    // Getting shows the loading dialog and Finish closes it, so the dialog spans
                    // the request.
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                        loadingDialog = LoadingDialogUtil.showDialog(MsgNotificationCategoryActivity.this, loadingDialog);
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        LoadingDialogUtil.closeDialog(loadingDialog);
                        // 10000 leads to reloading the requests; any other finishCode is shown in
                        // a dialog.
                        if (rr.finishCode == 10000) {
                            //重新获取绑定请求列表，列表改变事件会刷新本页
                            requestGetBindRequest();
                        } else {
                            RequestDialogUtil.show(MsgNotificationCategoryActivity.this, R.string.hint, rr.finishCode);
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error also closes the loading dialog, then shows code 11.
                LoadingDialogUtil.closeDialog(loadingDialog);
                RequestDialogUtil.show(MsgNotificationCategoryActivity.this, R.string.hint, 11);
            }
        });
    }

    /**
     * Shows no loading dialog; only a Finish with a code other than 10000, or an error, produces a
     * dialog.
     */
    private void requestGetBindRequest() {
        final ResRequest rr = new ResRequest();
        AppManager.getInstance().getMsgModel().requestResGetBindRequest(rr).subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged && rr.state == ResRequest.ResRequestState.Finish
                        && rr.finishCode != 10000) {
                    RequestDialogUtil.show(MsgNotificationCategoryActivity.this, R.string.hint, rr.finishCode);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                RequestDialogUtil.show(MsgNotificationCategoryActivity.this, R.string.hint, 11);
            }
        });
    }
}
