/*
 * Caches chat groups in memory and talks to the chat server for group management, chat messages
 * and the IM token. Every requestRes* method fills in the given ResRequest, hands it to the
 * ResManager, and returns that Observable with a doOnNext hook attached. The hook runs on each
 * StateChanged event before downstream subscribers see it. When the request succeeds and
 * getResultCode gives 10000, the hook updates the group cache, the database or SharedPreferences
 * and fires the matching PublishSubject. On a success or fail state, the hook then moves rr.state
 * to Finish.
 */
package com.obsalin.watch2.GuangChuang.Model.Chat;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConst;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Holds two private lists that callers only reach through copies or setters, plus three
 * PublishSubjects whose Integer payload is always 0 and serves only as a change signal; as
 * PublishSubjects they reach only observers subscribed at the moment onNext is called.
 */
public class ChatModel extends BaseModel {
    // 群组信息列表
    private List<GroupInfo> groupInfoList = new ArrayList<>();

    // 聊天信息列表
    private List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();

    // 群组信息列表变化事件
    public PublishSubject<Integer> groupInfoListChangeEvent = PublishSubject.create();

    // 聊天信息列表变化事件
    public PublishSubject<Integer> chatMsgInfoListChangeEvent = PublishSubject.create();

    // IM Token 变化事件
    public PublishSubject<Integer> imTokenChangeEvent = PublishSubject.create();

    /**
     * Replaces the contents of the cached list instead of keeping the caller's list, so later
     * changes to the argument do not touch the cache; a null argument makes ArrayList.addAll throw
     * before the event fires.
     */
    public void setGroupInfoList(List<GroupInfo> groupInfoList) {
        this.groupInfoList.clear();
        this.groupInfoList.addAll(groupInfoList);
        groupInfoListChangeEvent.onNext(0);
    }

    /**
     * Returns a new ArrayList holding the same element references, so adding or removing on the
     * result leaves the cache alone, but mutating an element mutates the cached group.
     */
    public List<GroupInfo> getGroupInfoList() {
        List<GroupInfo> groupInfoList = new ArrayList<>();
        groupInfoList.addAll(this.groupInfoList);
        return groupInfoList;
    }

    /**
     * Same replace-then-notify pattern as setGroupInfoList, applied to the in-memory message list.
     */
    public void setChatMsgInfoList(List<ChatMsgInfo> chatMsgInfoList) {
        this.chatMsgInfoList.clear();
        this.chatMsgInfoList.addAll(chatMsgInfoList);
        chatMsgInfoListChangeEvent.onNext(0);
    }

    /**
     * Shallow copy of the in-memory message list, mirroring getGroupInfoList.
     */
    public List<ChatMsgInfo> getChatMsgInfoList() {
        List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();
        chatMsgInfoList.addAll(this.chatMsgInfoList);
        return chatMsgInfoList;
    }

    /**
     * Reads from the database rather than from chatMsgInfoList, so it sees what
     * requestResGetChatMsg and requestResSendChatMsg stored there.
     */
    public List<ChatMsgInfo> getChatMsgInfoList(Context context, String groupId) {
        return AppManager.getInstance().getDataBase().getChatMsgList(groupId);
    }

    /**
     * Persists the token under a fixed key and then signals imTokenChangeEvent, so observers
     * reading getImToken afterwards get the new value.
     */
    public void setImToken(String imToken) {
        SharedPreferenceUtil.commitString("APP_SP_KEY_IM_TOKEN", imToken);
        imTokenChangeEvent.onNext(0);
    }

    /**
     * Returns an empty string when no token has been stored yet.
     */
    public String getImToken() {
        return SharedPreferenceUtil.getString("APP_SP_KEY_IM_TOKEN", "");
    }

