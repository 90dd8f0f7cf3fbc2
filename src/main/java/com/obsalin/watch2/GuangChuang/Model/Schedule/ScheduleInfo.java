/*
 * Holds one watch schedule entry and converts it between three forms: a fastjson object from the
 * server, a copy of another entry, and an Android Parcel. The no-argument constructor builds a
 * new, unsaved entry whose id is SCHEDULE_ID_NEW_SCHEDULE, and ScheduleModel replaces that id with
 * the server's id after a save. Weekdays are stored as a comma-separated string of day numbers.
 * getWeekIntList and setWeekByIntList convert that string to and from a list of the numbers 1 to
 * 7.
 */
package com.obsalin.watch2.GuangChuang.Model.Schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScheduleInfo implements Parcelable {

    /**
     * Id of an entry not yet stored on the server. ScheduleModel.getScheduleInfo returns a fresh
     * default entry for it, and a successful save swaps it for the returned task id.
     */
    public static final String SCHEDULE_ID_NEW_SCHEDULE    = "-1";

    public static final int REPEAT                          = 1;
    public static final int NOT_REPEAT                      = 0;

    public static final int STATUS_ON                       = 1;
    public static final int STATUS_OFF                      = 0;

    public static final int TYPE_SCHEDULE                   = 0;

    public static final SimpleDateFormat SCHEDULE_SDF       = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                                                                    Locale.getDefault());

    private String id;
    private Integer repeat;     // whether repeat
    private String content;     // schedule content
    private Long dateTime;      // dateTime: UTC time in seconds
    private String week;        // local time , String: "1,2,3,4,5,6,7"
    private Integer status;     // on/off status
    private String creator;

    public ScheduleInfo() {
        setId(SCHEDULE_ID_NEW_SCHEDULE);
        setRepeat(REPEAT);
        setContent("");
        // dateTime is held in seconds, so the current time in milliseconds is divided by 1000
        // before the 300 seconds are added.
        setDateTime(System.currentTimeMillis()/1000+5*60);  // 5分钟后作为提醒闹钟的默认时间
        setWeek("1");
        setStatus(STATUS_ON);
        setCreator("");
    }

    /**
     * Reads the server's task keys; the time comes from "taskdatetime" and is stored in dateTime.
     */
    public ScheduleInfo(JSONObject jo) {
        int type = jo.getInteger("type");
        if (type != TYPE_SCHEDULE)
            return; // TODO 类型判断错误的处理
        setId(jo.getString("id"));
        setRepeat(jo.getInteger("repeat"));
        setContent(jo.getString("content"));
        setDateTime(jo.getLong("taskdatetime"));
        setWeek(jo.getString("week"));
        setStatus(jo.getInteger("status"));
        setCreator(jo.getString("creator"));
    }

    /**
     * Copies field by field. Every field is a String or a boxed number, which are immutable, so
     * setters called on the copy never change the source.
     */
    public ScheduleInfo(ScheduleInfo scheduleInfo) {
        setId(scheduleInfo.getId());
        setRepeat(scheduleInfo.getRepeat());
        setContent(scheduleInfo.getContent());
        setDateTime(scheduleInfo.getDateTime());
        setWeek(scheduleInfo.getWeek());
        setStatus(scheduleInfo.getStatus());
        setCreator(scheduleInfo.getCreator());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Checks each day 1 to 7 as a substring of week. For example, "1,3,5" gives [1, 3, 5]. The
     * result is ascending with no duplicates, and an empty week gives an empty list.
     */
    public List<Integer> getWeekIntList() {
        List<Integer> weekList = new ArrayList<Integer>();
        for (int i = 1; i <= 7; i++) {
            String strDay = String.valueOf(i);
            if (this.getWeek().contains(strDay))
                weekList.add(i);
        }
        return weekList;
    }

    /**
     * Walks days 1 to 7 and keeps those found in weekList, so the string comes out ascending, with
     * duplicates and values outside 1..7 dropped. For example, [5, 1, 1, 9] gives "1,5", and an
     * empty list gives an empty string.
     */
    public void setWeekByIntList(List<Integer> weekList) {
        String week = "";
        for (int i = 1; i <= 7; i++) {
            if (weekList.contains(i)) {
                if (!week.equals(""))
                    week = week.concat(",");
                week = week.concat(String.valueOf(i));
            }
        }
        setWeek(week);
    }

    // Parcelable
    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel parcel) {
            // Starts from a default instance, and readFromParcel then overwrites every one of its
            // fields.
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.readFromParcel(parcel);
            return scheduleInfo;
        }

        @Override
        public ScheduleInfo[] newArray(int i) {
            return new ScheduleInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeInt(this.repeat);
        out.writeString(this.content);
        out.writeLong(this.dateTime);
        out.writeString(this.week);
        out.writeInt(this.status);
        out.writeString(this.creator);
    }

    /**
     * Reads in the same order writeToParcel writes; the ints and the long are boxed back into the
     * Integer and Long fields.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.repeat = in.readInt();
        this.content = in.readString();
        this.dateTime = in.readLong();
        this.week = in.readString();
        this.status = in.readInt();
        this.creator = in.readString();
    }
}
