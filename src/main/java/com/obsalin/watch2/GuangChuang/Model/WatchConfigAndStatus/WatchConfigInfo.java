/*
 * Holds one watch's settings: alert mode, volume, eight on/off switch values, Wi-Fi state and the
 * scheduled power on/off info. It is built from a server JSON object, copied from another
 * instance, or edited through setters. The eight switches travel as one comma-separated string,
 * read by setSwitches and written by getSwitches in the same order. The JSON constructor hands the
 * "timingswitch" string to TimingSwitchInfo for parsing.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/*
 * 手表设置的信息
 */
public class WatchConfigInfo implements Serializable {
	public static final int STATUS_ON = 1; //开
	public static final int STATUS_OFF = 0; //关
	
	public static final int ALERT_MODE_MUTE = 1; // 静音模式
	public static final int ALERT_MODE_SHAKE = 2; // 震动模式
	public static final int ALERT_MODE_RING = 3; // 铃声模式
	public static final int ALERT_MODE_RING_AND_SHAKE = 4; // 铃声+震动模式
	
	

	/**
	 * These indices match the positions of the values in the switches string that setSwitches
	 * reads and getSwitches writes. For example, QUICK_SWITCH_AUTO_ANSWER = 5 is field 5, which
	 * maps to autoAnswer.
	 */
	public static final int QUICK_SWITCH_STRANGECALL = 0; // 陌生来电
	public static final int QUICK_SWITCH_NO_DISTURB = 1; // 勿扰模式
	public static final int QUICK_SWITCH_RESERVE_POWER = 2; // 保存电量
	public static final int QUICK_SWITCH_CALL_POSITION = 3; //通话时定位
	public static final int QUICK_SWITCH_DISALLOW_SHUTDOWN = 4; // 允许手动关机
	public static final int QUICK_SWITCH_AUTO_ANSWER = 5; // 自动接听
	public static final int QUICK_SWITCH_POWER_SAVE_MODE = 6; // 省电模式
	public static final int QUICK_SWITCH_AUTO_DELETE_TIMEOUT_SCHEDULE = 7; // 自动删除过期日程
	

	private static final long serialVersionUID = 4212168235005515794L;

	private String watchId; //手表ID
	private int alertMode; //提醒模式
	private int volume; // 手表当前音量值
	private int disAllowShutdown; //是否允许手动关机
	private int strangeCall; //陌生来电
	private int noDisturb; //勿扰模式
	private int reservePower; //保存电量
	private int callPosition; //通话时定位
	private int autoAnswer; //自动接听
	private int powerSaveMode; //省电模式
	private int wifiEnable; //Wi-Fi开关
	private int autoDeleteTimeoutSchedule; //自动删除过期的日程
	
	private WifiInfo currentWifiInfo; //当前连接的Wi-Fi信息
	
	private TimingSwitchInfo timingSwitchInfo; //定时开关机信息
	
	public WatchConfigInfo() {
		
	}
	
	/**
	 * Copies each value through the getters. The timing info reference is shared with the source,
	 * so changing that object through one instance shows in the other.
	 */
	public WatchConfigInfo(WatchConfigInfo watchConfigInfo) {
		setWatchId(watchConfigInfo.getWatchId());
		setDisAllowShutdown(watchConfigInfo.getDisAllowShutdown());
		setAlertMode(watchConfigInfo.getAlertMode());
		setVolume(watchConfigInfo.getVolume());
		setStrangeCall(watchConfigInfo.getStrangeCall());
		setNoDisturb(watchConfigInfo.getNoDisturb());
		setReservePower(watchConfigInfo.getReservePower());
		setCallPosition(watchConfigInfo.getCallPosition());
		setAutoAnswer(watchConfigInfo.getAutoAnswer());
		setPowerSaveMode(watchConfigInfo.getPowerSaveMode());
		// getCurrentWifiInfo returns a new WifiInfo built from the source's stored one, not the
		// stored reference itself.
		setCurrentWifiInfo(watchConfigInfo.getCurrentWifiInfo());
		setWifiEnable(watchConfigInfo.getWifiEnable());
		setAutoDeleteTimeoutSchedule(watchConfigInfo.getAutoDeleteTimeoutSchedule());
		setTimingSwitchInfo(watchConfigInfo.getTimingSwitchInfo());
	}

