/*
 * Keeps each watch's contact list in a map keyed by watch id, plus an editable working copy of the
 * current watch's contacts. The working copy is built from the map on first use, edited by
 * callers, and checked against per-category limits. Each request method fills a ResRequest, sends
 * it through ResManager and handles its StateChanged events in doOnNext. On result code 10000 the
 * matching map entry is replaced and the change event fires; after any success or failure response
 * the request state is set to Finish. A successful save-all writes the working copy back to the
 * map and clears it.
 */
package com.obsalin.watch2.GuangChuang.Model.Contacts;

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

//通讯录
public class ContactsModel extends BaseModel {

    //通讯录列表By Watch Id
    private HashMap<String, List<ContactsInfo>> contactsInfoHashMap;

    //通讯录变更事件
    private PublishSubject<Integer> contactsInfoListChangedEvent;

    
    /* 构造器 */
    public ContactsModel(){
        super();

        //通信录列表
        contactsInfoHashMap = new HashMap<>();

        //通讯录列表变更事件
        contactsInfoListChangedEvent = PublishSubject.create();
    }


    /* 接口 */

    //通讯录列表
    private void setContactsInfoList(String watchId, List<ContactsInfo> contactsInfoList){
        // put replaces any earlier list for this watch, and every call emits 0 even if the list is
        // empty or unchanged, so subscribers must re-read the list rather than use the emitted
        // value.
        contactsInfoHashMap.put(watchId, contactsInfoList);
        contactsInfoListChangedEvent.onNext(0);
    }

    public List<ContactsInfo> getContactsInfoList(){
        // Callers get a new ArrayList, so adding or removing entries does not touch the stored
        // list, though the ContactsInfo objects are shared; a watch with no entry gives an empty
        // list.
        List<ContactsInfo> contactsInfoList = new ArrayList<>();

        // The current watch id is read on every call, so the result follows a switch of watch.
        String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
        List<ContactsInfo> oldContactsInfoList = contactsInfoHashMap.get(currentWatchId);
        if(oldContactsInfoList != null){
            contactsInfoList.addAll(oldContactsInfoList);
        }
        return contactsInfoList;
    }

    //当前手表通讯录的临时副本
    private List<ContactsInfo> currentWatchInfoList = null;
    public List<ContactsInfo> getCurrentWatchInfoList() {
        // The copy is built only while the field is null, so it stays tied to the watch that was
        // current at that moment until setCurrentWatchInfoList replaces it or a successful
        // save-all clears it.
        if (currentWatchInfoList == null) {
            currentWatchInfoList = new ArrayList<>();

            // 复制当前手表的通讯录
            String currentWatchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();
            List<ContactsInfo> oldContactsInfoList = contactsInfoHashMap.get(currentWatchId);
            if (oldContactsInfoList != null) {
                for (ContactsInfo contactsInfo : oldContactsInfoList) {
                    // Each entry goes through the ContactsInfo(ContactsInfo) constructor, so the
                    // working copy holds objects distinct from those in the map.
                    ContactsInfo cloneContactsInfo = new ContactsInfo(contactsInfo);
                    currentWatchInfoList.add(cloneContactsInfo);
                }
            }
        }
        return currentWatchInfoList;
    }

