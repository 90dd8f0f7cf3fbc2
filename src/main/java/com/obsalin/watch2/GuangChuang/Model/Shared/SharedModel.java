/*
 * Holds app-wide state and builds the server requests that are not tied to one watch: icon get and
 * set, the app version check, feedback, and a bulk fetch of chat messages, notifications and bind
 * requests. Each request method fills the caller's ResRequest with URL, params and method, passes
 * it to the shared ResManager, and returns the event Observable with a doOnNext hook attached. On
 * a StateChanged event, the hook reads the result code on success, does any parsing, and then
 * moves rr.state to Finish, so downstream subscribers see Finish only after that work is done.
 * Parsed results go into app-wide stores reached through AppManager: the version info here, chat
 * and notification rows in the database, and bind requests in the message model, each followed by
 * a change event.
 */
package com.obsalin.watch2.GuangChuang.Model.Shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.GuangChuang.Model.Chat.GroupInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.BindRequestInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class SharedModel extends BaseModel {

    /**
     * Last version info parsed from the server. It stays null until requestResGetVersion succeeds
     * with a non-empty appinfo object.
     */
    private AppVersionInfo appVersionInfo;

    /**
     * Emits 0 each time setAppVersionInfo runs. As a PublishSubject it does not replay, so
     * subscribers only see later changes and must read getAppVersionInfo for the current value.
     */
    public PublishSubject<Integer> appVersionInfoChangeEvent;

    public SharedModel() {
        appVersionInfoChangeEvent = PublishSubject.create();
    }

    public void setAppVersionInfo(AppVersionInfo appVersionInfo){
        this.appVersionInfo = appVersionInfo;
        appVersionInfoChangeEvent.onNext(0);
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public boolean getIsFirstLaunch() {
        // Returns true when the key has never been stored, so a fresh install counts as a first
        // launch until setIsFirstLaunch(false) commits.
        return SharedPreferenceUtil.getBoolean("APP_SP_KEY_IS_FIRST_LAUNCH", true);
    }

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        SharedPreferenceUtil.commitBoolean("APP_SP_KEY_IS_FIRST_LAUNCH", isFirstLaunch);
    }

    /*********************用户资源请求***********************/
    public Observable<ResManager.Event> requestResGetIcon(final ResRequest rr, int type) {
        // The icon type is sent as its decimal string, because ResRequest params map strings to
        // strings; for example, 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));

        rr.requestUrl = AppConstServer.GET_USER_GETICON;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        // Only StateChanged events are acted on. On GettingSuccess, the result code from
        // getResultCode is stored in rr.finishCode. Both success and failure are then folded into
        // Finish, so after Finish, finishCode holds a server result only when the transport
        // succeeded.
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

    public Observable<ResManager.Event> requestResSetIcon(final ResRequest rr, int type, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // Same flow as requestResGetIcon, but sent as a POST that also carries the icon url.
        params.put("url", url);

        rr.requestUrl = AppConstServer.POST_USER_SETICON;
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


    /*********************用户资源请求***********************/

    public String getPackageName(Context context){
        return context.getPackageName();
    }

    public String getVersionName(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            // Looks up this app's own package with no extra flags. A NameNotFoundException is only
            // logged, and the method then returns null.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVersionCode(Context context){
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // Stays 0 if the lookup throws.
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getLastUpdateTime(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // lastUpdateTime is in milliseconds and is divided down to whole seconds before
            // formatting; for example, 5,999 ms becomes "5". The method returns the formatted
            // text, or null if the lookup fails.
            return DateTimeUtils.getDate(String.valueOf(packInfo.lastUpdateTime / 1000),DateTimeUtils.DEFAULTFORMATSHORT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Observable<ResManager.Event> requestResGetVersion(final ResRequest rr) {
        Map<String, String> params = new HashMap<>();
        params.put("factory_type", "conceptech");
        params.put("product_type", "");
        params.put("client_plat", "1");
        rr.requestUrl = AppConstServer.GET_MISC_GETVERSION;
        // Sets this request's timeout to 10 * 1000 = 10000, overriding whatever value rr held
        // before.
        rr.requestTimeout = 10 * 1000;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        // Parsing runs only for result code 10000. Any other code leaves the
                        // stored version info untouched.
                        if (rr.finishCode == 10000) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(rr.respData);
                                // A missing appinfo key gives null here, so isEmpty throws and the
                                // catch sets finishCode to 13. An empty appinfo object leaves
                                // appVersionInfo unchanged and fires no change event.
                                JSONObject versionInfo = jsonObject.getJSONObject("appinfo");
                                if (!versionInfo.isEmpty()) {
                                    AppVersionInfo appVersionInfo = new AppVersionInfo(jsonObject.getJSONObject("appinfo"));
                                    // Goes through the setter so that appVersionInfoChangeEvent
                                    // fires for listeners.
                                    setAppVersionInfo(appVersionInfo);
                                }
                            } catch (Exception e) {
                                // Any exception from parsing or from the AppVersionInfo
                                // constructor replaces the success code with 13, which callers see
                                // once the state reaches Finish.
                                rr.finishCode = 13;
                            }
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResPostFeedBack(Context context, final ResRequest rr, String content) {
        Map<String, String> params = new HashMap<>();
        // Tags the feedback with the currently selected watch and with this app's package name and
        // version name. The version name is null if the package lookup fails.
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("app_name", getPackageName(context));
        params.put("app_version", getVersionName(context));
        params.put("content", content);

        rr.requestUrl = AppConstServer.POST_USER_UPFEEDBACK;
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

    public Observable<ResManager.Event> requestResGetAllMsg(final ResRequest rr) {

        rr.requestUrl = AppConstServer.POST_USER_GETALLMSG;
        rr.requestParams = new HashMap<>();

        // Asks for up to 20 chat messages per known group, starting from the last msgid stored for
        // that group, so each call continues from where the previous sync stopped. With no groups,
        // the chatmsgarg array is empty.
        JSONArray jsonArray = new JSONArray();
        List<GroupInfo> groupInfoList = AppManager.getInstance().getChatModel().getGroupInfoList();
        for (GroupInfo groupInfo : groupInfoList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupid", groupInfo.getId());
            jsonObject.put("msgid", AppManager.getInstance().getChatModel().getLastMsgId(groupInfo.getId()));
            jsonObject.put("count", 20);
            jsonArray.add(jsonObject);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("chatmsgarg", jsonArray);
        // Notifications and bind requests are each requested with start -1 and a count of 20, in
        // the same body as the chat array.
        jsonObject.put("notification_start", -1);
        jsonObject.put("notification_count", 20);
        jsonObject.put("bindrequest_start", -1);
        jsonObject.put("bindrequest_count", 20);

        // The whole JSON object is serialized into the single "body" param. The other requests in
        // this class send flat string params instead.
        rr.requestParams.put("body", jsonObject.toString());
        rr.requestMethod = ResRequest.ResRequestMethod.PostWithJson;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // A fresh map is created only on result code 10000, so the
                            // bind-request flag below can only come from a successful parse. On
                            // other codes the map keeps whatever the ResRequest already held.
                            rr.respDataClassMap = new HashMap<>();

                            // Unlike the version check, this parsing is not inside a try/catch. A
                            // malformed body throws out of doOnNext, and RxJava delivers the
                            // exception to the subscriber's onError.
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            JSONObject jsonChatList = jsonObject.getJSONObject("chatlist");
                            if (jsonChatList!=null&&!jsonChatList.isEmpty()) {
                                // Iterates the groups known locally right now, not the keys of
                                // chatlist, so messages for a group id missing from
                                // getGroupInfoList are ignored.
                                for (GroupInfo groupInfo : AppManager.getInstance().getChatModel().getGroupInfoList()) {
                                    List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();
                                    ChatMsgInfo lastChatMsgInfo = null;
                                    JSONArray chatMsgListArray = jsonChatList.getJSONArray(groupInfo.getId());
                                    if (chatMsgListArray!=null&&!chatMsgListArray.isEmpty()) {

                                        for (int i = 0; i < chatMsgListArray.size(); i++) {
                                            ChatMsgInfo chatMsgInfo = new ChatMsgInfo(chatMsgListArray.getJSONObject(i));
                                            lastChatMsgInfo = chatMsgInfo;
                                            // Messages sent by the current user are dropped, so
                                            // they do not count as unread, but they still move
                                            // the last msgid.
                                            if (!chatMsgInfo.getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                                                chatMsgInfoList.add(chatMsgInfo);
                                            }
                                        }
                                    }

                                    if (lastChatMsgInfo != null) {
                                        // The last received message becomes the next sync point for
                                        // this group, which assumes the server lists messages
                                        // oldest first.
                                        AppManager.getInstance().getChatModel().setLastMsgId(groupInfo.getId(), lastChatMsgInfo.getMsgId());
                                    }
                                    // For example, if a group returns 5 messages and 2 were sent
                                    // by the current user, 3 rows are stored and that group's
                                    // unread count rises by 3. The last msgid still moves to the
                                    // fifth message.
                                    if (chatMsgInfoList.size() > 0) {
                                        AppManager.getInstance().getDataBase().addChatMsgList(chatMsgInfoList);
                                        AppManager.getInstance().getDataBase().addGroupUnReadCount(groupInfo.getId(), chatMsgInfoList.size());
                                    }

                                }
                                // Fires once per successful sync whenever chatlist is non-empty,
                                // even if every group turned out to have no new messages from
                                // others.
                                AppManager.getInstance().getDataBase().newChatMsgEvent.onNext(0);
                            }

                            // Each list is handled independently: a missing or empty array skips
                            // its storage and its event.
                            JSONArray notificationArray = jsonObject.getJSONArray("notificationlist");
                            JSONArray bindRequestArray = jsonObject.getJSONArray("bindrecordlist");
                            if (notificationArray!=null&&!notificationArray.isEmpty()) {
                                List<MsgInfo> msgInfoList = new ArrayList<>();
                                for (int i = 0; i < notificationArray.size(); i++) {
                                    MsgInfo msgInfo = new MsgInfo(notificationArray.getJSONObject(i));
                                    msgInfoList.add(msgInfo);
                                }
                                // All parsed notifications go to the database in one call, and
                                // then a single newMsgNotificationEvent is emitted.
                                AppManager.getInstance().getDataBase().addNotificationMsgList(msgInfoList);
                                AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                            }
                            if(bindRequestArray!=null&&!bindRequestArray.isEmpty()){
                                boolean isHaveUnhandleBindRequest = false;
                                List<BindRequestInfo> bindRequestInfoList = new ArrayList<>();
                                for (int i = 0; i < bindRequestArray.size(); i++) {
                                    BindRequestInfo bindRequestInfo = new BindRequestInfo(bindRequestArray.getJSONObject(i));
                                    bindRequestInfoList.add(bindRequestInfo);
                                    // 0: 尚未处理的绑定请求
                                    if(bindRequestInfo.getBindState()==0){
                                        isHaveUnhandleBindRequest = true;
                                    }
                                }
                                // The parsed bind requests are handed to the message model through
                                // setBindRequestInfoList rather than stored in the database.
                                AppManager.getInstance().getMsgModel().setBindRequestInfoList(bindRequestInfoList);
                                // Only an unhandled request (bindState 0) fires
                                // newMsgNotificationEvent and sets is_have_unhandled_bind_request
                                // to true. If every request is already handled, the key is simply
                                // absent from respDataClassMap.
                                if(isHaveUnhandleBindRequest){
                                    AppManager.getInstance().getDataBase().newMsgNotificationEvent.onNext(0);
                                    rr.respDataClassMap.put("is_have_unhandled_bind_request",true);
                                }
                            }

                        }
                        // Reached for any result code, so Finish alone does not mean the sync
                        // stored anything; callers should check finishCode.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

}
