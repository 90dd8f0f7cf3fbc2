/*
 * Keeps the app's list of watches and the id of the selected watch, mirrors both to the local
 * database and shared preferences, and announces changes through two RxJava subjects. Each
 * requestRes method fills a ResRequest with url, params and method, hands it to the ResManager,
 * and returns its event stream wrapped in doOnNext. On a StateChanged event in GettingSuccess,
 * that handler reads the result code, updates local state or respDataClassMap for some codes, then
 * sets Finish, which is the state subscribers wait for. These side effects run only while someone
 * subscribes to the returned stream. A Handler-driven runnable repeats the watch-list fetch once a
 * minute while its timer runs.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchManager;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Model.Shared.Sex;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * getResultCode, which every response handler calls on the raw body, is inherited rather than
 * defined here.
 */
public class WatchManagerModel extends BaseModel {

    /**
     * 1 * 60 * 1000 = 60000 ms, the delay between one finished list fetch and the next.
     */
    private static final long REFRESH_WATCH_LIST_TIMER_PERIOD = 1 * 60 * 1000;

    /**
     * Filled from the database in the constructor; after that setWatchInfoList refills this same
     * list object in place, and the getters hand out copies instead of this reference.
     */
    private List<WatchInfo> watchInfoList = new ArrayList<>();

    /**
     * setWatchInfoList emits 0 after each call; the value carries nothing, so subscribers re-read
     * getWatchInfoList.
     */
    private PublishSubject<Integer> watchInfoListChangedEvent = PublishSubject.create();

    /**
     * An empty string means no watch is selected; the value is persisted under
     * APP_SP_KEY_CURRENT_WATCH_ID.
     */
    private String currentWatchId = "";
    /**
     * setCurrentWatchId fires this on every call, even when the id does not change.
     */
    private PublishSubject<Integer> currentWatchIdChangedEvent = PublishSubject.create();
    
    // 刷新手表列表定时器
    private Handler handler = new Handler();
    /**
     * The same instance is posted and removed, so removeCallbacks in stopRefreshWatchListTimer
     * finds every pending post of it.
     */
    private RefreshWatchListRunnable refreshWatchListRunnable = new RefreshWatchListRunnable();
    // 每次停止定时器时递增，旧的请求完成后不再重新调度
    private int refreshGeneration = 0;

    // 是否第一次获取手表信息列表
    private boolean isFirstTimeGetWatchList = true;

    /**
     * Both values come from separate caches and are not checked against each other here; only
     * setWatchInfoList makes the selected id match the list.
     */
    public WatchManagerModel() {
        // 从本地缓存读取数据
        currentWatchId = SharedPreferenceUtil.getString(
                "APP_SP_KEY_CURRENT_WATCH_ID", "");
        watchInfoList = AppManager.getInstance().getDataBase().getWatchInfoList();
    }

    /**
     * The copy is shallow: callers may add or remove entries without touching the model, but
     * setters called on the entries change the model's own WatchInfo objects.
     */
    public List<WatchInfo> getWatchInfoList() {
        /* 防止非UI线程访问同时UI线程修改的情况出现
           返回列表的副本，元素仍是同一对象
         */
        List<WatchInfo> watchInfoList = new ArrayList<>();
        watchInfoList.addAll(this.watchInfoList);
        return watchInfoList;
    }

    /**
     * Order matters: the list is replaced and stored first, then the selection is fixed, then the
     * list event fires, so a listener on the id event already sees the new list. Example: list [A,
     * B] with selected C selects A and fires the id event; an empty list with selected X sets ""
     * and fires it; an empty list with nothing selected fires only the list event.
     */
    public void setWatchInfoList(List<WatchInfo> watchInfoList) {
        // 不直接引用watchInfoList，防止非UI线程访问同时UI线程修改的情况出现
        // 防止没设置当前手表或当前设置的手表不在列表中
        this.watchInfoList.clear();
        this.watchInfoList.addAll(watchInfoList);
        // The database receives the caller's list, not the internal one.
        AppManager.getInstance().getDataBase().setWatchInfoList(watchInfoList);
        if (!this.watchInfoList.isEmpty()) {
            boolean isCurrentWatchInfoInList = false;
            // The loop does not break, so every entry is compared; the result only records whether
            // any entry matched.
            for (WatchInfo watchInfo : watchInfoList) {
                if (watchInfo.getId().equals(currentWatchId)) {
                    isCurrentWatchInfoInList = true;
                }
            }
            if (!isCurrentWatchInfoInList) {
                // When the selected watch is gone or was never set, the first entry becomes the
                // selection.
                setCurrentWatchId(watchInfoList.get(0).getId());
            }
        }
        else {
            // Cleared only when something was selected, so no id event fires for an already empty
            // selection.
            if (!TextUtils.isEmpty(currentWatchId)) {
                setCurrentWatchId("");
            }
        }
        watchInfoListChangedEvent.onNext(0);
    }

