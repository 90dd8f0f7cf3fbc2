/*
 * Keeps the current watch's live status, settings and class-time schedule in step with the server,
 * and tells listeners when they change. Each requestRes method fills the passed ResRequest with a
 * URL, an HTTP method and a params map (usually keyed by the current watch id), hands it to the
 * ResManager, and returns that event stream with a doOnNext hook attached. When the request
 * reports GettingSuccess, the hook reads the reply code, applies a successful reply to local state
 * and moves the request to Finish; GettingFail goes straight to Finish. Status and settings are
 * persisted through the app database and re-read on each get, while the class-time list lives only
 * in this object's field. Change events go out through three PublishSubjects; the status and
 * settings ones fire only for records of the current watch.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Extends BaseModel, which supplies the getResultCode every response hook below uses to read the
 * reply code before deciding what to apply.
 */
public class WatchConfigAndStatusModel extends BaseModel {

    /**
     * Class times for the current watch, held only in memory. It stays null until a fetch or a
     * first save fills it, and the save and delete hooks change this same list object in place
     * before republishing it.
     */
    private List<ClassTimeInfo> classTimeInfoList;

    /**
     * Each subject emits 0 as a bare signal, and listeners re-read the data through the getters.
     * Being PublishSubjects, they reach only observers subscribed when the emission happens, so a
     * late subscriber must read the current value itself.
     */
    private PublishSubject<Integer> currentWatchStatusInfoChangeEvent = PublishSubject.create();
    private PublishSubject<Integer> currentWatchConfigInfoChangeEvent = PublishSubject.create();
    private PublishSubject<Integer> classTimeInfoListChangeEvent = PublishSubject.create();

    public WatchConfigAndStatusModel() {

    }

    /**
     * Reads from the database on every call, keyed by whichever watch is current at call time; no
     * in-memory copy of the status is kept.
     */
    public WatchStatusInfo getCurrentWatchStatusInfo() {
        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        return AppManager.getInstance().getDataBase().getWatchStatusInfo(watchId);
    }

    /**
     * Persists every non-null status but signals listeners only when it belongs to the current
     * watch, so a reply for a watch the user has since switched away from is stored silently. A
     * null argument does nothing.
     */
    private void setWatchStatusInfo(WatchStatusInfo watchStatusInfo) {
        if (watchStatusInfo != null) {
            AppManager.getInstance().getDataBase().addOrUpdateStatusInfo(watchStatusInfo);
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if (watchStatusInfo.getWatchId().equals(currentWatchId)) {
                currentWatchStatusInfoChangeEvent.onNext(0);
            }
        }
    }

    /**
     * The default built here when the database has no record is returned without being saved. It
     * reaches the database only after a successful set request passes it to setWatchConfigInfo.
     */
    public WatchConfigInfo getCurrentWatchConfigInfo() {
        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        WatchConfigInfo watchConfigInfo = AppManager.getInstance().getDataBase().getWatchConfigInfo(watchId);
        if (watchConfigInfo == null) {
            // Fallback values: volume 1 plus empty timing-switch and Wi-Fi objects, so in this
            // case callers can read those sub-objects without a null check.
            watchConfigInfo = new WatchConfigInfo();
            watchConfigInfo.setWatchId(watchId);
            watchConfigInfo.setVolume(1);
            watchConfigInfo.setTimingSwitchInfo(new TimingSwitchInfo());
            watchConfigInfo.setCurrentWifiInfo(new WifiInfo());
        }
        return watchConfigInfo;
    }

    /**
     * Same rule as setWatchStatusInfo: the record is always stored when non-null, and the event
     * fires only for the current watch. Every successful settings request below passes its change
     * through here.
     */
    private void setWatchConfigInfo(WatchConfigInfo watchConfigInfo) {
        if (watchConfigInfo != null) {
            AppManager.getInstance().getDataBase().addOrUpdateConfigInfo(watchConfigInfo);
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if (watchConfigInfo.getWatchId().equals(currentWatchId)) {
                currentWatchConfigInfoChangeEvent.onNext(0);
            }
        }
    }

