/*
 * Holds the map screen's shared state: the watch's track points, its electronic fences, and the
 * phone's own location fix. Each requestRes method fills the caller's ResRequest, hands it to the
 * ResManager and returns its event stream with a handler attached. On a success result that
 * handler parses the reply, replaces or edits the stored list, and marks the request Finish;
 * setting a list fires its PublishSubject so views can reload. LocationMyPosition starts a
 * one-shot AMap fix, whose listener stores the coordinates and then tries
 * requestResShareLocationToServer, which sends them only if the last successful share is both old
 * enough and far enough away.
 */
package com.obsalin.watch2.GuangChuang.Model.Map;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.R;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.PositionUtils;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class MapModel extends BaseModel {

    /**
     * 1000*60*5 = 300000 ms: a new share is refused until five minutes after the last successful
     * one.
     */
    private static final long SHARE_LOCATION_TIME_DURATION = 1000*60*5;
    /**
     * Minimum distance in metres between the new position and the last shared one before another
     * share is sent.
     */
    private static final int SHARE_LOCATION_DISTANCE = 50;

    /**
     * One listener built in the constructor and reused by every client that LocationMyPosition
     * creates.
     */
    private MyLocationListener myListener;

    private List<LocationInfo> locationInfoList;
    /**
     * Emits 0 each time the track list is replaced; subscribers must read the list back with the
     * getter.
     */
    public PublishSubject<Integer> locationInfoListChangeEvent = PublishSubject.create();

    private List<ElectronicFenceInfo> electronicFenceInfoList;
    public PublishSubject<Integer> electronicFenceInfoListChangeEvent = PublishSubject.create();

    /**
     * Accuracy from the latest fix, cut to whole units by the int cast before it is sent with a
     * share.
     */
    public int myLocationAccuracy;
    /**
     * Starting coordinates, used for a share until the first successful fix overwrites them.
     */
    public double myLocationLatitude = 39.90403;
    public double myLocationLongitude = 116.407525;
    /**
     * Created anew by each LocationMyPosition call; the listener calls stopLocation on it, so it
     * must be set before a fix can arrive.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocation currentLocation;

    public PublishSubject<Integer> phoneLocationInfoChangeEvent = PublishSubject.create();

    public MapModel(){
        myListener = new MyLocationListener();
    }

    /**
     * Receives fixes from the AMap client and turns a good one into a share attempt.
     */
    public class MyLocationListener implements AMapLocationListener
    {
        @Override
        public void onLocationChanged(AMapLocation amapLocation){
            // Only error code 0 updates the stored position; any other code is logged and the
            // previous values stay.
            if (amapLocation != null){
                if (amapLocation.getErrorCode() == 0){
                    currentLocation = amapLocation;
                    myLocationLatitude = amapLocation.getLatitude();
                    myLocationLongitude = amapLocation.getLongitude();
                    myLocationAccuracy = (int)amapLocation.getAccuracy();
                    // A fix with a zero latitude or longitude is stored but neither stops the
                    // client nor triggers a share.
                    if (myLocationLatitude != 0 && myLocationLongitude != 0)
                    {
                        // Stops the client after the first usable fix, matching the once-location
                        // option set in LocationMyPosition.
                        mLocationClient.stopLocation();
                        final ResRequest rr = new ResRequest();
                        // Returns null when the time or distance throttle refuses the share, hence
                        // the check below.
                        Observable<ResManager.Event> signal = requestResShareLocationToServer(rr);
                        // Subscribing is what lets the share handler run, so the saved time and
                        // position update only through this subscription.
                        if (signal != null)
                        {
                            signal.subscribe(
                                    new Action1<ResManager.Event>() {
                                        @Override
                                        public void call(ResManager.Event event) {
                                            if (rr.state == ResRequest.ResRequestState.Finish){
                                            }
                                        }
                                    },

                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                        }
                                    });
                        }
                    }
                }else {
                    Log.e("location AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Replaces the whole list and then notifies, so subscribers see the new list when they read
     * it.
     */
    public void setLocationInfoList(List<LocationInfo> locationInfoList) {
        this.locationInfoList = locationInfoList;
        locationInfoListChangeEvent.onNext(0);
    }

    public List<LocationInfo> getLocationInfoList() {
        return locationInfoList;
    }

    /**
     * Called with a fresh list by the fetch and save handlers and with the same edited list by the
     * delete handler.
     */
    public void setElectronicFenceInfoList(List<ElectronicFenceInfo> electronicFenceInfoList) {
        this.electronicFenceInfoList = electronicFenceInfoList;
        electronicFenceInfoListChangeEvent.onNext(0);
    }

    public List<ElectronicFenceInfo> getElectronicFenceInfoList() {
        return electronicFenceInfoList;
    }

    /**
     * Returns a fence to edit: id "-1" gives a new default fence; any other id gives an
     * ElectronicFenceInfo built from the stored fence with that id, or null if the list is null or
     * has no match. A null id throws once the list holds entries, since it calls equals on the
     * argument.
     */
    public ElectronicFenceInfo getElectronicFenceInfo(String electronicFence) {
        ElectronicFenceInfo returnInfo = null;
        // Default new fence: range 400, type 2, repeat and enable set to 1, empty name, week and
        // trigger time.
        if ("-1".equals(electronicFence)) {
            returnInfo = new ElectronicFenceInfo();
            returnInfo.setId(electronicFence);
            returnInfo.setRange(400);
            returnInfo.setName("");
            returnInfo.setWeek("");
            returnInfo.setRepeat(1);
            returnInfo.setEnable(1);
            returnInfo.setType(2);
            returnInfo.setTriggerTime("");
        } else {
            if (getElectronicFenceInfoList() != null) {
                for (ElectronicFenceInfo electronicFenceInfo : getElectronicFenceInfoList()) {
                    if (electronicFence.equals(electronicFenceInfo.getId())) {
                        // Stops at the first match, so if two fences share an id only the earlier
                        // one is returned.
                        returnInfo = new ElectronicFenceInfo(electronicFenceInfo);
                        break;
                    }
                }
            }
        }

        return returnInfo;
    }

    /**
     * Builds the reminder text: types 0 and 1 prefix the trigger time to their text, types 2 and 3
     * use their text alone, other types give an empty start. Only type 0 gets a week suffix; for
     * example week ints [1, 3] give the trigger time, the type-0 text, a space, the week prefix,
     * then numberList[0], the pause mark and numberList[2].
     */
    public String getRemindWayString(Context context, ElectronicFenceInfo electronicFenceInfo) {
        // Index 0 holds day 1, so a day value d maps to numberList.get(d - 1).
        List<String> numberList = new ArrayList<>();
        numberList.add(context.getString(R.string.one));
        numberList.add(context.getString(R.string.two));
        numberList.add(context.getString(R.string.three));
        numberList.add(context.getString(R.string.four));
        numberList.add(context.getString(R.string.five));
        numberList.add(context.getString(R.string.six));
        numberList.add(context.getString(R.string.seven));

        String type = "";
        if (electronicFenceInfo.getType() == 0) {
            type = type.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.electronic_fence_not_enter));
        } else if (electronicFenceInfo.getType() == 1) {
            type = type.concat(electronicFenceInfo.getTriggerTime() + context.getString(R.string.electronic_fence_not_leave));
        } else if (electronicFenceInfo.getType() == 2) {
            type = type.concat(context.getString(R.string.electronic_fence_enter));
        } else if (electronicFenceInfo.getType() == 3) {
            type = type.concat(context.getString(R.string.electronic_fence_leave));
        }

        if (electronicFenceInfo.getType() == 0) {
            String weekPrefix = context.getString(R.string.electronic_fence_week);
            // With a null or empty week list this stays empty and the result ends in a lone
            // trailing space.
            String week = "";
            List<Integer> weekList = electronicFenceInfo.getWeekIntList();
            if (weekList != null && !weekList.isEmpty()) {
                week = weekPrefix;
                for (Integer day : weekList) {
                    // Days outside 1 to 7 are skipped, which keeps the get(day-1) index within the
                    // seven entries.
                    if (day > 0 && day <= 7) {
                        // A separator is added before every day except the first kept one, found
                        // by the text still equalling the bare prefix.
                        if (!week.equals(weekPrefix)) {
                            week = week.concat(context.getString(R.string.pause_mark));
                        }
                        week = week.concat(numberList.get(day-1));
                    }
                }
            }
            type = type + " " + week;
        }

        return type;
    }

    /**
     * Fetches the current watch's location points between beginTime and endTime and, on success,
     * replaces the track list.
     */
    public Observable<ResManager.Event> requestResGetWatchTrack(final ResRequest rr, String beginTime, String endTime) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);

        rr.requestUrl = AppConstServer.GET_WATCH_GETLOCATION;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        // The handler below runs only as events pass through the returned Observable, so the
        // caller has to subscribe for the list to be stored.
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);

        // deal response message
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Events other than StateChanged pass through untouched; only the getting success
                // and fail states are acted on here.
                if (event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // The code is parsed from the reply body; only 10000 lets the list be
                        // replaced, any other code just ends the request.
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            List<LocationInfo> locationInfoList = new ArrayList<>();
                            JSONObject jObj = JSON.parseObject(rr.respData);
                            JSONArray jArray = jObj.getJSONArray("list");
                            // A missing or empty "list" still reaches setLocationInfoList, so the
                            // stored track becomes an empty list rather than keeping old points.
                            if (jArray != null && !jArray.isEmpty()) {
                                for (int i = 0; i < jArray.size(); i++) {
                                    LocationInfo locationInfo = new LocationInfo(jArray.getJSONObject(i));
                                    locationInfoList.add(locationInfo);
                                }
                            }
                            setLocationInfoList(locationInfoList);
                        }
                        // Finish is set after the list is stored, so a subscriber that checks for
                        // Finish already sees the new data.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * Fetches every fence of the current watch and replaces the fence list on success, with the
     * same handling as the track fetch.
     */
    public Observable<ResManager.Event> requestResGetFences(final ResRequest rr) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());

        rr.requestUrl = AppConstServer.GET_WATCH_GETFENCES;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);

        // deal response message
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            List<ElectronicFenceInfo> electronicFenceInfoList = new ArrayList<>();
                            JSONObject jObj = JSON.parseObject(rr.respData);
                            JSONArray jArray = jObj.getJSONArray("list");
                            if (jArray != null && !jArray.isEmpty()) {
                                for (int i = 0; i < jArray.size(); i++) {
                                    ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(jArray.getJSONObject(i));
                                    electronicFenceInfoList.add(electronicFenceInfo);
                                }
                            }
                            setElectronicFenceInfoList(electronicFenceInfoList);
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
     * Deletes one fence on the server and, on success, removes it from the local list instead of
     * fetching the list again.
     */
    public Observable<ResManager.Event> requestResDelFence(final ResRequest rr, final String fenceId) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("fenceid", fenceId);

        rr.requestUrl = AppConstServer.POST_WATCH_DELFENCE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);

        // deal response message
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // A null or empty local list just finishes the request with nothing
                            // removed.
                            if (electronicFenceInfoList != null && !electronicFenceInfoList.isEmpty()) {
                                for (ElectronicFenceInfo info : electronicFenceInfoList) {
                                    if (info.getId().equals(fenceId)) {
                                        electronicFenceInfoList.remove(info);
                                        // the list was changed in place, so set it again to notify listeners
                                        setElectronicFenceInfoList(electronicFenceInfoList);
                                        // The loop must stop right after removing from the list it
                                        // is iterating, or the next step of the for-each throws.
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

    /**
     * Sends a fence's fields to the server; on success the reply's "list" replaces the whole local
     * fence list, so the saved fence shows up without a separate fetch.
     */
    public Observable<ResManager.Event> requestResSaveFence(final ResRequest rr, ElectronicFenceInfo electronicFenceInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("watchid", AppManager.getInstance().getWatchManagerModel().getCurrentWatchId());
        params.put("fenceid", electronicFenceInfo.getId());
        params.put("lat", electronicFenceInfo.getLat());
        params.put("lon", electronicFenceInfo.getLon());
        params.put("range", String.valueOf(electronicFenceInfo.getRange()));
        params.put("type", String.valueOf(electronicFenceInfo.getType()));
        // Only types 0 and 1 use a trigger time; it is converted with TRIGGERTIME_SDF, and a
        // conversion that throws leaves an empty string to be sent.
        if (electronicFenceInfo.getType() == 0 ||
                electronicFenceInfo.getType() == 1) {
            String triggerTime = "";
            try {
                triggerTime = DateTimeUtils.getTime(electronicFenceInfo.getTriggerTime(), ElectronicFenceInfo.TRIGGERTIME_SDF);
            }catch (Exception e) {
                e.printStackTrace();
            }
            params.put("triggertime", triggerTime);
        } else {
            // Types other than 0 and 1 send "0" as the trigger time.
            params.put("triggertime", String.valueOf(0));
        }
        params.put("week", electronicFenceInfo.getWeek());
        params.put("name", electronicFenceInfo.getName());
        params.put("enable", String.valueOf(electronicFenceInfo.getEnable()));


        rr.requestUrl = AppConstServer.POST_WATCH_SAVEFENCE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);

        // deal response message
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            List<ElectronicFenceInfo> electronicFenceInfoList = new ArrayList<>();
                            JSONObject jObj = JSON.parseObject(rr.respData);
                            JSONArray jArray = jObj.getJSONArray("list");
                            if (jArray != null && !jArray.isEmpty()) {
                                for (int i = 0; i < jArray.size(); i++) {
                                    ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(jArray.getJSONObject(i));
                                    electronicFenceInfoList.add(electronicFenceInfo);
                                }
                            }
                            setElectronicFenceInfoList(electronicFenceInfoList);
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
     * Builds a new AMap client with the shared listener and starts one high-accuracy fix; the
     * result arrives later in MyLocationListener.
     */
    public void LocationMyPosition(Context context) {

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Once-location asks for a single fix; the listener also calls stopLocation after a usable
        // one.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        // Mock locations are refused, so a simulated position should not reach the stored
        // coordinates.
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(1000 * 60);
        // Each call replaces mLocationClient, and the field is what the listener stops.
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(myListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Sends the phone's position, nearby Wi-Fi and cell data to the server, or returns null when
     * throttled; callers must check for null before subscribing.
     */
    public Observable<ResManager.Event> requestResShareLocationToServer(final ResRequest rr) {
        // Attention: When in five minutes，or distance less than 50m，share location do not return requests
        // Attention: if no location was obtained, the default location is used
        if (System.currentTimeMillis() - getLastShareLocationTime() <= SHARE_LOCATION_TIME_DURATION) {
            return null;
        }
        // The stored coordinates are converted with gcj02ToGps84 before both the distance check
        // and the upload, and the converted values are what get saved.
        Map<String, Double> retMap = PositionUtils.gcj02ToGps84(myLocationLatitude, myLocationLongitude);
        final double latitude = retMap.get("lat");
        final double longitude = retMap.get("lon");
        // With nothing stored, the last location reads as (0, 0), far from any real fix, so the
        // first share always passes this check.
        float distance = AMapUtils.calculateLineDistance(new LatLng(latitude,longitude), getLastSharedLocation());
        if ( distance < SHARE_LOCATION_DISTANCE) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", String.valueOf(latitude));
        jsonObject.put("lon", String.valueOf(longitude));
        jsonObject.put("accuracy", String.valueOf(myLocationAccuracy));

        // At most 20 entries are kept, each with a non-empty SSID and a level above -150; scan
        // results that fail the filter are skipped and do not count.
        List<PhoneWifiInfo> wifiInfoList = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) AppManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            List<ScanResult> wifiList = wifiManager.getScanResults();
            if (wifiList != null) {
                wifiInfoList.clear();
                for (int i = 0; i < wifiList.size(); i++) {
                    // For example, with scan results of levels -60, -200 and -70 all named, the
                    // first and third are kept.
                    if (!TextUtils.isEmpty(wifiList.get(i).SSID) && wifiList.get(i).level > -150) {
                        wifiInfoList.add(new PhoneWifiInfo(wifiList.get(i).BSSID, wifiList.get(i).SSID, wifiList.get(i).level));
                        if (wifiInfoList.size() >= 20) {
                            break;
                        }
                    }
                }
            }
        }
        // An empty JSON array is still sent under "wifis" when Wi-Fi is off or nothing passes the
        // filter.
        JSONArray jsonArray = new JSONArray();
        if (wifiInfoList.size() > 0) {
            for (PhoneWifiInfo wifi_item : wifiInfoList) {
                jsonArray.add(wifi_item);
            }
        }
        jsonObject.put("wifis", jsonArray);

        // "-1" marks each cell field that could not be read and is sent as is.
        String mcc = "-1";
        String mnc = "-1";
        String cellID = "-1";
        String lac = "-1";
        TelephonyManager mTelephonyMgr = (TelephonyManager) AppManager.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        mTelephonyMgr.getDeviceId();
        if (imsi != null) {
            // The first three digits of the subscriber id become mcc and the next two mnc; for
            // example "12345…" gives "123" and "45". Ids shorter than five characters leave both
            // at "-1".
            if (imsi.length() >= 5) {
                mcc = imsi.substring(0, 3);
                mnc = imsi.substring(3, 5);
            }
        }
        int nPhoneType = mTelephonyMgr.getPhoneType();
        CellLocation cellLocation = mTelephonyMgr.getCellLocation();
        //GSM type
        if (cellLocation != null) {
            // Cell id and lac are only read from a GSM phone with a GsmCellLocation; other phone
            // types keep "-1".
            if ((nPhoneType == TelephonyManager.PHONE_TYPE_GSM) && (cellLocation instanceof GsmCellLocation)) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                int nGSMCID = gsmCellLocation.getCid();
                // A cell id of 0 or less, or 65535, leaves both cell id and lac at "-1".
                if (nGSMCID > 0 && nGSMCID != 65535) {
                    cellID = Integer.toString(nGSMCID);
                    lac = Integer.toString(gsmCellLocation.getLac());
                }
            }
        }

        jsonObject.put("mcc", mcc);
        jsonObject.put("mnc", mnc);
        jsonObject.put("cellid", cellID);
        jsonObject.put("lac", lac);

        // The whole JSON object goes as one "body" parameter and is sent with PostWithJson.
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("body", jsonObject.toString());
        rr.requestUrl = AppConstServer.POST_USER_SHARE_LOCATION_TO_SERVER;
        rr.requestMethod = ResRequest.ResRequestMethod.PostWithJson;

        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);

        // deal response message
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged){
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess){
                        rr.finishCode = getResultCode(rr.respData);
                        // Position and time are saved only on code 10000, so a failed or rejected
                        // share does not start the five-minute or 50 m window.
                        if (rr.finishCode == 10000)
                        {
                            // latitude and longitude are the converted values captured above, not
                            // the fields at reply time, which may have changed since.
                            saveLastSharedLocation(latitude, longitude);
                            setLastShareLocationTime(System.currentTimeMillis());
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    }else if (rr.state == ResRequest.ResRequestState.GettingFail){
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    // set last time success to share location to server
    public void saveLastSharedLocation(double latitude, double longitude) {
        // Stored as strings and read back with Double.parseDouble in getLastSharedLocation.
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE", String.valueOf(latitude));
        SharedPreferenceUtil.commitString("APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE", String.valueOf(longitude));
    }

    /**
     * Reads the last successfully shared position; when nothing is stored or a value fails to
     * parse, the missing part stays 0.
     */
    public LatLng getLastSharedLocation() {
        String latitudeStr = SharedPreferenceUtil.getString("APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE", "");
        String longitudeStr = SharedPreferenceUtil.getString("APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE", "");
        double latitude = 0;
        double longitude = 0;
        try{
            // Longitude is parsed first: if the latitude string fails after it, the result keeps
            // the parsed longitude with latitude 0.
            longitude = Double.parseDouble(longitudeStr);
            latitude = Double.parseDouble(latitudeStr);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        LatLng latLng = new LatLng(latitude, longitude);

        return latLng;
    }

    public void setLastShareLocationTime(long time) {
        SharedPreferenceUtil.commitLong("APP_SP_KEY_LAST_SHARE_LOCATION_TIME", time);
    }

    public long getLastShareLocationTime() {
        // Defaults to 0 when nothing is saved, so now minus 0 far exceeds 300000 ms and the first
        // share is never throttled by time.
        long time = SharedPreferenceUtil.getLong("APP_SP_KEY_LAST_SHARE_LOCATION_TIME", 0);
        return time;
    }
}
