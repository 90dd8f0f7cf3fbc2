/*
 * Keeps the in-memory list of schedule entries for the current watch and keeps it in step with the
 * server. Each request method fills the given ResRequest with a url, parameters and a method, then
 * hands it to ResManager. It also attaches a doOnNext step: when the request reaches
 * GettingSuccess and the result code is 10000, that step edits a copy of the list and writes it
 * back. setScheduleInfoList is the only place the stored list changes, and each call fires
 * scheduleInfoListChangedEvent for observers. The list updates run only for events that reach a
 * subscriber of the returned Observable.
 */
package com.obsalin.watch2.GuangChuang.Model.Schedule;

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

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class ScheduleModel extends BaseModel {

    /**
     * Owned by this model; outside code only ever receives copies of it through
     * getScheduleInfoList.
     */
    private List<ScheduleInfo> scheduleInfoList = new ArrayList<ScheduleInfo>();
    /**
     * Emits 0 after each replacement of the list. The value carries no data and only signals that
     * the list changed.
     */
    private PublishSubject<Integer> scheduleInfoListChangedEvent = PublishSubject.create();

    public ScheduleModel() {
    }

    public PublishSubject<Integer> getScheduleInfoListChangedEvent() {
        return scheduleInfoListChangedEvent;
    }

    /**
     * Returns a new list that callers may add to or remove from freely. The ScheduleInfo elements
     * in it are the same objects as in the stored list.
     */
    public List<ScheduleInfo> getScheduleInfoList() {
        List<ScheduleInfo> returnList = new ArrayList<ScheduleInfo>();
        returnList.addAll(scheduleInfoList);
        return returnList;
    }

    /**
     * Clears before copying, so the argument must not be the stored list itself; the request
     * handlers pass copies from getScheduleInfoList. Fires the change event even when the contents
     * are unchanged.
     */
    public void setScheduleInfoList(List<ScheduleInfo> scheduleInfoList) {
        this.scheduleInfoList.clear();
        this.scheduleInfoList.addAll(scheduleInfoList);
        scheduleInfoListChangedEvent.onNext(0);
    }

    /**
     * Returns a copy rather than the stored entry, so edits stay out of the list until a save
     * succeeds. Returns null when no entry has the given id.
     */
    public ScheduleInfo getScheduleInfo(String scheduleId) {
        if (ScheduleInfo.SCHEDULE_ID_NEW_SCHEDULE.equals(scheduleId))
            return new ScheduleInfo();

        for (ScheduleInfo scheduleInfo : getScheduleInfoList()) {
            if (scheduleInfo.getId().equals(scheduleId))
                return new ScheduleInfo(scheduleInfo);
        }
        return null;
    }

    public Observable<ResManager.Event> requestResGetScheduleList(final ResRequest rr) {
        // 请求地址
        rr.requestUrl = AppConstServer.GET_WATCH_GETTASK;
        // 请求参数
        rr.requestParams = new HashMap<String, String>();
        // The current watch id is read once, when the request is built, and stored as a string
        // parameter.
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Asks for TYPE_SCHEDULE entries, the only type the ScheduleInfo JSON constructor reads.
        rr.requestParams.put("type", String.valueOf(ScheduleInfo.TYPE_SCHEDULE));
        // 请求方式
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are handled. Both branches set Finish, so the request
                // ends in Finish after success or failure, whatever the result code.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        // Only code 10000 replaces the list. Any other code leaves the list as it
                        // was and keeps that finishCode on the request.
                        if (rr.finishCode == 10000) {
                            JSONObject jo = JSON.parseObject(rr.respData);
                            List<ScheduleInfo> scheduleInfoList = new ArrayList<ScheduleInfo>();
                            JSONArray jsonArray = jo.getJSONArray("tasks");
                            // A missing or empty "tasks" array yields an empty list, which still
                            // clears the stored entries and fires the event.
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    ScheduleInfo scheduleInfo = new ScheduleInfo(jsonArray.getJSONObject(i));
                                    scheduleInfoList.add(scheduleInfo);
                                }
                            }
                            setScheduleInfoList(scheduleInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResSaveSchedule(final ResRequest rr,
                                                               final ScheduleInfo scheduleInfo) {
        // 请求地址
        rr.requestUrl = AppConstServer.POST_WATCH_SAVETASK;
        // 请求参数
        rr.requestParams = new HashMap<String, String>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestParams.put("taskid", scheduleInfo.getId());
        // repeat, dateTime and status are sent as their decimal text, with dateTime in seconds, so
        // all three must be non-null before calling.
        rr.requestParams.put("repeat", scheduleInfo.getRepeat().toString());
        rr.requestParams.put("taskdatetime", scheduleInfo.getDateTime().toString());
        rr.requestParams.put("week", scheduleInfo.getWeek());
        rr.requestParams.put("content", scheduleInfo.getContent());
        rr.requestParams.put("status", scheduleInfo.getStatus().toString());
        rr.requestParams.put("type", String.valueOf(ScheduleInfo.TYPE_SCHEDULE));
        // 请求方式
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jo = JSON.parseObject(rr.respData);
                            // The server's task id becomes the entry's id in both branches below.
                            String scheduleId = jo.getString("taskid");

                            List<ScheduleInfo> scheduleInfoList_t = getScheduleInfoList();
                            // The scheduleInfo object passed in is itself stored after its id is
                            // changed, so the caller's instance becomes an element of the list.
                            if (scheduleInfo.getId().equals(ScheduleInfo.SCHEDULE_ID_NEW_SCHEDULE)) {
                                // 添加到scheduleInfoList中
                                scheduleInfo.setId(scheduleId);
                                scheduleInfoList_t.add(scheduleInfo);
                            }
                            else {
                                // 更新scheduleInfoList中的内容
                                int i_t = -1;
                                // Scans the whole list without stopping, so if ids repeat, the
                                // last match wins. If nothing matches, the list is written back
                                // unchanged and the change event still fires.
                                for (ScheduleInfo si : scheduleInfoList_t) {
                                    if (si.getId().equals(scheduleId))
                                        i_t = scheduleInfoList_t.indexOf(si);
                                }
                                if (i_t != -1) {
                                    scheduleInfo.setId(scheduleId);
                                    scheduleInfoList_t.set(i_t, scheduleInfo);
                                }
                            }
                            setScheduleInfoList(scheduleInfoList_t);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResDeleteSchedule(final ResRequest rr,
                                                                 final String scheduleId) {
        // 请求地址
        rr.requestUrl = AppConstServer.POST_WATCH_DELTASK;
        // 请求参数
        rr.requestParams = new HashMap<String, String>();
        rr.requestParams.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestParams.put("taskid", scheduleId);
        // 请求方式
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            List<ScheduleInfo> scheduleInfoList_t = getScheduleInfoList();
                            // The break right after remove is required, because continuing a
                            // for-each over a list that was just modified would throw
                            // ConcurrentModificationException. When no entry matches, nothing is
                            // written back and no event fires.
                            for (ScheduleInfo s : scheduleInfoList_t) {
                                if (s.getId().equals(scheduleId)) {
                                    scheduleInfoList_t.remove(s);
                                    setScheduleInfoList(scheduleInfoList_t);
                                    break;
                                }
                            }
                        }
                        // Marks the request Finish even when the code is not 10000 or the id was
                        // not found.
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }
}
