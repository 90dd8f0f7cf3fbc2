/*
 * Holds the latest notification list and bind-request list, and fires a PublishSubject event each
 * time either list is replaced. Each request method fills in the URL, method and parameters on the
 * caller's ResRequest, gets an event stream from the ResManager, and attaches a doOnNext step that
 * acts on StateChanged events. After a successful fetch, the body's result code is read; for
 * 10000, the list payload is parsed into model objects and stored. Success and failure both then
 * set the request state to Finish. The parsing and state changes run only as events reach a
 * subscriber of the returned Observable.
 */
package com.obsalin.watch2.GuangChuang.Model.Msg;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class MsgModel extends BaseModel {

    private List<MsgInfo> msgInfoList;
    /**
     * Always emits 0, so subscribers learn only that the list changed and must read it back; a
     * PublishSubject does not replay earlier events to late subscribers.
     */
    public PublishSubject<Integer> msgInfoListChangedEvent = PublishSubject.create();

    private List<BindRequestInfo> bindRequestInfoList;
    public PublishSubject<Integer> bindRequestInfoListChangeEvent = PublishSubject.create();

    /**
     * Keeps the caller's list reference rather than a copy, then notifies; passing the same list
     * again still fires the event.
     */
    public void setMsgInfoList(List<MsgInfo> msgInfoList) {
        this.msgInfoList = msgInfoList;

        msgInfoListChangedEvent.onNext(0);
    }

    public List<MsgInfo> getMsgInfoList() {
        return this.msgInfoList;
    }

    public void setBindRequestInfoList(List<BindRequestInfo> bindRequestInfoList) {
        this.bindRequestInfoList = bindRequestInfoList;

        bindRequestInfoListChangeEvent.onNext(0);
    }

    public List<BindRequestInfo> getBindRequestInfoList() {
        return this.bindRequestInfoList;
    }

    /**
     * Returns true if any request is unhandled and came from a phone other than the current
     * user's, the same test as BindRequestInfo.isUnreadRequest. The loop does not stop early, and
     * the list must have been set before this is called.
     */
    public boolean isExistUnreadBindRequest() {
        boolean existUnreadBindRequest = false;
        for (BindRequestInfo bindRequestInfo : this.bindRequestInfoList) {
            if (bindRequestInfo.getBindState() == BindRequestInfo.BIND_STATE_UNHANDLED &&
                    !bindRequestInfo.getPhone().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone()))
                existUnreadBindRequest = true;
        }
        return existUnreadBindRequest;
    }

    public Observable<ResManager.Event> requestResGetNotification(Context context, final ResRequest rr) {
        // Overwrites the URL and method on the caller's request object, so any earlier values in
        // rr are replaced.
        rr.requestUrl = AppConstServer.GET_USER_GETNOTIFICATION;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are acted on; rr.state then tells whether the fetch
                // succeeded or failed.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // getResultCode is inherited from BaseModel; the list is parsed only when
                        // it yields 10000, but the request is marked Finish in either case.
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject resultObject = JSON.parseObject(rr.respData);
                            List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();
                            JSONArray listArray = resultObject.getJSONArray("list");
                            // A missing or empty list still replaces the model with an empty list,
                            // so an empty answer clears the earlier messages.
                            if (listArray != null && !listArray.isEmpty()) {
                                for (int i = 0; i < listArray.size(); i++) {
                                    MsgInfo msgInfo = new MsgInfo(listArray.getJSONObject(i));
                                    msgInfoList.add(msgInfo);
                                }
                            }
                            // The parsed list goes to the database first and is then set on the
                            // model, which fires msgInfoListChangedEvent.
                            AppManager.getInstance().getDataBase().addNotificationMsgList(msgInfoList);
                            setMsgInfoList(msgInfoList);
                        }
                        // Setting Finish here marks the request complete for whoever watches
                        // rr.state, whatever the result code.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResGetBindRequest(final ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WATCH_BINDREQUEST;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject resultObject = JSON.parseObject(rr.respData);
                            List<BindRequestInfo> bindRequestInfoList = new ArrayList<BindRequestInfo>();
                            JSONArray listArray = resultObject.getJSONArray("list");
                            if (listArray != null && !listArray.isEmpty()) {
                                for (int i = 0; i < listArray.size(); i++) {
                                    BindRequestInfo bindRequestInfo = new BindRequestInfo(listArray.getJSONObject(i));
                                    bindRequestInfoList.add(bindRequestInfo);
                                }
                            }
                            // Unlike notifications, bind requests are only kept in memory; none
                            // are written to the database here.
                            setBindRequestInfoList(bindRequestInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * Sends requestid, and operateType as its decimal string under operatetype. The response only
     * sets finishCode and leaves both local lists untouched, so a caller that wants the new state
     * must fetch the bind requests again.
     */
    public Observable<ResManager.Event> requestResBindResponse(final ResRequest rr, String requestId, int operateType) {
        Map<String, String> params = new HashMap<>();
        params.put("requestid", requestId);
        params.put("operatetype", String.valueOf(operateType));
        rr.requestUrl = AppConstServer.POST_WATCH_BINDRESPONSE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * requestIds is sent as one string under requestids, joined however the caller built it. As
     * with the bind response, the local lists are not changed here.
     */
    public Observable<ResManager.Event> requestDeleteBindRequest(final ResRequest rr, String requestIds) {
        Map<String, String> params = new HashMap<>();
        params.put("requestids", requestIds);
        rr.requestUrl = AppConstServer.POST_WATCH_DELBINDRECORD;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }
}