    public List<ClassTimeInfo> getClassTimeInfoList() {
        return classTimeInfoList;
    }

    /**
     * Stores the reference as given and emits even when the list is null or is the same object as
     * before. The save and delete hooks rely on this, since they pass the changed field back in to
     * trigger the event.
     */
    public void setClassTimeInfoList(List<ClassTimeInfo> classTimeInfoList) {
        this.classTimeInfoList = classTimeInfoList;
        classTimeInfoListChangeEvent.onNext(0);
    }

    public ClassTimeInfo getClassTimeInfo(String classTimeId) {
        // id "-1" stands for a class time that has not been saved yet
        if ("-1".equals(classTimeId)) {
            // Template for a new entry: status 1, empty week and title, begin time 86400 and end
            // time 86460, so the default span is 60.
            ClassTimeInfo classTimeInfo = new ClassTimeInfo();
            classTimeInfo.setId(classTimeId);
            classTimeInfo.setStatus(1);
            classTimeInfo.setWeek("");
            classTimeInfo.setTitle("");
            classTimeInfo.setBeginTime(86400);
            classTimeInfo.setEndTime(86400 + 60);
            return classTimeInfo;
        } else if (getClassTimeInfoList() != null) {
            // Linear scan by id. It returns a new ClassTimeInfo built from the match, not the list
            // entry, so setters called on the result act on that new object until a save succeeds.
            for (ClassTimeInfo classTimeInfo : getClassTimeInfoList()) {
                if (classTimeId.equals(classTimeInfo.getId())) {
                    return new ClassTimeInfo(classTimeInfo);
                }
            }
        }
        // Reached for an unknown id, or while the list has not been loaded yet.
        return null;
    }

    public PublishSubject<Integer> getCurrentWatchStatusInfoChangeEvent() {
        return currentWatchStatusInfoChangeEvent;
    }

    public PublishSubject<Integer> getCurrentWatchConfigInfoChangeEvent() {
        return currentWatchConfigInfoChangeEvent;
    }

    public PublishSubject<Integer> getClassTimeInfoListChangeEvent() {
        return classTimeInfoListChangeEvent;
    }

