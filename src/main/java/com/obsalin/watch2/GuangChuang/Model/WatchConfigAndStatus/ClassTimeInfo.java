/*
 * Models one class-time period: id, on/off status, a comma-separated weekday string, a title, and
 * begin and end times in seconds. It can be built empty, copied, or parsed from a server
 * JSONObject. It converts the weekday string to and from a list of day numbers.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * 上课时间: a class-time task of the watch ("tasks" element with type 1).
 */
public class ClassTimeInfo {

	public static final SimpleDateFormat CLASSTIME_SDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

	private String id;
	private int status;         // 1: on, 0: off
	private String week;        // "1,2,3,4,5"
	private String title;
	private long beginTime;     // seconds
	private long endTime;       // seconds

	public ClassTimeInfo() {

	}

	public ClassTimeInfo(ClassTimeInfo classTimeInfo) {
		setId(classTimeInfo.getId());
		setStatus(classTimeInfo.getStatus());
		setWeek(classTimeInfo.getWeek());
		setTitle(classTimeInfo.getTitle());
		setBeginTime(classTimeInfo.getBeginTime());
		setEndTime(classTimeInfo.getEndTime());
	}

	/**
	 * "taskdatetime" holds "begin,end" in seconds, as requestResSaveClassTime sends it.
	 */
	public ClassTimeInfo(JSONObject jsonObject) {
		setId(jsonObject.getString("id"));
		setStatus(jsonObject.getIntValue("status"));
		setWeek(jsonObject.getString("week"));
		setTitle(jsonObject.getString("content"));
		// Parses "begin,end": for "28800, 36000", begin is 28800 and end is 36000, and trim
		// absorbs the space. A missing key throws NullPointerException. A value without a comma
		// throws ArrayIndexOutOfBoundsException. Non-numeric text throws NumberFormatException.
		String[] times = jsonObject.getString("taskdatetime").split(",");
		setBeginTime(Long.parseLong(times[0].trim()));
		setEndTime(Long.parseLong(times[1].trim()));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * The days 1..7 named in the week string, as a new ArrayList the caller may change.
	 */
	public List<Integer> getWeekIntList() {
		List<Integer> weekList = new ArrayList<Integer>();
		if (week != null) {
			for (String day : week.split(",")) {
				// Only single digits 1 to 7 are kept, so "1, 3,9,x" yields [1, 3]. Order follows
				// the string, and duplicates stay.
				if (day.trim().matches("[1-7]")) {
					weekList.add(Integer.valueOf(day.trim()));
				}
			}
		}
		return weekList;
	}

	public void setWeekByIntList(List<Integer> weekList) {
		String week = "";
		// Walks 1..7 in order, so [5, 1, 5, 9] becomes "1,5": sorted, with duplicates and
		// out-of-range values dropped. An empty list gives "".
		for (int i = 1; i <= 7; i++) {
			if (weekList.contains(i)) {
				if (!week.equals(""))
					week = week.concat(",");
				week = week.concat(String.valueOf(i));
			}
		}
		setWeek(week);
	}
}