    public PublishSubject<Integer> getWatchInfoListChangedEvent() {
        return watchInfoListChangedEvent;
    }

    public String getCurrentWatchId() {
        return currentWatchId;
    }

    /**
     * No check that the id is in the list; callers setWatchInfoList and requestResWatchBind supply
     * ids taken from the list. The field is set before the commit and the event, so listeners read
     * the new value.
     */
    public void setCurrentWatchId(String currentWatchId) {
        this.currentWatchId = currentWatchId;
        SharedPreferenceUtil.commitString(
                "APP_SP_KEY_CURRENT_WATCH_ID", currentWatchId);
        currentWatchIdChangedEvent.onNext(0);
    }

    /**
     * Returns a copy made by the WatchInfo copy constructor, so edits by the caller do not reach
     * the list. Gives null when the list is empty, nothing is selected, or no entry has the
     * selected id.
     */
    public WatchInfo getCurrentWatchInfo() {
        WatchInfo currentWatchInfo = null;
        if (watchInfoList == null || watchInfoList.isEmpty() || TextUtils.isEmpty(currentWatchId)) {
            return currentWatchInfo;
        }
        for (WatchInfo watchInfo : watchInfoList) {
            if (watchInfo.getId().equals(currentWatchId)) {
                currentWatchInfo = new WatchInfo(watchInfo);
                break;
            }
        }
        return currentWatchInfo;
    }

    public PublishSubject<Integer> getCurrentWatchIdChangedEvent() {
        return currentWatchIdChangedEvent;
    }

    /**
     * Returns a copy of the first entry whose id equals watchId, or null when none does; watchId
     * must not be null because equals is called on it.
     */
    public WatchInfo getWatchInfo(String watchId) {
        WatchInfo watchInfo = null;
        if (getWatchInfoList() == null) {
            return watchInfo;
        }
        for (WatchInfo entry : getWatchInfoList()) {
            if(watchId.equals(entry.getId())) {
                watchInfo = new WatchInfo(entry);
                break;
            }
        }

        return watchInfo;
    }

    /**
     * Stopping first bumps the generation and drops pending posts, so only one polling chain runs;
     * the post makes the first fetch happen on the handler's next turn instead of after a full
     * period.
     */
    public void startRefreshWatchListTimer() {
        stopRefreshWatchListTimer();
        handler.post(refreshWatchListRunnable);
    }

    /**
     * Each older run has captured a smaller generation. Example: a fetch started at generation 3,
     * stop raises it to 4, the reply then sees 3 != 4 and posts nothing.
     */
    public void stopRefreshWatchListTimer() {
        refreshGeneration++;
        handler.removeCallbacks(refreshWatchListRunnable);
    }

    /**
     * Each run fetches the list once and, when that fetch ends, posts itself again after
     * REFRESH_WATCH_LIST_TIMER_PERIOD, forming the polling loop.
     */
    private class RefreshWatchListRunnable implements Runnable {
        @Override
        public void run() {
            final ResRequest rr = new ResRequest();
            // Captured before the request starts, so a stop or restart during the request is
            // detectable when its events arrive.
            final int generation = refreshGeneration;
            Observable<ResManager.Event> signal = requestResGetWatchInfoList(rr);
            signal.subscribe(new Action1<ResManager.Event>() {
                @Override
                public void call(ResManager.Event event) {
                    // doOnNext in requestResGetWatchInfoList runs before this subscriber for the
                    // same event, so the state has already become Finish when this check runs;
                    // events in earlier states do not reschedule.
                    if (rr.state == ResRequest.ResRequestState.Finish && generation == refreshGeneration) {
                        handler.postDelayed(refreshWatchListRunnable, REFRESH_WATCH_LIST_TIMER_PERIOD);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed stream also reschedules, so one error does not end the polling.
                    if (generation == refreshGeneration) {
                        handler.postDelayed(refreshWatchListRunnable, REFRESH_WATCH_LIST_TIMER_PERIOD);
                    }
                }
            });
        }
    }

