/*
 * Holds one electronic fence for a watch, filled from a server JSON object, copied from another
 * instance, or set field by field. Days of the week are kept as a comma-separated string of the
 * digits 1 to 7, and getWeekIntList and setWeekByIntList convert between that string and a list of
 * integers. Coordinates stay as text until getConverterLatLon parses them and converts them from
 * GPS with the map SDK.
 */
package com.obsalin.watch2.GuangChuang.Model.Map;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElectronicFenceInfo implements Serializable {
    private static final long serialVersionUID = -8726148417934958641L;

    /**
     * Fixed id value of "-1" that callers can compare against getId(); nothing in this class sets
     * or checks it.
     */
    public static final String ELECTRONICFENCE_ID_NEW = "-1";

    /**
     * Flag values for enable and, below, for repeat; the JSON constructor reads these with
     * getIntValue, so a missing key gives 0.
     */
    public static final int NOT_ENABLE = 0;
    public static final int ENABLE = 1;

    public static final int NOT_REPEAT = 0;
    public static final int REPEAT = 1;

    /**
     * The four values for type; the class only stores the number, so any int from the JSON is kept
     * as it is.
     */
    public static final int TYPE_NOT_ENTER_AT_TIME = 0;
    public static final int TYPE_NOT_LEAVE_AT_TIME = 1;
    public static final int TYPE_ENTER = 2;
    public static final int TYPE_LEAVE = 3;

    private String watchId;
    private String id;
    /**
     * Both coordinates may carry a hemisphere letter and are parsed only in getConverterLatLon.
     */
    private String lat;
    private String lon;
    private int range;
    private String name;
    private String triggerTime;
    private String week;
    private int repeat;
    private int enable;
    private int type;

    public static final SimpleDateFormat TRIGGERTIME_SDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ElectronicFenceInfo() {
        super();
    }

    /**
     * Copies every field one by one; the strings are immutable, so later setter calls on one
     * object do not affect the other.
     */
    public ElectronicFenceInfo(ElectronicFenceInfo otherObject) {
        setWatchId(otherObject.getWatchId());
        setId(otherObject.getId());
        setLat(otherObject.getLat());
        setLon(otherObject.getLon());
        setRange(otherObject.getRange());
        setName(otherObject.getName());
        setTriggerTime(otherObject.getTriggerTime());
        setWeek(otherObject.getWeek());
        setRepeat(otherObject.getRepeat());
        setEnable(otherObject.getEnable());
        setType(otherObject.getType());
    }

    /**
     * A missing int key gives 0 and a missing string key gives null.
     */
    public ElectronicFenceInfo(JSONObject jsonObject) {
        setWatchId(jsonObject.getString("watchid"));
        setId(jsonObject.getString("fenceid"));
        setLat(jsonObject.getString("lat"));
        setLon(jsonObject.getString("lon"));
        setRange(jsonObject.getIntValue("range"));
        setName(jsonObject.getString("name"));

        // The raw triggertime text is passed to DateTimeUtils.getDate with the HH:mm pattern, and
        // its return value is stored.
        String time = jsonObject.getString("triggertime");
        setTriggerTime(DateTimeUtils.getDate(time, TRIGGERTIME_SDF));
        setWeek(jsonObject.getString("week"));
        setRepeat(jsonObject.getIntValue("repeat"));
        setEnable(jsonObject.getIntValue("enable"));
        setType(jsonObject.getIntValue("type"));
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getWatchId() {
        return watchId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setName(String fenceName) {
        this.name = fenceName;
    }

    public String getName() {
        return name;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeek() {
        return week;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getEnable() {
        return enable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Tests each digit from 1 to 7 for presence in week, so the result is ascending with no
     * duplicates whatever the string order: "5,1" gives [1, 5]. week must not be null.
     */
    public List<Integer> getWeekIntList() {
        List<Integer> weekDayList = new ArrayList<>();
        int weekDay;
        for (weekDay = 1; weekDay <= 7; weekDay++) {
            if (getWeek().contains(String.valueOf(weekDay))) {
                weekDayList.add(weekDay);
            }
        }
        return weekDayList;
    }

    /**
     * Uses the same scan from 1 to 7, adding a comma before every day after the first, and ignores
     * values outside that range: [5, 1, 5] gives "1,5", and an empty list gives "".
     */
    public void setWeekByIntList(List<Integer> weekDayList) {
        int weekDay;
        String week = "";
        for (weekDay = 1; weekDay <= 7; weekDay++) {
            if (weekDayList.contains(weekDay)) {
                if (!week.equals("")) {
                    week = week.concat(",");
                }
                week = week.concat(String.valueOf(weekDay));
            }
        }
        setWeek(week);
    }

    /**
     * Strips W and E from the longitude and N and S from the latitude, then parses both; only the
     * letters are removed, so "E113.5" becomes 113.5 and any sign comes from the digits. On a
     * parse failure the stack trace is printed and any coordinate not yet parsed stays 0.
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
