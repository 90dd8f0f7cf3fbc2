/*
 * Holds one watch's step count, distance and calories as ints tagged with the watch id, filled
 * from the report's sport object or copied from another instance.
 */
package com.obsalin.watch2.GuangChuang.Model.Stat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SportInfo implements Serializable {

    private static final long serialVersionUID = 7772894205949015655L;

    //属性定义
    private String watchId = "";
    private int walkNum = 0;
    private int distance = 0;
    private int calories = 0;

    //方法定义

    //public:
    //构造方法
    public SportInfo(){}
    /**
     * A null watchId or null object keeps the defaults; getIntValue gives 0 for a missing key, so
     * absent fields read as zero.
     */
    public SportInfo(JSONObject stat, String watchId) {
        if(watchId != null) this.watchId = watchId;
        if(stat != null){
            walkNum = stat.getIntValue("walknum");
            distance = stat.getIntValue("distance");
            calories = stat.getIntValue("calories");
        }
    }
    /**
     * A null source leaves a default instance with all counts at zero.
     */
    public SportInfo(SportInfo si) {
        if(si != null){
            watchId = si.getWatchId();
            walkNum = si.getWalkNum();
            distance = si.getDistance();
            calories = si.getCalories();
        }
    }
    //属性设置与获取
    public String getWatchId(){return this.watchId;}
    public int getWalkNum(){return this.walkNum;}
    public int getDistance(){return this.distance;}
    public int getCalories(){return this.calories;}
}
