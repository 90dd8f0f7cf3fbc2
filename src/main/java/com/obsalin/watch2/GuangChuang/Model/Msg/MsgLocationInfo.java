/*
 * Carries one watch position fix: latitude and longitude strings, accuracy, fix type and time,
 * read from a JSON object whose time key is calctime. getConverterLatLon turns the strings into
 * numbers, stripping hemisphere letters, and passes them through the AMap CoordinateConverter from
 * GPS coordinates. getAddress starts an asynchronous reverse-geocode query with this object
 * registered as the listener, so results arrive later on onRegeocodeSearched rather than being
 * returned.
 */
package com.obsalin.watch2.GuangChuang.Model.Msg;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MsgLocationInfo implements Serializable, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Values for type; the JSON constructor stores the type integer unchecked, and an absent key
     * reads as 0, LOCATION_TYPE_INVALID.
     */
    public final static int LOCATION_TYPE_INVALID = 0;    // 无效定位
    public final static int LOCATION_TYPE_GPS = 1;    // GPS定位
    public final static int LOCATION_TYPE_LBS = 2;    // LBS定位
    public final static int LOCATION_TYPE_BEIDOU = 5;    // 北斗定位

    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final long serialVersionUID = 2350133260192759316L;
    private String lat;             // 纬度
    private String lon;             // 经度
    private int accuracy;           // 精度
    private int type;               // 定位类型
    private String time;            // 定位时间

    public MsgLocationInfo() {

    }

    public MsgLocationInfo(MsgLocationInfo msgLocationInfo) {
        setLat(msgLocationInfo.getLat());
        setLon(msgLocationInfo.getLon());
        setAccuracy(msgLocationInfo.getAccuracy());
        setTime(msgLocationInfo.getTime());
        setType(msgLocationInfo.getType());
    }

    /**
     * A null or empty object leaves every field at its default: null strings and zero accuracy and
     * type. The conversion methods then receive null lat and lon.
     */
    public MsgLocationInfo(JSONObject jsonObject) {
        if (jsonObject != null && !jsonObject.isEmpty()) {
            setLat(jsonObject.getString("lat"));
            setLon(jsonObject.getString("lon"));
            setAccuracy(jsonObject.getIntValue("accuracy"));
            String time = jsonObject.getString("calctime");
            setTime(DateTimeUtils.getDate(time, TIME_SDF));
            setType(jsonObject.getIntValue("type"));
        }
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return this.lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return this.lon;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * The local named latDouble holds the longitude and lonDouble holds the latitude; they are
     * passed to LatLng in latitude, longitude order. The converted point from the GPS coordinate
     * type is what gets returned.
     */
    public LatLng getConverterLatLon(Context context) {
        double latDouble = 0;
        double lonDouble = 0;
        try {
            // W/E and N/S are only removed, not used for the sign, so "113.9E" parses as 113.9 and
            // "22.5S" as 22.5. Only NumberFormatException is caught: it is printed, and any value
            // not yet parsed stays 0, so a bad longitude leaves both at 0.
            latDouble = Double.parseDouble(getLon().replace("W", "").replace("E", ""));
            lonDouble = Double.parseDouble(getLat().replace("N", "").replace("S", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        LatLng sourceLatlng = new LatLng(lonDouble, latDouble);
        CoordinateConverter converter = new CoordinateConverter(context);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatlng);
// 执行转换操作
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    /**
     * Parses lat and lon directly with Double.parseDouble and queries within a radius of 200 using
     * the autonavi coordinate type. The call returns at once, and the outcome is delivered to this
     * object's onRegeocodeSearched.
     */
    public void getAddress(Context context) {
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(getLat()), Double.parseDouble(getLon()));
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);
// 参数：坐标，扫描半径，坐标类型
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
        }
    }
}