    /**
     * Looks up a cached group by id, with id "0" handled specially and null returned when no
     * cached group matches.
     */
    public GroupInfo getGroupInfo(String groupId) {
        // Id "0" never comes from the cache: a placeholder group is built with the current user as
        // creator, type 0, empty name and create time, and an empty member list. This needs
        // getCurrentUserInfo() to be non-null.
        if ("0".equals(groupId)) {
            // 构建默认群组信息
            GroupInfo defaultGroupInfo = new GroupInfo();
            defaultGroupInfo.setId(groupId);
            defaultGroupInfo.setName("");
            defaultGroupInfo.setCreator(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
            defaultGroupInfo.setType(0);
            defaultGroupInfo.setCreateTime("");

            List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();
            defaultGroupInfo.setGroupMemberInfoList(groupMemberInfoList);

            return defaultGroupInfo;
        }

        if (getGroupInfoList() == null) {
            return null;
        }
        // Stops at the first group whose id equals groupId; a null groupId throws on the equals
        // call.
        for (GroupInfo groupInfo : getGroupInfoList()) {
            if (groupId.equals(groupInfo.getId())) {
                // Returns a GroupInfo built through its constructor from the match instead of the
                // list element itself.
                return new GroupInfo(groupInfo);
            }
        }
        return null;
    }

    /**
     * Fetches the full group list with a GET and, on success, replaces the whole cache with it.
     */
    public Observable<ResManager.Event> requestResGetGroups(ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WECHAT_GETGROUPS;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        // doOnNext runs this side effect before the event reaches subscribers, so by the time a
        // subscriber checks rr.state it already reads Finish and rr.finishCode is set.
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are inspected; other events pass through unchanged.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // finishCode is stored on the request even when it is not 10000, so
                        // callers can tell why nothing was updated.
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            List<GroupInfo> groupInfoList = new ArrayList<>();

                            // 获取群组信息列表
                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                            // A missing or empty "groups" array yields an empty list, which still
                            // clears the cache and fires the change event.
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    GroupInfo groupInfo = new GroupInfo(jsonArray.getJSONObject(i));
                                    groupInfoList.add(groupInfo);
                                }
                            }

