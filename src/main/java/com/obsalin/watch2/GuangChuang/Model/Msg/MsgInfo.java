/*
 * Represents one notification for a watch, built from a server JSON item or copied from another
 * instance. The JSON constructor reads the id, watch id, numeric type, title and detail data,
 * formats the time with DateTimeUtils.getDate, marks the message unread and derives its category
 * from the type through getMsgCategory. The location and fence objects are not filled from JSON
 * here; they come only through their setters or the copy constructor.
 */
package com.obsalin.watch2.GuangChuang.Model.Msg;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MsgInfo implements Serializable {

    /**
     * Category codes produced by getMsgCategory; every type not mapped to SOS, short message or
     * hardware falls into MSG_CATEGORY_FUNCTION.
     */
    public static final int MSG_CATEGORY_SOS = 0;           // 报警消息
    public static final int MSG_CATEGORY_SHORT_MESSAGE = 10; // 短信类消息
    public static final int MSG_CATEGORY_HARDWARE = 20;     // 硬件消息
    public static final int MSG_CATEGORY_FUNCTION = 50;     // 功能消息

    public static final int MSG_STATE_UNREAD = 0;        // 未读
    public static final int MSG_STATE_READ = 1;         // 已读

    /**
     * Type codes as sent in the server's type field: 0 and 1 each get their own category, 20 to 23
     * map to hardware, and the 5x codes fall to function.
     */
    public static final int MSG_TYPE_EMERGENCY_CALL = 0;    // 紧急呼救
    public static final int MSG_TYPE_SHORT_MESSAGE = 1;     // 短信

    public static final int MSG_TYPE_LOW_POWER = 20;    // 低电量提醒
    public static final int MSG_TYPE_SET_CHANGE = 21;   // 设备设置变更
    public static final int MSG_TYPE_FIRMWARE_UPDATE = 22;  // 固件升级提示
    public static final int MSG_TYPE_WATCH_TAKEOFF = 23;   // 设备脱手提示

    public static final int MSG_TYPE_STRANGE_CALL = 51;    // 陌生人来电
    public static final int MSG_TYPE_CALL = 52;            // 通话记录
    public static final int MSG_TYPE_TIMING_FENCE_ALERT = 53;       // 时间围栏提醒
    public static final int MSG_TYPE_FENCE_ALERT = 55;      // 电子围栏报警
    public static final int MSG_TYPE_CALL_RECORD_DURING_NO_DISTURB = 57;    // 免打扰时间内储存的最后一条通话记录内容


    /**
     * Pattern handed to DateTimeUtils.getDate in the JSON constructor; one static instance is
     * shared by all messages.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final long serialVersionUID = -4382637638013279952L;
    private String id;                  // 消息ID
    private String watchId;             // 手表ID
    private int type;                   // 消息类型
    private String title;               // 消息标题
    private String time;                // 消息接收时间
    private String data;                // 消息详细信息，json格式
    private MsgLocationInfo msgLocationInfo;        // 定位信息
    private ElectronicFenceInfo electronicFenceInfo;  // 电子围栏信息
    private int category;               // 消息分类
    private int state;                  // 消息读取状态，0:未读；1:已读

    public MsgInfo() {

    }

    /**
     * Strings and numbers are copied directly, while the location and fence objects are each
     * rebuilt as new objects through their copy constructors. A null source value skips the
     * setter, so the field stays null.
     */
    public MsgInfo(MsgInfo msgInfo) {
        setId(msgInfo.getId());
        setWatchId(msgInfo.getWatchId());
        setType(msgInfo.getType());
        setTitle(msgInfo.getTitle());
        setTime(msgInfo.getTime());
        setData(msgInfo.getData());
        if (msgInfo.getMsgLocationInfo() != null)
            setMsgLocationInfo(new MsgLocationInfo(msgInfo.getMsgLocationInfo()));
        if (msgInfo.getElectronicFenceInfo() != null)
            setElectronicFenceInfo(new ElectronicFenceInfo(msgInfo.getElectronicFenceInfo()));
        setState(msgInfo.getState());
        setCategory(msgInfo.getCategory());
    }

    /**
     * Reads the keys msgid, watchid, type, msg, time and data; the title comes from msg. A missing
     * type reads as 0 through getIntValue, which then categorises the message as SOS.
     */
    public MsgInfo(JSONObject jsonObject) {
        setId(jsonObject.getString("msgid"));
        setWatchId(jsonObject.getString("watchid"));
        int type = jsonObject.getIntValue("type");
        setType(type);
        setTitle(jsonObject.getString("msg"));
        String time = jsonObject.getString("time");
        setTime(DateTimeUtils.getDate(time, TIME_SDF));
        String data = jsonObject.getString("data");
        setData(data);
        // Every freshly parsed message starts unread regardless of the payload; only setState
        // changes it afterwards.
        setState(MSG_STATE_UNREAD);
        // The category is derived once here; a later setType does not update it.
        setCategory(getMsgCategory(type));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getWatchId() {
        return this.watchId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }

    public void setMsgLocationInfo(MsgLocationInfo msgLocationInfo) {
        this.msgLocationInfo = msgLocationInfo;
    }

    public MsgLocationInfo getMsgLocationInfo() {
        return this.msgLocationInfo;
    }

    public void setElectronicFenceInfo(ElectronicFenceInfo electronicFenceInfo) {
        this.electronicFenceInfo = electronicFenceInfo;
    }

    public ElectronicFenceInfo getElectronicFenceInfo() {
        return this.electronicFenceInfo;
    }

    /**
     * Starts from the function category and narrows it. Type 0 gives SOS (0), type 1 gives short
     * message (10), and types 20 to 23 give hardware (20). Any other value, e.g. 53 for a timing
     * fence alert or an unknown 99, stays at function (50). The method neither reads nor changes
     * the object's own fields.
     */
    public int getMsgCategory(int msgType) {
        int msgCategory = MSG_CATEGORY_FUNCTION;
        if (msgType == MSG_TYPE_EMERGENCY_CALL)
            msgCategory = MSG_CATEGORY_SOS;
        else if (msgType == MSG_TYPE_SHORT_MESSAGE)
            msgCategory = MSG_CATEGORY_SHORT_MESSAGE;
        else if (msgType == MSG_TYPE_LOW_POWER ||
                msgType == MSG_TYPE_SET_CHANGE ||
                msgType == MSG_TYPE_FIRMWARE_UPDATE ||
                msgType == MSG_TYPE_WATCH_TAKEOFF)
            msgCategory = MSG_CATEGORY_HARDWARE;
        return msgCategory;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

}
