/*
 * Holds one request to bind to a watch, built either by copying another instance field by field or
 * from a fastjson object with lower-case keys such as requestid, watchid and bindstate. Before the
 * time string is stored, it is passed through DateTimeUtils.getDate with TIME_SDF. isUnreadRequest
 * combines the bind state with the signed-in user's phone to decide whether the request still
 * needs this user's attention.
 */
package com.obsalin.watch2.GuangChuang.Model.Msg;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BindRequestInfo implements Serializable {

    /**
     * Values for bindState; the JSON constructor stores bindstate as given, so other integers are
     * not rejected.
     */
    public static final int BIND_STATE_UNHANDLED = 0;    // 未处理
    public static final int BIND_STATE_PASSED = 1;       // 通过
    public static final int BIND_STATE_REFUSED = 2;      // 拒绝

    /**
     * Pattern handed to DateTimeUtils.getDate in the JSON constructor; one static instance is
     * shared by every object of this class.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Fixed serialization id; a stream written with a different id fails to deserialize into this
     * class.
     */
    private static final long serialVersionUID = -8345940755869924432L;
    private String id;                  // 申请绑定请求id
    private String watchId;
    private String watchName;
    private String time;                // 请求发生时间
    private String phone;               // 请求绑定手机号
    private String userName;            // 请求绑定人名字
    private int bindState;              // 绑定状态
    private String relation;            // 关系

    public BindRequestInfo() {

    }

    /**
     * Copies each of the eight fields through the setters; the strings end up shared between the
     * two objects, which is harmless because String is immutable.
     */
    public BindRequestInfo(BindRequestInfo bindRequestInfo) {
        setId(bindRequestInfo.getId());
        setWatchId(bindRequestInfo.getWatchId());
        setWatchName(bindRequestInfo.getWatchName());
        setTime(bindRequestInfo.getTime());
        setPhone(bindRequestInfo.getPhone());
        setUserName(bindRequestInfo.getUserName());
        setBindState(bindRequestInfo.getBindState());
        setRelation(bindRequestInfo.getRelation());
    }

    /**
     * fastjson's getString yields null for an absent key, while getIntValue yields 0, so a missing
     * bindstate reads as BIND_STATE_UNHANDLED.
     */
    public BindRequestInfo(JSONObject jsonObject) {
        setId(jsonObject.getString("requestid"));
        setWatchId(jsonObject.getString("watchid"));
        setWatchName(jsonObject.getString("watchname"));
        String time = jsonObject.getString("time");
        // What is stored is the result of DateTimeUtils.getDate with TIME_SDF, not the raw server
        // string.
        setTime(DateTimeUtils.getDate(time, TIME_SDF));
        setPhone(jsonObject.getString("phone"));
        setUserName(jsonObject.getString("username"));
        setBindState(jsonObject.getIntValue("bindstate"));
        setRelation(jsonObject.getString("relation"));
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

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    public String getWatchName() {
        return this.watchName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getBindState() {
        return this.bindState;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return this.relation;
    }

    /**
     * True only when the request is still unhandled and came from a phone other than the signed-in
     * user's, so the user's own pending request is not counted; e.g. state 0 with another phone
     * gives true, state 1 gives false whatever the phone. getPhone() must be non-null because
     * equals is called on it, and the user model must have a current user.
     */
    public boolean isUnreadRequest() {
        if (getBindState() == BIND_STATE_UNHANDLED &&
                !getPhone().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getPhone()))
            return true;
        else
            return false;
    }
}
