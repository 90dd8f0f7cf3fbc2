/*
 * Holds one reported position of a watch: battery level, location source type, calculation time,
 * coordinate text and accuracy, plus an optional map marker. Instances come from a server JSON
 * object, from another instance, or from setters. getConverterLatLon parses the coordinate text
 * and converts it from GPS with the map SDK.
 */
package com.obsalin.watch2.GuangChuang.Model.Map;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 7426245956595091054L;

    /**
     * Values for type; 3 and 4 have no constant here, and the JSON constructor stores any int it
     * receives, giving 0 when the key is missing.
     */
    public static final int LOCATION_TYPE_INVALID = 0;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_LBS = 2;
    public static final int LOCATION_TYPE_BEIDOU = 5;

    private int electricity;
    private int type;
    private String calcTime;
    private String lon;
    private String lat;
    private int accuracy;

    /**
     * A marker attached by the caller; the JSON constructor never sets it, so it starts as null.
     */
    private Marker marker;

    public static final SimpleDateFormat LOCATION_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public LocationInfo() {
        super();
    }

    /**
     * Copies every field, but the Marker reference is shared, so both objects point at the same
     * marker.
     */
    public LocationInfo(LocationInfo otherObject) {
        setElectricity(otherObject.getElectricity());
        setType(otherObject.getType());
        setCalcTime(otherObject.getCalcTime());
        setLon(otherObject.getLon());
        setLat(otherObject.getLat());
        setAccuracy(otherObject.getAccuracy());
        setMarker(otherObject.getMarker());
    }

    public LocationInfo(JSONObject jsonObject) {
        setElectricity(jsonObject.getIntValue("electricity"));
        setType(jsonObject.getIntValue("type"));

        // The raw calctime text goes through DateTimeUtils.getDate with the yyyy-MM-dd HH:mm
        // pattern before it is stored.
        String time = jsonObject.getString("calctime");
        setCalcTime(DateTimeUtils.getDate(time, LOCATION_SDF));

        setLon(jsonObject.getString("lon"));
        setLat(jsonObject.getString("lat"));
        setAccuracy(jsonObject.getIntValue("accuracy"));
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Parses the same way as ElectronicFenceInfo.getConverterLatLon: hemisphere letters are
     * stripped without changing the sign, so "N22.5" becomes 22.5. A parse failure prints the
     * stack trace and leaves any coordinate not yet parsed at 0. The point is then converted from
     * GPS with the map SDK.
     */
    public LatLng getConverterLatLon(Context context) {
        double lon = 0;
        double lat = 0;
        try {
            lon = Double.parseDouble(getLon().replace("W", "").replace("E", ""));
            lat = Double.parseDouble(getLat().replace("N", "").replace("S", ""));
        }
        catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        LatLng sourceLatLng = new LatLng(lat, lon);
        CoordinateConverter converter  = new CoordinateConverter(context);
        // CoordType :LatLng: 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
        // 执行转换操作
        return converter.convert();
    }
}
