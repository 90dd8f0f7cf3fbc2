/*
 * Holds a watch's latest reported status: battery level, online flag, position with accuracy and
 * source type, GPS time, network type, step count and location time. It is filled from a server
 * JSON object or copied field by field from another instance. getConverterLatLon turns the stored
 * latitude and longitude strings into a map coordinate, converting them from GPS coordinates
 * through the AMap CoordinateConverter.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/*
 * 手表状态信息
 */
public class WatchStatusInfo implements Serializable {
	public static final int LOCATION_TYPE_INVALID = 0; //无效值
	public static final int LOCATION_TYPE_GPS = 1; //GPS
	public static final int LOCATION_TYPE_LBS = 2; //LBS(基站)
	public static final int LOCATION_TYPE_BEIDOU = 5; //北斗

	private static final long serialVersionUID = -27807807478091430L;

	private String watchId; // 手表标识符
	private int electricity; // 手表电量状态
	private boolean isOnline; // 是否在线
	private String lat; // 纬度
	private String lon; // 经度
	private int accuracy; // 定位误差
	private int locationType; //定位数据的类型（1、GPS 2、LBS 5、北斗）
	private long gpsTime; //GPS卫星授时时间
	private String netType; //网络类型 
	private int walkNum; //计步数目统计
	private long time; //定位时间

	public WatchStatusInfo() {

	}
	
	public WatchStatusInfo(WatchStatusInfo watchStatusInfo) {
		watchId = watchStatusInfo.getWatchId();
		electricity = watchStatusInfo.getElectricity();
		lat = watchStatusInfo.getLat();
		lon = watchStatusInfo.getLon();
		accuracy = watchStatusInfo.getAccuracy();
		locationType = watchStatusInfo.getLocationType();
		gpsTime = watchStatusInfo.getGpsTime();
		netType = watchStatusInfo.getNetType();
		walkNum = watchStatusInfo.getWalkNum();
		isOnline = watchStatusInfo.isOnline();
		time = watchStatusInfo.getTime();
	}

	/**
	 * Missing numeric keys read as 0 and missing string keys as null, through fastjson's
	 * getIntValue, getLongValue and getString.
	 */
	public WatchStatusInfo(JSONObject jsonObject, String watchId) {
		this.watchId = watchId;
		electricity = jsonObject.getIntValue("electricity");
		// Any non-zero value counts as online, not only 1.
		isOnline = jsonObject.getIntValue("isonline") != 0; //0：离线 1：在线
		lat = jsonObject.getString("lat");
		lon = jsonObject.getString("lon");
		accuracy = jsonObject.getIntValue("accuracy");
		locationType = jsonObject.getIntValue("type");
		gpsTime = jsonObject.getLongValue("gpstime");
		netType = jsonObject.getString("nettype");
		walkNum = jsonObject.getIntValue("walknum");
		time = jsonObject.getLongValue("time");
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	//电量
	public int getElectricity() {
		return electricity;
	}

	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	//纬度
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	//经度
	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	//精度
	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	
	//定位数据类型
	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public long getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	//网络类型
	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	//计步
	public int getWalkNum() {
		return walkNum;
	}

	public void setWalkNum(int walkNum) {
		this.walkNum = walkNum;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Removes hemisphere letters and parses the rest as decimal degrees. For example, lon
	 * "113.95E" and lat "22.54N" give 113.95 and 22.54. The letters only change the text; they do
	 * not change the sign.
	 */
	public LatLng getConverterLatLon(Context context) {
		double longitude = 0;
		double latitude = 0;
		// Longitude is parsed first. If it fails, both values stay 0; if only latitude fails,
		// longitude keeps its parsed value and latitude stays 0. A null lat or lon throws
		// NullPointerException from replace, and this catch does not handle it.
		try {
			longitude = Double.parseDouble(getLon().replace("W", "").replace("E", ""));
			latitude = Double.parseDouble(getLat().replace("N", "").replace("S", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		LatLng sourceLatLng = new LatLng(latitude, longitude);
		CoordinateConverter converter  = new CoordinateConverter(context);
		// The source type must be set before the point is given and convert is called. GPS marks
		// the input as raw satellite coordinates to be mapped into the SDK's own coordinate
		// system.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		return converter.convert();
	}
}
