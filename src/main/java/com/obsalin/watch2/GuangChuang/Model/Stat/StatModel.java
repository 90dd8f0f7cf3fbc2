/*
 * Fetches the current watch's usage report and caches its speech and sport parts.
 * requestResGetReport fills the ResRequest and sends it through the ResManager. As events pass
 * through, a successful reply is parsed into SpeechInfo and SportInfo, handed to the caller in
 * respDataClassMap and stored through the setters, which fire the change subjects. The getters
 * return a cached item only while it is tagged with the watch that is current at the time of the
 * call.
 */
package com.obsalin.watch2.GuangChuang.Model.Stat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class StatModel extends BaseModel {

    //属性定义

    private SportInfo sportInfo;
    private SpeechInfo speechInfo;

    /**
     * PublishSubject replays nothing, so a subscriber sees only changes set after it subscribes;
     * the emitted 0 carries no data and listeners read the getter.
     */
    private PublishSubject<Integer> sportInfoListChangedEvent = PublishSubject.create();
    private PublishSubject<Integer> speechInfoListChangedEvent = PublishSubject.create();


    //方法定义

    //public:
    //属性设置与获取
    public SportInfo getSportInfo(){
        // Returns null when nothing is cached or when the cache belongs to another watch, e.g.
        // after switching watches.
        SportInfo result = null;
        if(sportInfo != null) {
            String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(watchId.equals(this.sportInfo.getWatchId())) result = this.sportInfo;
        }
        return result;
    }
    public void setSportInfo(SportInfo sportInfo) {
        // Stores a copy, so later changes to the caller's object do not reach the cache.
        this.sportInfo = new SportInfo(sportInfo);
        sportInfoListChangedEvent.onNext(0);
    }
    public SpeechInfo getSpeechInfo() {
        SpeechInfo result = null;
        if(speechInfo != null){
            String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            if(watchId.equals(this.speechInfo.getWatchId())) result = this.speechInfo;
        }
        return result;
    }
    public void setSpeechInfo(SpeechInfo speechInfo) {
        this.speechInfo = new SpeechInfo(speechInfo);
        speechInfoListChangedEvent.onNext(0);
    }
    public PublishSubject<Integer> getSportInfoListChangedEvent() {
        return sportInfoListChangedEvent;
    }
    public PublishSubject<Integer> getSpeechInfoListChangedEvent() {
        return speechInfoListChangedEvent;
    }


    //返回一个signal，当数据请求结束时通知相关对象，请求参数与结果由request来传递
    public Observable<ResManager.Event> requestResGetReport(final ResRequest rr) {

        rr.requestUrl = AppConstServer.POST_WATCH_GETREPORT;

        rr.requestParams = new HashMap<>();
        // The id is read once and captured by the callback, so the results are tagged with the
        // watch that was asked for even if the current watch changes before the reply arrives.
        String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        rr.requestParams.put("watchid", watchId);

        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        //发出请求
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Any other event passes through untouched; after success or failure the state
                // becomes Finish whatever finishCode is.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {

                        rr.finishCode = getResultCode(rr.respData);
                        // Only code 10000 is parsed; for other codes respDataClassMap is not set
                        // and the caches keep their old values.
                        if (rr.finishCode == 10000) {

                            JSONObject result = JSON.parseObject(rr.respData);
                            // A missing "speech" or "sport" object gives null, which the
                            // constructors turn into all-zero counts.
                            JSONObject speech = result.getJSONObject("speech");

                            SpeechInfo si = new SpeechInfo(speech, watchId);

                            JSONObject statistics = result.getJSONObject("sport");
                            SportInfo sti = new SportInfo(statistics, watchId);

                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("speechinfo", si);
                            rr.respDataClassMap.put("sportinfo", sti);

                            setSpeechInfo(si);
                            setSportInfo(sti);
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
