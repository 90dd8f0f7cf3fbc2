/*
 * Decides which optional watch settings are shown for the currently selected watch, using a
 * per-product JSON object of flags. Construction starts GET requests for JW200 and for every
 * product type remembered in shared preferences. Each successful response writes its "content"
 * string to a private file named after factory and product, and may also store a network timeout
 * and a refresh period. Lookups read that file for the current watch's product type. When the file
 * is missing or empty, a built-in JSON string is used and the product type is remembered so the
 * next construction fetches its config.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchSkin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;

public class WatchSkinModel extends BaseModel{

    /**
     * The requests finish asynchronously, so flag queries made right after construction still see
     * the previously saved file or the built-in default.
     */
    public WatchSkinModel(Context context) {
        requestRefreshWatchSkinInfo(context);
    }

    /**
     * Like every isShow method below, this passes a fixed key to isShowForKey and so returns true
     * when the config lacks that key.
     */
    public boolean isShowScheduleRepeat(Activity activity){
        return isShowForKey(activity,"is_show_schedule_repeat");
    }

    public boolean isShowWatchHeight(Activity activity){
        return isShowForKey(activity,"is_show_watch_height");
    }

    public boolean isShowWatchWeight(Activity activity){
        return isShowForKey(activity,"is_show_watch_weight");
    }

    public boolean isShowNoDisturb(Activity activity){
        return isShowForKey(activity,"is_show_no_disturb");
    }

    public boolean isShowReservePower(Activity activity){
        return isShowForKey(activity,"is_show_reserve_power");
    }

    public boolean isShowAlertMode(Activity activity){
        return isShowForKey(activity,"is_show_watch_alert_mode");
    }

    public boolean isShowWatchVolume(Activity activity){
        return isShowForKey(activity,"is_show_watch_volume");
    }

    public boolean isShowTimeSwitching(Activity activity){
        return isShowForKey(activity,"is_show_timing_switch");
    }

    public boolean isShowFence(Activity activity){
        return isShowForKey(activity,"is_show_fence");
    }

    public boolean isShowClassTime(Activity activity){
        return isShowForKey(activity,"is_show_classtime");
    }

    public boolean isShowWiFiSwitch(Activity activity){
        return isShowForKey(activity,"is_show_wifi_switch");
    }

    public boolean isShowTrack(Activity activity){
        return isShowForKey(activity,"is_show_track");
    }

    /**
     * A flag counts as shown unless its key is present with an integer value other than 1. For
     * example, "is_show_watch_volume":"0" is read by getIntValue as 0, giving false, while an
     * absent "is_show_fence" gives true.
     */
    private boolean isShowForKey(Activity activity, String key){
        boolean isShow = true;
        String jsonConfig = getCurrentWatchConfigJsonString(activity);
        JSONObject jsonObject = JSON.parseObject(jsonConfig);
        if(jsonObject.containsKey(key)){
            int show = jsonObject.getIntValue(key);
            isShow = show == 1;
        }
        return isShow;
    }

    /**
     * With no current watch or no product type this returns "{}", so every flag defaults to shown.
     */
    private String getCurrentWatchConfigJsonString(Activity activity){
        String jsonResult = "{}";
        WatchInfo watchInfo = AppManager.getInstance().getWatchManagerModel().getCurrentWatchInfo();
        if(watchInfo != null && watchInfo.getProductType() != null){
            String productType = watchInfo.getProductType();
            // Must match the factory used in requestGetWatchSkinInfo, because both build the same
            // file name from it.
            String factoryType = "conceptech";
            jsonResult = getWatchSkinInfoFromDisk(activity,factoryType, productType);
            // An empty result means the file is missing, empty or failed to read.
            if(TextUtils.isEmpty(jsonResult)){
                // Recording the type here lets the next constructor run request its config from
                // the server.
                addLocalProductType(productType);
                // JW200 and every other type currently get the same flags: class time and track
                // shown, and alert mode, volume, timed switch and Wi-Fi switch hidden. Keys it
                // leaves out, such as fence, stay shown.
                switch (watchInfo.getProductType()){
                    case "JW200":{
                        jsonResult = "{\"is_show_classtime\":\"1\",\"is_show_watch_alert_mode\":\"0\",\"is_show_watch_volume\":\"0\",\"is_show_timing_switch\":\"0\",\"is_show_wifi_switch\":\"0\",\"is_show_track\":\"1\"}";
                    }break;
                    default:{
                        jsonResult = "{\"is_show_classtime\":\"1\",\"is_show_watch_alert_mode\":\"0\",\"is_show_watch_volume\":\"0\",\"is_show_timing_switch\":\"0\",\"is_show_wifi_switch\":\"0\",\"is_show_track\":\"1\"}";
                    }break;
                }
            }
        }
        return jsonResult;
    }

    /**
     * Reads the file named factory_product, for example conceptech_JW200, from the app's files
     * directory. Each byte becomes one char. On any exception the partial text is dropped and ""
     * is returned.
     */
    private String getWatchSkinInfoFromDisk(Context context, String factoryType, String productType){
        String result = "";
        String fileName = factoryType + "_" + productType;
        File file = new File(context.getFilesDir(),fileName);
        if(file.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder();
                FileInputStream fileInputStream = context.openFileInput(file.getName());
                int byteData;
                while ((byteData = fileInputStream.read()) != -1) {
                    stringBuilder.append((char)byteData);
                }
                fileInputStream.close();
                result = stringBuilder.toString();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    private void requestRefreshWatchSkinInfo(Context context){
        // JW200 is requested explicitly because addLocalProductType never stores it in the cached
        // set.
        requestGetWatchSkinInfo(context,"JW200");
        Set<String> cacheProductTypes = SharedPreferenceUtil.getStringSet("APP_SP_KEY_PRODUCT_TYPE_SET",new HashSet<String>());
        for(String productType : cacheProductTypes) {
            requestGetWatchSkinInfo(context,productType);
        }
    }

    /**
     * Subscribing is what lets the doOnNext work in requestResGetWatchSkinInfo run. Both callbacks
     * ignore their input, so errors are dropped silently.
     */
    private void requestGetWatchSkinInfo(final Context context, final String productType){
        ResRequest rr = new ResRequest();
        String factoryType = "conceptech";
        Observable<ResManager.Event> signal = requestResGetWatchSkinInfo(rr,context,factoryType,productType);
        signal.subscribe(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Sends factory and product as GET parameters. All saving happens in the doOnNext step, and
     * only on StateChanged events.
     */
    public Observable<ResManager.Event> requestResGetWatchSkinInfo(final ResRequest rr, final Context context, final String factoryType, final String productType){
        Map<String, String> params = new HashMap<String, String>();
        params.put("factory", factoryType);
        params.put("product", productType);
        rr.requestParams = params;
        rr.requestUrl = AppConstServer.GET_WATCH_GET_WATCH_CONFIG;
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        JSONObject jsonObject = JSON.parseObject(rr.respData);
                        // An empty response object skips saving, but the product type is still
                        // recorded and the request is still marked finished below.
                        if(!jsonObject.isEmpty()) {
                            String content = jsonObject.getString("content");
                            String fileName = factoryType + "_" + productType;
                            File file = new File(context.getFilesDir(),fileName);
                            if(!file.exists()){
                                try{
                                    file.createNewFile();
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // MODE_PRIVATE replaces any earlier contents, so each successful
                                // fetch fully overwrites that product's config.
                                FileOutputStream fileOutputStream = context.openFileOutput(file.getName(), Context.MODE_PRIVATE);
                                fileOutputStream.write(content.getBytes());
                                fileOutputStream.close();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            // The same content also carries app-wide timing values, stored no
                            // matter which product was requested. The last response processed
                            // therefore sets them.
                            JSONObject jsonContent = JSON.parseObject(content);
                            if(jsonContent.containsKey("network_timeout")){
                                // Seconds are converted to milliseconds in long arithmetic. For
                                // example, 30 becomes 30000.
                                SharedPreferenceUtil.commitLong("APP_SP_KEY_NETWORK_TIMEOUT",jsonContent.getIntValue("network_timeout")*1000L);
                            }
                            if(jsonContent.containsKey("refresh_current_state_timer_period")){
                                // This multiplication is done in int before being widened to long.
                                // For example, 5 becomes 5000.
                                SharedPreferenceUtil.commitLong("APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD",jsonContent.getIntValue("refresh_current_state_timer_period")*1000);
                            }
                        }
                        addLocalProductType(productType);
                        // This overrides the code computed from getResultCode above, so any
                        // successful fetch ends with 10000.
                        rr.finishCode = 10000;
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        // A failed fetch only moves to Finish. It saves nothing and leaves the
                        // cached set unchanged.
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    /**
     * JW200 is skipped since the refresh always requests it. The set is committed only when the
     * type is new, so duplicate types cause no write.
     */
    private void addLocalProductType(String productType){
        if(!productType.equals("JW200")) {
            Set<String> cacheProductTypes = SharedPreferenceUtil.getStringSet("APP_SP_KEY_PRODUCT_TYPE_SET",new HashSet<String>());
            if(!cacheProductTypes.contains(productType)){
                cacheProductTypes.add(productType);
                SharedPreferenceUtil.commitStringSet("APP_SP_KEY_PRODUCT_TYPE_SET",cacheProductTypes);
            }
        }
    }
}