    /**
     * Fetches live state. The watch id put into params here is read back from rr.requestParams by
     * the hook to tag the parsed status with the right watch.
     */
    public Observable<ResManager.Event> requestResGetCurrentState(final ResRequest rr) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestUrl = AppConstServer.GET_WATCH_GETCURRENTSTATE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        // doOnNext runs this hook before the event reaches the caller's subscriber. So when the
        // caller sees this StateChanged event, rr.state already reads Finish and finishCode holds
        // its final value.
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are handled; any other event passes through untouched.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {

                        // finishCode is overwritten with the server's reply code, which is what
                        // callers switch on after Finish.
                        rr.finishCode = getResultCode(rr.respData);
                        // Two codes are accepted here, 10000 and 10008. Any other code skips
                        // parsing and stays in finishCode for the caller.
                        if (rr.finishCode == 10000 || rr.finishCode == 10008) {
                            JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                            // do/while(false) lets the missing-object case break out and skip
                            // storing without deeper nesting.
                            do {
                                WatchStatusInfo resultWatchStatusInfo = null;
                                JSONObject jsonWatchStatuesInfo = jsonObject.getJSONObject("watch");
                                if (jsonWatchStatuesInfo != null) {
                                    resultWatchStatusInfo = new WatchStatusInfo(jsonWatchStatuesInfo, rr.requestParams.get("watchid"));
                                }
                                // A reply without a watch object changes the code to 11. The
                                // caller then sees 11 instead of 10000 or 10008, and nothing is
                                // stored or signalled.
                                if (resultWatchStatusInfo == null) {
                                    rr.finishCode = 11;
                                    break;
                                }
                                // The parsed status is both handed back to the caller under
                                // watch_currentstate and persisted, which fires the status event
                                // if the watch is still current.
                                rr.respDataClassMap = new HashMap<>();
                                rr.respDataClassMap.put("watch_currentstate", resultWatchStatusInfo);
                                setWatchStatusInfo(resultWatchStatusInfo);
                            } while (false);
                        }
                        // Finish is set after every GettingSuccess, whatever the code, so callers
                        // can key all result handling on that state.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResGetSets(final ResRequest rr) {
        // The watch id is captured when the request is built. The reply is therefore stored under
        // that watch even if the current watch changes before it arrives, and the event fires only
        // if it is still current.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        final Map<String, String> params = new HashMap();
        params.put("watchid", watchId);
        rr.requestUrl = AppConstServer.POST_WATCH_GETSETS;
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
                            // The whole settings record is rebuilt from the reply, replacing any
                            // stored values or the unsaved default.
                            WatchConfigInfo watchConfigInfo = new WatchConfigInfo(watchId, jsonObject);
                            setWatchConfigInfo(watchConfigInfo);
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
     * Changes one toggle-style setting: type picks the field and value is its new setting, both
     * sent as strings.
     */
    public Observable<ResManager.Event> requestResPostSetsWatch(final ResRequest rr, final int value, final int type) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(value));
        params.put("type", String.valueOf(type));
        rr.requestUrl = AppConstServer.POST_WATCH_SETSWITCH;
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
                            // On success the same edit is applied to the current config (possibly
                            // the unsaved default) and saved, so listeners see the change without
                            // a refetch.
                            WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                            // Mapping: 0 strangeCall, 1 noDisturb, 2 reservePower, 3 callPosition,
                            // 4 disAllowShutdown, 5 autoAnswer, 6 powerSaveMode, 7
                            // autoDeleteTimeoutSchedule. For example, type 3 with value 1 calls
                            // setCallPosition(1). Any other type changes no field, yet the config
                            // is still saved and the event still fires.
                            switch (type) {
                                case 0:
                                    watchConfigInfo.setStrangeCall(value);
                                    break;
                                case 1:
                                    watchConfigInfo.setNoDisturb(value);
                                    break;
                                case 2:
                                    watchConfigInfo.setReservePower(value);
                                    break;
                                case 3:
                                    watchConfigInfo.setCallPosition(value);
                                    break;
                                case 4:
                                    watchConfigInfo.setDisAllowShutdown(value);
                                    break;
                                case 5:
                                    watchConfigInfo.setAutoAnswer(value);
                                    break;
                                case 6:
                                    watchConfigInfo.setPowerSaveMode(value);
                                    break;
                                case 7:
                                    watchConfigInfo.setAutoDeleteTimeoutSchedule(value);
                                    break;
                            }
                            setWatchConfigInfo(watchConfigInfo);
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
     * wifiInfo must be non-null, since its ssid, pwd and mac are read while building params.
     */
    public Observable<ResManager.Event> requestResPostSetWifi(final ResRequest rr, final int enable, final WifiInfo wifiInfo) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("enable", String.valueOf(enable));
        params.put("ssid", wifiInfo.getSsid());
        params.put("pwd", wifiInfo.getPwd());
        params.put("mac", wifiInfo.getMac());
        rr.requestUrl = AppConstServer.POST_WATCH_SETWIFI;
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
                            // On success both the enable flag and the passed WifiInfo object
                            // itself are written into the current config before saving.
                            WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                            watchConfigInfo.setWifiEnable(enable);
                            watchConfigInfo.setCurrentWifiInfo(wifiInfo);
                            setWatchConfigInfo(watchConfigInfo);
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
     * The network list is returned only through respDataClassMap; it is neither cached nor
     * persisted here.
     */
    public Observable<ResManager.Event> requestResGetWifis(final ResRequest rr) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        rr.requestUrl = AppConstServer.GET_WATCH_GETWIFIS;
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
                            List<WifiInfo> wifiInfoList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // A missing or empty list array yields an empty list, so the
                            // wifiInfoList entry exists on every 10000 reply.
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); ++i) {
                                    // Each array element becomes one WifiInfo, kept in reply
                                    // order.
                                    WifiInfo wifiInfo = new WifiInfo(jsonArray.getJSONObject(i));
                                    wifiInfoList.add(wifiInfo);
                                }
                            }
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("wifiInfoList", wifiInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResRemotesShutdown(final ResRequest rr) {
        // The id is captured up front so the hook marks the same watch that the request named.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        final Map<String, String> params = new HashMap();
        params.put("watchid", watchId);
        rr.requestUrl = AppConstServer.POST_WATCH_REMOTESHUTDOWN;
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
                            // On success the watch is marked offline locally rather than after a
                            // status refresh. Every entry with the matching id is flagged, and the
                            // same list is handed back through setWatchInfoList.
                            List<WatchInfo> watchInfoList = AppManager.getInstance().getWatchManagerModel().getWatchInfoList();
                            // If the watch list has not been loaded, nothing is changed.
                            if (watchInfoList != null) {
                                for (WatchInfo watchInfo : watchInfoList) {
                                    if (watchInfo.getId().equals(watchId)) {
                                        watchInfo.setIsOnline(false);
                                    }
                                }
                                AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);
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
     * The level is sent as given. On success it becomes the cached volume with no range check
     * here, so the stored value is exactly what was sent.
     */
    public Observable<ResManager.Event> requestResSetVolume(final ResRequest rr, final int volumeLevel) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(volumeLevel));
        rr.requestUrl = AppConstServer.POST_WATCH_SETVOLUME;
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
                            WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                            watchConfigInfo.setVolume(volumeLevel);
                            setWatchConfigInfo(watchConfigInfo);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResGetClassTime(final ResRequest rr) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Type 1 is the same value requestResSaveClassTime sends when saving.
        params.put("type", "1");
        rr.requestUrl = AppConstServer.GET_WATCH_GETTASK;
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
                            // Each task element becomes one ClassTimeInfo, in reply order.
                            List<ClassTimeInfo> classTimeInfoList = new ArrayList<>();
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            JSONArray jsonArray = jsonObject.getJSONArray("tasks");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); ++i) {
                                    ClassTimeInfo classTimeInfo = new ClassTimeInfo(jsonArray.getJSONObject(i));
                                    classTimeInfoList.add(classTimeInfo);
                                }
                            }
                            // The whole list is replaced and the event fires, even with an empty
                            // list when tasks is missing or empty.
                            setClassTimeInfoList(classTimeInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResSaveClassTime(final ResRequest rr, final ClassTimeInfo classTimeInfo) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("taskid", classTimeInfo.getId());
        // repeat and type are fixed at 1 for every save.
        params.put("repeat", "1");
        // Begin and end are joined with a comma; for example, the template's 86400 and 86460
        // become "86400,86460".
        params.put("taskdatetime", String.valueOf(classTimeInfo.getBeginTime()) + "," + String.valueOf(classTimeInfo.getEndTime()));
        params.put("week", classTimeInfo.getWeek());
        params.put("content", classTimeInfo.getTitle());
        params.put("status", String.valueOf(classTimeInfo.getStatus()));
        params.put("type", "1");
        rr.requestUrl = AppConstServer.POST_WATCH_SAVETASK;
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
                            // The server returns the task id. For a new entry it replaces the
                            // placeholder -1.
                            String id = jsonObject.getString("taskid");
                            // New-entry path: the caller's object itself, now holding the server
                            // id, is appended, and the list is created first if none was loaded.
                            if (classTimeInfo.getId().equals("-1")) {
                                classTimeInfo.setId(id);
                                if (classTimeInfoList == null) {
                                    classTimeInfoList = new ArrayList<ClassTimeInfo>();
                                }
                                classTimeInfoList.add(classTimeInfo);
                            } else if (classTimeInfoList != null){
                                // Edit path: finds the position of the entry whose id equals the
                                // returned id. The loop does not stop early, so if ids repeat, the
                                // last match is replaced; if none matches, the list stays as it
                                // was.
                                int index = -1;
                                for (ClassTimeInfo info : classTimeInfoList) {
                                    if (info.getId().equals(id)) {
                                        index = classTimeInfoList.indexOf(info);
                                    }
                                }
                                if (index != -1) {
                                    classTimeInfo.setId(id);
                                    classTimeInfoList.set(index, classTimeInfo);
                                }
                            }
                            // Republished on every successful reply, including when nothing
                            // matched or the list is still null, so the class-time event fires
                            // after each successful save.
                            setClassTimeInfoList(classTimeInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResDelClassTime(final ResRequest rr, final String classTimeId) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("taskid", classTimeId);
        rr.requestUrl = AppConstServer.POST_WATCH_DELTASK;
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
                            // Removes only the first entry with the id. The break right after
                            // remove ends the for-each before its iterator steps again over the
                            // now shorter list. The event fires only when something was removed.
                            if (classTimeInfoList != null && !classTimeInfoList.isEmpty()) {
                                for (ClassTimeInfo classTimeInfo : classTimeInfoList) {
                                    if (classTimeInfo.getId().equals(classTimeId)) {
                                        classTimeInfoList.remove(classTimeInfo);
                                        setClassTimeInfoList(classTimeInfoList);
                                        break;
                                    }
                                }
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

    public Observable<ResManager.Event> requestResSetTimingSwitch(final ResRequest rr, final TimingSwitchInfo timingSwitchInfo) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        // Enable flags go out as "1" or "0", and times as their numeric strings.
        params.put("onenable", timingSwitchInfo.isOnEnable() ? "1" : "0");
        params.put("ontime", String.valueOf(timingSwitchInfo.getOnTime()));
        params.put("offenable", timingSwitchInfo.isOffEnable() ? "1" : "0");
        params.put("offtime", String.valueOf(timingSwitchInfo.getOffTime()));
        rr.requestUrl = AppConstServer.POST_WATCH_TIMINGSWITCH;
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
                            WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                            // The caller's TimingSwitchInfo object is stored whole into the
                            // config, replacing the previous timing settings.
                            watchConfigInfo.setTimingSwitchInfo(timingSwitchInfo);
                            setWatchConfigInfo(watchConfigInfo);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    public Observable<ResManager.Event> requestResSetAlertMode(final ResRequest rr,final int alertMode) {
        final Map<String, String> params = new HashMap();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("value", String.valueOf(alertMode));
        rr.requestUrl = AppConstServer.POST_WATCH_SETALERTMODE;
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
                            WatchConfigInfo watchConfigInfo = getCurrentWatchConfigInfo();
                            // alertMode is cached exactly as sent once the server replies with
                            // 10000.
                            watchConfigInfo.setAlertMode(alertMode);
                            setWatchConfigInfo(watchConfigInfo);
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
     * Sends the GPS pull with a request object it owns and subscribes at once. The second action
     * is an error handler, so a failing stream does not fall back to RxJava's default error path.
     */
    public void requestPullGpsData() {
        final ResRequest rr = new ResRequest();
        Observable<ResManager.Event> signal = requestResPullGpsData(rr);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.Getting) {
                    } else if (rr.state == ResRequest.ResRequestState.Finish) {
                        switch (rr.finishCode) {
                            case 10000:
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * The hook only records the reply code and moves rr to Finish; no reply data is parsed or
     * stored.
     */
    public Observable<ResManager.Event> requestResPullGpsData(final ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WATCH_PULLGPSDATA;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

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