    /**
     * A GET with no parameters set here. With result code 10000 the "list" array becomes WatchInfo
     * entries and replaces the local list; a missing or empty array gives an empty list, which
     * also clears the selection. Other codes leave local state unchanged.
     */
    public Observable<ResManager.Event> requestResGetWatchInfoList(final ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WATCH_GETWATCHLIST;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // finishCode is stored before any branch so subscribers can read it for
                        // every code.
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            List<WatchInfo> watchInfoList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WatchInfo watchInfoEntry =
                                            new WatchInfo(jsonArray.getJSONObject(i));
                                    watchInfoList.add(watchInfoEntry);
                                }
                            }
                            setWatchInfoList(watchInfoList);
                        }
                        // Finish is set after setWatchInfoList, so both change events have fired
                        // before any subscriber sees Finish.
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * watchphone is sent only when non-empty; the other fields are always put. With result code
     * 10000 the returned "watchinfo" object is exposed under the same key in respDataClassMap,
     * appended to the local list and selected.
     */
    public Observable<ResManager.Event> requestResWatchBind(final ResRequest rr,
                                                             String bindCode, String watchPhone, String nickName, String relation) {
        Map<String, String> params = new HashMap<>();
        params.put("bindcode", bindCode);
        if (!TextUtils.isEmpty(watchPhone)) {
            params.put("watchphone", watchPhone);
        }
        params.put("nickname", nickName);
        params.put("relation", relation);
        rr.requestUrl = AppConstServer.POST_WATCH_WATCHBIND;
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
                            WatchInfo watchInfo =
                                    new WatchInfo(jsonObject.getJSONObject("watchinfo"));
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("watchinfo", watchInfo);

                            // 修改本地数据
                            List<WatchInfo> watchInfoList =
                                    WatchManagerModel.this.getWatchInfoList();
                            // Appended to a copy, then stored through setWatchInfoList so the
                            // database and listeners are updated.
                            watchInfoList.add(watchInfo);
                            WatchManagerModel.this.setWatchInfoList(watchInfoList);
                            // setWatchInfoList may already have changed the selection. Example:
                            // list [A] with nothing selected, binding B first selects A, then this
                            // line selects B, so the id event fires twice.
                            WatchManagerModel.this.setCurrentWatchId(watchInfo.getId());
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

    /**
     * type is sent as its decimal string. The local list changes only for result code 10000 and
     * when type is not 1 or userId is the current user's id; for type 1 with another user's id
     * only finishCode is recorded.
     */
    public Observable<ResManager.Event> requestResUnBind(final ResRequest rr,
                                                          final String watchId, final int type, final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", watchId);
        params.put("type", String.valueOf(type));
        params.put("userid", userId);
        rr.requestUrl = AppConstServer.POST_WATCH_UNBIND;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        // type不为1或者解绑的是当前用户自己，则本地数据也需要更新
                        if (rr.finishCode == 10000 &&
                                (type != 1 ||
                                        userId.equals(
                                                AppManager.getInstance()
                                                        .getUserModel()
                                                        .getCurrentUserInfo()
                                                        .getId()))) {
                            List<WatchInfo> watchInfoList =
                                    WatchManagerModel.this.getWatchInfoList();
                            if (watchInfoList != null) {
                                for (WatchInfo watchInfo : watchInfoList) {
                                    if (watchInfo.getId().equals(watchId)) {
                                        // The loop breaks right after remove, so the for-each
                                        // iterator never advances over the modified list and no
                                        // ConcurrentModificationException occurs.
                                        watchInfoList.remove(watchInfo);
                                        break;
                                    }
                                }
                                WatchManagerModel.this.setWatchInfoList(watchInfoList); // 会检测已删除手表是否是当前手表
                            }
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

    /**
     * All editable fields of watchInfo are copied into requestParams, and on result code 10000
     * those same sent values are written back to the matching local entry.
     */
    public Observable<ResManager.Event> requestResEditWatchInfo(final ResRequest rr,
                                                                 final WatchInfo watchInfo) {
        rr.requestUrl = AppConstServer.POST_WATCH_EDITINFO;
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchInfo.getId());
        rr.requestParams.put("watchname", watchInfo.getName());
        // Sex travels as its integer string and is read back with Integer.valueOf and
        // Sex.valueOf(int) in the response handler.
        rr.requestParams.put("sex", watchInfo.getSex().toIntString());
        rr.requestParams.put("headimageurl", watchInfo.getHeadImageUrl());
        rr.requestParams.put("height", watchInfo.getHeight());
        rr.requestParams.put("weight", watchInfo.getWeight());
        rr.requestParams.put("watchphone", watchInfo.getWatchPhone());
        rr.requestParams.put("relation", watchInfo.getRelation());
        rr.requestParams.put("birth", watchInfo.getBirth());
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // The copy shares its elements with the model, so the setters below
                            // change the model's entries; setWatchInfoList then stores the list
                            // and fires the events.
                            List<WatchInfo> watchInfoList =
                                    WatchManagerModel.this.getWatchInfoList();
                            // 修改本地缓存数据
                            for (WatchInfo watchInfo : watchInfoList) {
                                // The loop variable hides the watchInfo parameter, so the values
                                // are read back from requestParams; each entry with the edited id
                                // is updated.
                                if (watchInfo.getId().equals(rr.requestParams.get("watchid"))) {
                                    watchInfo.setHeadImageUrl(rr.requestParams.get("headimageurl"));
                                    watchInfo.setName(rr.requestParams.get("watchname"));
                                    watchInfo.setSex(Sex.valueOf(
                                            Integer.valueOf(rr.requestParams.get("sex")).intValue()));
                                    watchInfo.setBirth(rr.requestParams.get("birth"));
                                    watchInfo.setHeight(rr.requestParams.get("height"));
                                    watchInfo.setWeight(rr.requestParams.get("weight"));
                                    watchInfo.setWatchPhone(rr.requestParams.get("watchphone"));
                                    watchInfo.setRelation(rr.requestParams.get("relation"));
                                }
                            }
                            WatchManagerModel.this.setWatchInfoList(watchInfoList);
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

    /**
     * watchid and type are sent as strings. With result code 10000 the "list" array becomes
     * WatchBindInfo objects under "watchbindlist" in respDataClassMap, an empty ArrayList when the
     * array is missing or empty; nothing is stored in the model.
     */
    public Observable<ResManager.Event> requestResGetWatchBindList(final ResRequest rr,
                                                                    String watchId, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", watchId);
        params.put("type", String.valueOf(type));
        rr.requestUrl = AppConstServer.GET_WATCH_GETWATCHBIND;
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
                            JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                            ArrayList<WatchBindInfo> watchBindInfoList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WatchBindInfo watchBindInfo =
                                            new WatchBindInfo(jsonArray.getJSONObject(i));
                                    watchBindInfoList.add(watchBindInfo);
                                }
                            }
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("watchbindlist", watchBindInfoList);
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

    /**
     * A GET with an empty parameter map; only finishCode is recorded, and the body stays in
     * rr.respData for the caller.
     */
    public Observable<ResManager.Event> requestResGetBindRequestList(final ResRequest rr) {
        rr.requestUrl = AppConstServer.GET_WATCH_BINDREQUEST;
        rr.requestParams = new HashMap<>();
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * A POST with an empty parameter map; the handler records only finishCode and sets Finish.
     */
    public Observable<ResManager.Event> requestResReplyBindRequest(final ResRequest rr) {
        rr.requestUrl = AppConstServer.POST_WATCH_BINDRESPONSE;
        rr.requestParams = new HashMap<>();
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                    else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * The body is parsed for every result code. Code 31800 exposes "watchphone" and code 31802
     * exposes "adminphone" in respDataClassMap; for other codes respDataClassMap is left as it
     * was.
     */
    public Observable<ResManager.Event> requestResCheckWatch(final ResRequest rr, String bindCode) {
        Map<String, String> params = new HashMap<>();
        params.put("bindcode", bindCode);
        rr.requestUrl = AppConstServer.POST_WATCH_CHECKWATCH;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        JSONObject jsonObject = JSON.parseObject(rr.respData);
                        if (rr.finishCode == 31800) {
                            String watchPhone = jsonObject.getString("watchphone");
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("watchphone", watchPhone);
                        }
                        else if (rr.finishCode == 31802) {
                            String adminPhone = jsonObject.getString("adminphone");
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("adminphone", adminPhone);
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

    /**
     * Subscribes so the request is actually sent; nothing from the result reaches the caller or
     * the model.
     */
    public void requestUpdateWatchPhone(String watchId) {
        final ResRequest rr = new ResRequest();
        final Observable<ResManager.Event> signal = requestResUpdateWatchPhone(rr, watchId);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (rr.state == ResRequest.ResRequestState.Finish) {
                }
            }
        }, new Action1<Throwable>() {
            // Supplying an error action keeps RxJava from raising OnErrorNotImplementedException
            // when the stream fails.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * A POST with only watchid; the handler records finishCode and sets Finish without changing
     * local data.
     */
    public Observable<ResManager.Event> requestResUpdateWatchPhone(final ResRequest rr,
                                                                   String watchId) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", watchId);
        rr.requestUrl = AppConstServer.POST_WATCH_UPDATEWATCHPHONE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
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