                            setGroupInfoList(groupInfoList);
                        }
                        // Finish is set whether or not the result code was 10000; states other
                        // than GettingSuccess and GettingFail are left as they are.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * Posts the group-operate endpoint with optype 3 plus the new name, and renames the cached
     * group once the server accepts.
     */
    public Observable<ResManager.Event> requestResModifyGroupName(
            ResRequest rr, final String groupId, final String groupName) {
        Map<String, String> params = new HashMap<>();
        params.put("groupname", groupName);
        params.put("groupid", groupId);
        params.put("optype", String.valueOf(3));

        rr.requestUrl = AppConstServer.POST_WECHAT_GROUPOPERATE;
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
                            // getGroupInfoList() builds a fresh copy on every call here, but each
                            // copy holds the same GroupInfo objects as the cache.
                            for (int i = 0; i < getGroupInfoList().size(); i++) {
                                if (groupId.equals(getGroupInfoList().get(i).getId())) {
                                    // Because the copy shares element references, setName changes
                                    // the cached group itself. Only the first group with a
                                    // matching id is renamed.
                                    getGroupInfoList().get(i).setName(groupName);
                                    break;
                                }
                            }
                            // Fires even when no cached group matched the id.
                            groupInfoListChangeEvent.onNext(0);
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
     * Posts optype -1 for the group and, on success, drops it from the cache.
     */
    public Observable<ResManager.Event> requestResDissolveGroup(ResRequest rr, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("optype", String.valueOf(-1));

        rr.requestUrl = AppConstServer.POST_WECHAT_GROUPOPERATE;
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
                            // Works on the private list directly because it removes by index;
                            // break keeps the index valid and removes only the first matching
                            // entry.
                            for (int i = 0; i < groupInfoList.size(); i++) {
                                if (groupId.equals(groupInfoList.get(i).getId())) {
                                    groupInfoList.remove(i);
                                    break;
                                }
                            }
                            groupInfoListChangeEvent.onNext(0);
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
     * Uses a separate exit endpoint with only the group id. On success it removes the group from
     * the local cache the same way dissolving does.
     */
    public Observable<ResManager.Event> requestResExitGroup(ResRequest rr, final String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId);

        rr.requestUrl = AppConstServer.POST_WECHAT_EXITGROUP;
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
                            for (int i = 0; i < groupInfoList.size(); i++) {
                                if (groupId.equals(groupInfoList.get(i).getId())) {
                                    groupInfoList.remove(i);
                                    break;
                                }
                            }
                            groupInfoListChangeEvent.onNext(0);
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
     * Creates a group from the members of groupInfo, with optype 0. The server-issued id is
     * written into the caller's groupInfo, which is then added to the cache.
     */
    public Observable<ResManager.Event> requestResAddGroup(
            ResRequest rr, final GroupInfo groupInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(0));

        // Joins member ids with "," and nicknames with "、". For example, members with ids "5" and
        // "9" and nicknames "Ann" and "Bo" give "5,9," and "Ann、Bo、" before the trailing
        // separators are cut.
        String memberIds = "";
        String groupName = "";
        for (GroupMemberInfo groupMemberInfo : groupInfo.getGroupMemberInfoList()) {
            memberIds += groupMemberInfo.getId() + ",";
            groupName += groupMemberInfo.getNickName() + "、";
        }
        // Strips the single trailing comma; an empty member list leaves memberIds as "".
        if (memberIds.endsWith(",")) {
            memberIds = memberIds.substring(0, memberIds.length() - 1);
        }
        // Only a non-empty member list renames groupInfo, so with no members the existing name is
        // kept locally while an empty groupname is sent.
        if (groupName.endsWith("、")) {
            groupName = groupName.substring(0, groupName.length() - 1);
            groupInfo.setName(groupName);
        }

        params.put("memberids", memberIds);
        params.put("groupname", groupName);
        params.put("watchid", groupInfo.getWatchId());

        rr.requestUrl = AppConstServer.POST_WECHAT_GROUPOPERATE;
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
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            // The id the server assigns replaces whatever id groupInfo carried
                            // into the request, and groupInfo is then cached by reference.
                            String groupId = jsonObject.getString("groupid");
                            groupInfo.setId(groupId);
                            // Appended without a duplicate check, so a group already in the cache
                            // with the same id would appear twice.
                            groupInfoList.add(groupInfo);
                            groupInfoListChangeEvent.onNext(0);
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
     * Posts optype 1 with the comma-joined ids of the new members, e.g. ids "3" and "4" become
     * "3,4".
     */
    public Observable<ResManager.Event> requestResAddGroupMember(
            ResRequest rr, final GroupInfo groupInfo, final List<GroupMemberInfo> groupMemberInfoList) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(1));

        String memberIds = "";
        for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
            memberIds += groupMemberInfo.getId() + ",";
        }
        if (memberIds.endsWith(",")) {
            memberIds = memberIds.substring(0, memberIds.length() - 1);
        }

        params.put("memberids", memberIds);

        rr.requestUrl = AppConstServer.POST_WECHAT_GROUPOPERATE;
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
                            // Matches the cached group by id, and getId() must be non-null on
                            // every group scanned before the match. The copy from
                            // getGroupInfoList() still refers to the cached GroupInfo objects.
                            for (GroupInfo group : getGroupInfoList()) {
                                if (group.getId().equals(groupInfo.getId())) {
                                    for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
                                        // Appends to whatever list the cached group's
                                        // getGroupMemberInfoList() returns; members already
                                        // present are added again.
                                        group.getGroupMemberInfoList().add(groupMemberInfo);
                                    }
                                    break;
                                }
                            }
                            groupInfoListChangeEvent.onNext(0);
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
     * Posts optype 2 with the comma-joined ids of the members to remove.
     */
    public Observable<ResManager.Event> requestResDeleteGroupMember(
            ResRequest rr, final GroupInfo groupInfo, final List<GroupMemberInfo> groupMemberInfoList) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupInfo.getId());
        params.put("optype", String.valueOf(2));

        String memberIds = "";
        for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
            memberIds += groupMemberInfo.getId() + ",";
        }
        if (memberIds.endsWith(",")) {
            memberIds = memberIds.substring(0, memberIds.length() - 1);
        }

        params.put("memberids", memberIds);

        rr.requestUrl = AppConstServer.POST_WECHAT_GROUPOPERATE;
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
                            for (GroupInfo group : getGroupInfoList()) {
                                if (group.getId().equals(groupInfo.getId())) {
                                    for (GroupMemberInfo groupMemberInfo : groupMemberInfoList) {
                                        // List.remove(Object) finds members through
                                        // GroupMemberInfo equality, and each call removes at most
                                        // one occurrence.
                                        group.getGroupMemberInfoList().remove(groupMemberInfo);
                                    }
                                    break;
                                }
                            }
                            groupInfoListChangeEvent.onNext(0);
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
     * Pulls up to count messages of a group relative to msgId. On success it saves them to the
     * database, records the last message id and exposes "ungetcount" to the caller.
     */
    public Observable<ResManager.Event> requestResGetChatMsg(
            final Context context, ResRequest rr, final String groupId, String msgId, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("msgid", msgId);
        params.put("count", String.valueOf(count));

        rr.requestUrl = AppConstServer.GET_WECHAT_GETCHATMSG;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);

                            // fastjson's getIntValue yields 0 when "ungetcount" is absent.
                            int unGetCount = jsonObject.getIntValue("ungetcount");
                            rr.respDataClassMap = new HashMap<>();
                            // Handed back through the request object, since the Observable only
                            // carries events and no data.
                            rr.respDataClassMap.put("ungetcount", unGetCount);

                            List<ChatMsgInfo> chatMsgInfoList = new ArrayList<>();

                            // 获取聊天消息信息列表
                            JSONArray jsonArray = jsonObject.getJSONArray("chatmsglist");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    ChatMsgInfo chatMsgInfo = new ChatMsgInfo(jsonArray.getJSONObject(i));
                                    chatMsgInfoList.add(chatMsgInfo);
                                }
                            }
                            // With no messages, neither the stored last message id, the database
                            // nor the event changes.
                            if (chatMsgInfoList.size() > 0) {
                                // Stores the msgId of the last element in server order, so a later
                                // fetch can start from getLastMsgId(groupId).
                                setLastMsgId(groupId, chatMsgInfoList.get(chatMsgInfoList.size() - 1).getMsgId());
                                AppManager.getInstance().getDataBase().addChatMsgList(chatMsgInfoList);
                                chatMsgInfoListChangeEvent.onNext(0);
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

    /**
     * Posts a message and, on success, writes a local ChatMsgInfo to the database built from the
     * arguments, the current user and the server's msgid.
     */
    public Observable<ResManager.Event> requestResSendChatMsg(Context context,
            ResRequest rr, final String groupId, final String content, final int type, final int duration,
            final String fileName) {
        Map<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        params.put("content", content);
        params.put("type", String.valueOf(type));
        params.put("duration", String.valueOf(duration));

        rr.requestUrl = AppConstServer.POST_WECHAT_SENDMSG;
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
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            // The server returns only the new message id; every other field of the
                            // local record is filled in on the client.
                            String msgId = jsonObject.getString("msgid");

                            ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
                            chatMsgInfo.setMsgId(msgId);
                            chatMsgInfo.setGroupId(groupId);
                            chatMsgInfo.setSenderName(AppManager.getInstance().getUserModel().getCurrentUserInfo().getName());
                            chatMsgInfo.setSenderId(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId());
                            chatMsgInfo.setSenderHeadImageUrl(AppManager.getInstance().getUserModel().getCurrentUserInfo().getHeadImage());
                            chatMsgInfo.setType(type);
                            chatMsgInfo.setContent(content);
                            // The local file path is built from SD_PATH, a fixed subfolder and
                            // fileName; string concatenation turns a null fileName into the text
                            // "null".
                            chatMsgInfo.setFilePath(AppConst.SD_PATH + "/obsalin/BabyWatch/" + "Temp" + "/" + fileName);
                            Calendar cal = Calendar.getInstance();
                            Date date = cal.getTime();
                            // 取秒级时间戳
                            String tempTime = date.getTime() + "";
                            // Keeps the first 10 digits of the millisecond time, turning it into
                            // seconds; for example, "1234567890123" becomes "1234567890", which
                            // DateTimeUtils.getDate then formats with ChatMsgInfo.TIME_SDF.
                            if (tempTime.length() > 10) {
                                tempTime = tempTime.substring(0, 10);
                            }
                            chatMsgInfo.setTime(DateTimeUtils.getDate(tempTime, ChatMsgInfo.TIME_SDF));
                            chatMsgInfo.setDuration(duration);
                            chatMsgInfo.setState(1);

                            // The new message goes only to the database, not into chatMsgInfoList.
                            // Observers of chatMsgInfoListChangeEvent must reload it, for example
                            // through getChatMsgInfoList(context, groupId).
                            AppManager.getInstance().getDataBase().addChatMsg(chatMsgInfo);

                            chatMsgInfoListChangeEvent.onNext(0);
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
     * Fetches the IM token with a GET and stores it through setImToken.
     */
    public Observable<ResManager.Event> requestResGetIMToken(ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WECHAT_GETIMTOKEN;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            String imToken = jsonObject.getString("imtoken");
                            // A missing or empty token leaves the stored one in place and fires no
                            // imTokenChangeEvent.
                            if (!TextUtils.isEmpty(imToken)) {
                                setImToken(imToken);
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

    /**
     * The key joins the current user id and the group id, so each user keeps a separate value per
     * group; user "7" and group "12" give "APP_SP_KEY_LAST_MSG_ID_7_12".
     */
    public void setLastMsgId(String groupId, String lastMsgId) {
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_MSG_ID_" + AppManager.getInstance().getUserModel().getCurrentUserInfo().getId() + "_" + groupId, lastMsgId);
    }

    /**
     * Uses the same key as setLastMsgId and returns "-1" when nothing has been stored for this
     * user and group.
     */
    public String getLastMsgId(String groupId) {
        return SharedPreferenceUtil.getString("APP_SP_KEY_LAST_MSG_ID_" + AppManager.getInstance().getUserModel().getCurrentUserInfo().getId() + "_" + groupId, "-1");
    }
}