	/**
	 * Missing integer keys read as 0 through fastjson's getIntValue. "switches" and "setwifi" must
	 * be present, because the code calls split and getIntValue on what they return. The "setwifi"
	 * object supplies both the enable flag and the WifiInfo contents.
	 */
	public WatchConfigInfo(String watchId, JSONObject jsonObject) {
		setWatchId(watchId);
		setAlertMode(jsonObject.getIntValue("alertmode"));
		setVolume(jsonObject.getIntValue("volume"));
		// Parses the eight switch values before the timing and Wi-Fi parts. A malformed switch
		// value throws here, and the constructor stops.
		setSwitches(jsonObject.getString("switches"));
		setTimingSwitchInfo(new TimingSwitchInfo(jsonObject.getString("timingswitch")));
		JSONObject wifiObjcet = jsonObject.getJSONObject("setwifi");
		setWifiEnable(wifiObjcet.getIntValue("enable"));
		setCurrentWifiInfo(new WifiInfo(wifiObjcet));
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public int getDisAllowShutdown() {
		return disAllowShutdown;
	}

	public void setDisAllowShutdown(int disAllowShutdown) {
		this.disAllowShutdown = disAllowShutdown;
	}

	public int getAlertMode() {
		return alertMode;
	}

	public void setAlertMode(int alertMode) {
		this.alertMode = alertMode;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getStrangeCall() {
		return strangeCall;
	}

	public void setStrangeCall(int strangeCall) {
		this.strangeCall = strangeCall;
	}

	public int getNoDisturb() {
		return noDisturb;
	}

	public void setNoDisturb(int noDisturb) {
		this.noDisturb = noDisturb;
	}

	public int getReservePower() {
		return reservePower;
	}

	public void setReservePower(int reservePower) {
		this.reservePower = reservePower;
	}

	public int getCallPosition() {
		return callPosition;
	}

	public void setCallPosition(int callPosition) {
		this.callPosition = callPosition;
	}

	public int getAutoAnswer() {
		return autoAnswer;
	}

	public void setAutoAnswer(int autoAnswer) {
		this.autoAnswer = autoAnswer;
	}
	
	public int getPowerSaveMode() {
		return powerSaveMode;
	}

	public void setPowerSaveMode(int powerSaveMode) {
		this.powerSaveMode = powerSaveMode;
	}

	/**
	 * Builds a new WifiInfo from the stored one on each call, so reassigning the returned
	 * reference does not replace the field; use setCurrentWifiInfo for that.
	 */
	public WifiInfo getCurrentWifiInfo() {
		return new WifiInfo(currentWifiInfo);
	}

	public void setCurrentWifiInfo(WifiInfo currentWifiInfo) {
		this.currentWifiInfo = currentWifiInfo;
	}

	public int getWifiEnable() {
		return wifiEnable;
	}

	public void setWifiEnable(int wifiEnable) {
		this.wifiEnable = wifiEnable;
	}

	public int getAutoDeleteTimeoutSchedule() {
		return autoDeleteTimeoutSchedule;
	}

	public void setAutoDeleteTimeoutSchedule(int autoDeleteTimeoutSchedule) {
		this.autoDeleteTimeoutSchedule = autoDeleteTimeoutSchedule;
	}

	public TimingSwitchInfo getTimingSwitchInfo() {
		return timingSwitchInfo;
	}

	public void setTimingSwitchInfo(TimingSwitchInfo timingSwitchInfo) {
		this.timingSwitchInfo = timingSwitchInfo;
	}

	/**
	 * Reads the switches by position: strange call, no disturb, reserve power, call position,
	 * disallow shutdown, auto answer, power save mode, auto delete of expired schedules. For
	 * example, "0,1,0,0,1,0,0,1" sets noDisturb, disAllowShutdown and autoDeleteTimeoutSchedule to
	 * 1 and the rest to 0.
	 */
	public void setSwitches(String switchesJson) {
		String[] temp = switchesJson.split(",");
		// With fewer than eight values nothing changes and every switch keeps its previous value.
		// Values past the eighth are ignored, and a non-numeric value throws NumberFormatException
		// from Integer.valueOf.
		if (temp.length >= 8) {
			setStrangeCall(Integer.valueOf(temp[0]));
			setNoDisturb(Integer.valueOf(temp[1]));
			setReservePower(Integer.valueOf(temp[2]));
			setCallPosition(Integer.valueOf(temp[3]));
			setDisAllowShutdown(Integer.valueOf(temp[4]));
			setAutoAnswer(Integer.valueOf(temp[5]));
			setPowerSaveMode(Integer.valueOf(temp[6]));
			setAutoDeleteTimeoutSchedule(Integer.valueOf(temp[7]));
		}
	}
	
	/**
	 * Writes the eight switches in the same order setSwitches reads them, so the output parses
	 * back to the same values. For example, all zeros except autoAnswer = 1 gives
	 * "0,0,0,0,0,1,0,0".
	 */
	public String getSwitches() {
		String symbol = ",";
		return String.valueOf(strangeCall) + symbol
				+ noDisturb + symbol + reservePower + symbol
				+ callPosition + symbol + disAllowShutdown + symbol
				+ autoAnswer + symbol + powerSaveMode + symbol
				+ autoDeleteTimeoutSchedule;
	}
}