    /* 通讯录保存值 20 */
    public boolean hasEnoughNormalNum() {
        // Only the working copy is counted; if it was never built the count stays 0 and the result
        // is false.
        int normalCount = 0;
        if (null != currentWatchInfoList) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityNormal()) {
                    normalCount++;
                }
            }
        }
        // True when the list already holds 20 or more normal entries, so one more would exceed the
        // limit: 19 gives 20 > 20, false; 20 gives 21 > 20, true.
        return (normalCount + 1) > 20;

    }


    /* 紧急号码保存值 5 */
    public boolean hasEnoughEmergencyNum() {
        int count = 0;
        if (null != currentWatchInfoList) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityEmergency()) {
                    count++;
                }
            }
        }
        // Same rule with a limit of 5: 4 emergency entries give 5 > 5, false, and 5 give 6 > 5,
        // true.
        return (count + 1) > 5;
    }

    /* 通讯录保存值 */
    public boolean hasEnoughNum() {
        // True only when all three categories are at their limits; if any one still has room the
        // result is false.
        return hasEnoughNormalNum() && hasEnoughEmergencyNum() && hasEnoughMonitorNum();
    }

    /* 监控号码保存值 5 */
    public boolean hasEnoughMonitorNum() {

        int count = 0;
        if (null != currentWatchInfoList) {
            for (int i = 0; i < currentWatchInfoList.size(); i++) {
                if (currentWatchInfoList.get(i).isHaveAuthorityMonitor()) {
                    count++;
                }
            }
        }
        // Limit of 5 monitor entries, counted the same way as the emergency check.
        return (count + 1) > 5;
    }


    //设定临时通讯录
    public void setCurrentWatchInfoList(List<ContactsInfo> currentWatchInfoList) {
        // Stores the given list by reference; passing null makes the next getCurrentWatchInfoList
        // rebuild the copy from the map.
        this.currentWatchInfoList = currentWatchInfoList;
    }

    public List<ContactsInfo> getContactsInfoList(String watchId){
        // Same copying rule as the no-argument version, but for an explicit watch id. The save and
        // delete handlers use it with the id captured when their request was sent.
        List<ContactsInfo> contactsInfoList = new ArrayList<>();

        List<ContactsInfo> oldContactsInfoList = contactsInfoHashMap.get(watchId);
        if(oldContactsInfoList != null){
            contactsInfoList.addAll(oldContactsInfoList);
        }
        return contactsInfoList;
    }


    public ContactsInfo getContactsInfo(String contactsId) {
        ContactsInfo contactsInfo = null;
        // The id "-1" yields a blank new ContactsInfo that is not added to any list. Any other id
        // is looked up only in the working copy, and the object returned is the list's own entry.
        if ("-1".equals(contactsId)) {
            contactsInfo = new ContactsInfo();
        } else {
            if (currentWatchInfoList != null && currentWatchInfoList.size() > 0) {
                for (ContactsInfo oldContactsInfo : currentWatchInfoList) {
                    if (oldContactsInfo.getId().equals(contactsId)) {
                        contactsInfo = oldContactsInfo;
                        break;
                    }
                }
            }
        }
        // Null when no entry matches or when the working copy has not been built.
        return contactsInfo;
    }

    public ContactsInfo getCurrentContactInfo(int id) {
        ContactsInfo contactsInfo = null;
        // A negative index yields a blank entry. A valid index returns the working-copy element
        // itself. An index at or past the end gives null, e.g. size 3 with id 3.
        if (id < 0) {
            contactsInfo = new ContactsInfo();
        } else {
            if (currentWatchInfoList != null && currentWatchInfoList.size() > 0 && currentWatchInfoList.size() > id) {
                contactsInfo = currentWatchInfoList.get(id);
            }
        }
        return contactsInfo;
    }

    //通讯录列表变更事件
    public PublishSubject<Integer> getContactsInfoListChangedEvent(){
        return contactsInfoListChangedEvent;
    }

    //请求获取通讯录列表
    public Observable<ResManager.Event> requestResGetContactsList(ResRequest rr){
        // The watch id is captured when the request is built, so the response is stored under that
        // watch even if the user switches watch before it arrives.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        rr.requestUrl = AppConstServer.GET_WATCH_GETCONTACTS;
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchId);
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are acted on; the event itself is always passed on
                // unchanged to subscribers.
                if(event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // Any code other than 10000 leaves the map untouched, but the state is
                        // still set to Finish below.
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);
                            List<ContactsInfo> contactsList = new ArrayList<>();
                            JSONArray contactsArray = jsonObject.getJSONArray("list");
                            // Both branches store the list, so a missing or empty "list" array
                            // replaces the stored contacts with an empty list and fires the change
                            // event.
                            if (null != contactsArray && !contactsArray.isEmpty()) {
                                for (int i = 0; i < contactsArray.size(); i++) {
                                    JSONObject contactsObject = contactsArray.getJSONObject(i);
                                    ContactsInfo contactsInfo = new ContactsInfo(contactsObject);
                                    contactsList.add(contactsInfo);
                                }
                                setContactsInfoList(watchId, contactsList);
                            } else {
                                setContactsInfoList(watchId, contactsList);
                            }
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }else{
                    //ignore unknown event
                }
            }
        });
    }

    //请求保存通讯录
    public Observable<ResManager.Event> requestResSaveContacts(ResRequest rr, final ContactsInfo sc){
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        rr.requestUrl = AppConstServer.POST_WATCH_SAVECONTACTS;
        rr.requestParams = new HashMap<>();

        // An id of "-1" marks a new contact and is sent to the server as is.
        rr.requestParams.put("id", sc.getId());
        rr.requestParams.put("watchid", watchId);
        rr.requestParams.put("phone", sc.getPhone());
        rr.requestParams.put("name", sc.getName());
        rr.requestParams.put("short_num", sc.getShortNumber());
        rr.requestParams.put("type", sc.getType());
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSON.parseObject(rr.respData);

                            // The id the server returns in "contactid" is used both for a new
                            // entry and to locate an updated one.
                            String newId = jsonObject.getString("contactid");

                            // This is a fresh copy of the stored list, so the result must be put
                            // back with setContactsInfoList to take effect.
                            List<ContactsInfo> contactsInfoList = getContactsInfoList(watchId);
                            if (sc.getId().equals("-1")) {
                                //id = -1,新加记录
                                sc.setId(newId);
                                // The sc object itself is appended, so later changes to sc also
                                // appear in the stored list.
                                contactsInfoList.add(sc);
                            } else {
                                //原有记录更新
                                int index = -1;
                                //更新前,先查找位置
                                for (ContactsInfo oldInfo : contactsInfoList) {
                                    // Entries are matched against the id the server returned, not
                                    // against sc's original id. With no break, the last matching
                                    // position is used.
                                    if (oldInfo.getId().equals(newId)) {
                                        index = contactsInfoList.indexOf(oldInfo);
                                    }
                                }

                                // If no entry matched, the list is left as it was, but it is still
                                // stored and the change event still fires.
                                if(index != -1){
                                    sc.setId(newId);
                                    contactsInfoList.set(index, sc);
                                }
                            }
                            setContactsInfoList(watchId, contactsInfoList);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }else{
                    //ignore unknown event
                }
            }
        });
    }

    //请求删除通讯录
    public Observable<ResManager.Event> requestResDeleteContacts(ResRequest rr, final String contactsId){
        // Captured here for the same reason as in the fetch request: the response updates the
        // watch the request was made for.
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        rr.requestUrl = AppConstServer.POST_WATCH_DELCONTACTS;
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("watchid", watchId);
        rr.requestParams.put("contactid", contactsId);
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            List<ContactsInfo> contactsInfoList = getContactsInfoList(watchId);

                            // Only the first entry with the deleted id is removed.
                            int index = -1;
                            for (ContactsInfo info : contactsInfoList) {
                                if (info.getId().equals(contactsId)) {
                                    index = contactsInfoList.indexOf(info);
                                    break;
                                }
                            }
                            // The list is stored and the event fired only when an entry was
                            // actually removed; a missing id changes nothing.
                            if (index >= 0 && index < contactsInfoList.size()) {
                                contactsInfoList.remove(index);
                                setContactsInfoList(watchId, contactsInfoList);
                            }


                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }else{
                    //ignore unknown event
                }

            }
        });
    }

    //请求保存所有通讯录
    public Observable<ResManager.Event> requestResSaveAllContacts(ResRequest rr){
        final String watchId = AppManager.getInstance().getWatchManagerModel().getCurrentWatchId();

        rr.requestUrl = AppConstServer.POST_WATCH_SAVEALLCONTACTS;
        rr.requestParams = new HashMap<>();

        // The working copy is sent as is. A null or empty copy produces an empty "list" array.
        JSONArray array = new JSONArray();
        if (currentWatchInfoList != null && currentWatchInfoList.size() > 0) {
            for (ContactsInfo info : currentWatchInfoList) {
                JSONObject object = new JSONObject();
                object.put("id", info.getId());
                object.put("phone", info.getPhone());
                object.put("name", info.getName());
                object.put("short_num", info.getShortNumber());
                object.put("type", info.getType());
                array.add(object);
            }
        }

        JSONObject object = new JSONObject();
        object.put("list", array);
        object.put("watchid", watchId);
        // The whole payload goes as a single "body" JSON string, sent with the PostWithJson method
        // rather than as form fields.
        rr.requestParams.put("body", object.toString());

        rr.requestMethod = ResRequest.ResRequestMethod.PostWithJson;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if(event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // The working copy is read when the response arrives, not when the
                            // request was sent, and is stored by reference as the new list for
                            // that watch. Clearing the field afterwards makes the next
                            // getCurrentWatchInfoList build fresh copies from the stored list.
                            setContactsInfoList(watchId, currentWatchInfoList);
                            currentWatchInfoList = null;
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        // A failed request leaves both the map and the working copy untouched, so
                        // the user's edits can be saved again.
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }else{
                    //ignore unknown event
                }

            }
        });
    }
}
