/*
 * Holds a watch's scheduled power-on and power-off settings: two times, each with its own enable
 * flag. An instance is filled either by copying another one through its getters or by parsing a
 * comma-separated string, and then read or changed through plain accessors. A string with fewer
 * than three fields leaves every field at its default: false and 0.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import android.text.TextUtils;

import java.io.Serializable;

/*
 * 定时开关机信息
 */
public class TimingSwitchInfo implements Serializable {
	public static final String SWITCH_ON = "1";
	public static final String SWITCH_OFF = "0";
	
	private static final long serialVersionUID = -4026424926381349972L;

	private long onTime; //开机时间
	private boolean onEnable; //开机是否启用
	
	private long offTime; //关机时间
	private boolean offEnable; //关机是否启用

	public TimingSwitchInfo() {
		
	}
	
	public TimingSwitchInfo(TimingSwitchInfo timingSwitchInfo) {
		setOnEnable(timingSwitchInfo.isOnEnable());
		setOnTime(timingSwitchInfo.getOnTime());
		setOffEnable(timingSwitchInfo.isOffEnable());
		setOffTime(timingSwitchInfo.getOffTime());
	}

	/**
	 * Splits on commas; TextUtils.split takes a regular expression, and "[,]" matches a single
	 * comma. Only the field "1" counts as enabled, and a non-numeric time field throws
	 * NumberFormatException from Long.valueOf.
	 */
	public TimingSwitchInfo(String timingSwitch) {
		String[] result = TextUtils.split(timingSwitch, "[,]");
		// In the three-field form one flag drives both switches. For example, "1,28800,79200" sets
		// both enables true, onTime to 28800 and offTime to 79200.
		if (result.length == 3) {
			setOnEnable(result[0].equals(String.valueOf(1)) ? true : false);
			setOffEnable(result[0].equals(String.valueOf(1)) ? true : false);
			setOnTime(Long.valueOf(result[1]));
			setOffTime(Long.valueOf(result[2]));
		} else if (result.length >= 4) {
			setOnEnable(result[0].equals(String.valueOf(1)) ? true : false);
			setOnTime(Long.valueOf(result[1]));
			setOffEnable(result[2].equals(String.valueOf(1)) ? true : false);
			setOffTime(Long.valueOf(result[3]));
		}
	}

	public long getOnTime() {
		return onTime;
	}

	public void setOnTime(long onTime) {
		this.onTime = onTime;
	}

	public long getOffTime() {
		return offTime;
	}

	public void setOffTime(long offTime) {
		this.offTime = offTime;
	}

	public boolean isOnEnable() {
		return onEnable;
	}

	public void setOnEnable(boolean onEnable) {
		this.onEnable = onEnable;
	}

	public boolean isOffEnable() {
		return offEnable;
	}

	public void setOffEnable(boolean offEnable) {
		this.offEnable = offEnable;
	}

}
