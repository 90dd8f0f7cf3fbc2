/*
 * Loads study data for the current watch through three requests that share one pattern. Each fills
 * the ResRequest with url, GET method and parameters, sends it through the ResManager, and in a
 * doOnNext side effect parses the reply once the request reports success, then marks it Finish.
 * The book list and the per-book word grasping states are cached in fields and announced on public
 * subjects. Daily study progress is only handed back through respDataClassMap.
 * getWordGraspingStateInfo reads the cached grasping list, so it returns null until
 * requestResGetGraspingState has stored one.
 */
package com.obsalin.watch2.GuangChuang.Model.Study;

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

public class StudyModel extends BaseModel {

    //属性定义

    private List<BookInfo> bookInfoList;

    private List<WordGraspingStateInfo> wordGraspingStateInfoList;

    /**
     * Emits a bare 0 after each new book list is stored; PublishSubject does not replay, so a
     * listener must subscribe before the request completes.
     */
    public PublishSubject<Integer> bookInfoListChangeEvent = PublishSubject.create();

    public PublishSubject<Integer> wordGraspingStateInfoListChangeEvent = PublishSubject.create();

    //方法定义

    //public:
    //属性设置与获取
    public void setBookInfoList(List<BookInfo> bookInfoList){
        // Keeps the caller's list itself rather than a copy, so later edits to that list change
        // the cached data.
        this.bookInfoList  = bookInfoList;
        bookInfoListChangeEvent.onNext(0);
    }
    public List<BookInfo> getBookInfoList(){
        return this.bookInfoList;
    }

    public void setWordGraspingStateInfoList(List<WordGraspingStateInfo> wordGraspingStateInfoList){
        this.wordGraspingStateInfoList = wordGraspingStateInfoList;
        wordGraspingStateInfoListChangeEvent.onNext(0);
    }
    public List<WordGraspingStateInfo> getWordGraspingStateInfoList(){
        return wordGraspingStateInfoList;
    }
    /**
     * Scans the cached list in order and returns a copy of the first entry whose book equals
     * phase, so changing the result leaves the cache intact. It returns null when nothing is
     * cached or nothing matches, e.g. phase 3 with cached books 1 and 2.
     */
    public WordGraspingStateInfo getWordGraspingStateInfo(int phase){
        WordGraspingStateInfo result = null;
        if(getWordGraspingStateInfoList() != null) {
            for (WordGraspingStateInfo wordGraspingStateInfo : getWordGraspingStateInfoList()) {
                if (phase == wordGraspingStateInfo.getBook()){
                    result = new WordGraspingStateInfo(wordGraspingStateInfo);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * No request parameters are set here; the reply is expected to hold a "books" array.
     */
    public Observable<ResManager.Event> requestResGetBooks(final ResRequest rr){
        rr.requestUrl = AppConstServer.GET_SPEECH_GETBOOK;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        JSONArray jsonArray;
                        // Any parse error, including a body that is not JSON, sets finishCode 13
                        // and finishes the request at once, skipping the cache update.
                        try {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            jsonArray = jsonObject.getJSONArray("books");
                        } catch (Exception e){
                            //解析失败
                            rr.finishCode = 13;
                            rr.state = ResRequest.ResRequestState.Finish;
                            return;
                        }

                        List<BookInfo> bookInfoList = new ArrayList<>();
                        // A missing or empty "books" array keeps the previous list and fires no
                        // event; finishCode is not set on this path.
                        if(jsonArray != null && !jsonArray.isEmpty()){
                            for(int i = 0; i < jsonArray.size(); i++){
                                BookInfo bookInfo = new BookInfo(jsonArray.getJSONObject(i));
                                bookInfoList.add(bookInfo);
                            }
                            setBookInfoList(bookInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if(rr.state == ResRequest.ResRequestState.GettingFail){
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //请求在某个时间段内每日学习的数据
    public Observable<ResManager.Event> requestResGetStudyByBook(final ResRequest rr, final int book, long beginTime, long endTime, boolean isFirstRequest){
        // The times are sent as decimal strings of the given longs, and the watch id is read from
        // the current watch at call time.
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("book", String.valueOf(book));
        params.put("beginTime", String.valueOf(beginTime));
        params.put("endTime", String.valueOf(endTime));

        rr.requestUrl = AppConstServer.GET_SPEECH_GETSTUDYBYBOOK;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {

                        rr.finishCode = getResultCode(rr.respData);
                        // Codes 0 and 2 are both parsed; for any other code the request finishes
                        // with no respDataClassMap.
                        if (rr.finishCode == 0 || rr.finishCode == 2) {

                            JSONObject jsonObject = JSON.parseObject(rr.respData);

                            List<StudyProgressInfo> studyProgressInfoList = new ArrayList<>();

                            JSONArray studyProgressInfoListArray = jsonObject.getJSONArray("list");
                            if (studyProgressInfoListArray != null && !studyProgressInfoListArray.isEmpty()) {
                                for (int i = 0; i < studyProgressInfoListArray.size(); i++) {
                                    StudyProgressInfo studyProgressInfo = new StudyProgressInfo(studyProgressInfoListArray.getJSONObject(i));
                                    // Inserting at index 0 reverses the server order, e.g. entries
                                    // A, B, C arrive and the list holds C, B, A.
                                    studyProgressInfoList.add(0, studyProgressInfo);
                                }
                            }

                            // The list is not cached and is only returned through the request; it
                            // is empty when the "list" array is missing.
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("list", studyProgressInfoList);
                        }

                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //请求每个阶段词汇掌握状态统计信息
    public Observable<ResManager.Event> requestResGetGraspingState(final ResRequest rr){
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        rr.requestUrl = AppConstServer.GET_SPEECH_GETGRASPINGSTATE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        JSONArray jsonArray;
                        try {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            jsonArray = jsonObject.getJSONArray("list");
                        } catch (Exception e){
                            //解析失败
                            rr.finishCode = 13;
                            rr.state = ResRequest.ResRequestState.Finish;
                            return;
                        }

                        List<WordGraspingStateInfo> wordGraspingStateInfoList = new ArrayList<>();
                        // As with books, an empty or missing list keeps the old cache and sends no
                        // event.
                        if(jsonArray != null && !jsonArray.isEmpty()){
                            for(int i = 0; i < jsonArray.size(); i++){
                                WordGraspingStateInfo wordGraspingStateInfo = new WordGraspingStateInfo(jsonArray.getJSONObject(i));
                                wordGraspingStateInfoList.add(wordGraspingStateInfo);
                            }
                            setWordGraspingStateInfoList(wordGraspingStateInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if(rr.state == ResRequest.ResRequestState.GettingFail){
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

}
