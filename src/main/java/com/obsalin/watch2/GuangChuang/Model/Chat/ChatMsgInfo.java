/*
 * Holds one chat message as a serializable value object. It can be filled field by field through
 * setters, copied from another message, or parsed from a JSON object with lowercase keys such as
 * "groupid", "msgid" and "sender". The JSON path also derives two values the payload does not
 * carry directly: the read state, found by comparing the sender id with the current user's id from
 * AppManager, and an empty local file path. Type and state are plain ints meant to hold the
 * MSG_TYPE_ and MSG_STATE_ constants, though the setters accept any value.
 */
package com.obsalin.watch2.GuangChuang.Model.Chat;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatMsgInfo implements Serializable {
    private static final long serialVersionUID = -5986312621031661559L;

    public static final int MSG_STATE_UNREAD = 0;
    public static final int MSG_STATE_READ = 1;

    public static final int MSG_TYPE_AUDIO = 1;
    public static final int MSG_TYPE_TEXT = 2;
    public static final int MSG_TYPE_PICTURE = 3;
    public static final int MSG_TYPE_VIDEO = 4;

    /**
     * Shared pattern handed to DateTimeUtils.getDate for the message time; EEEE adds the weekday
     * name, so its text follows the default locale captured when the class is loaded.
     */
    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("EEEE yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private String groupId;
    private String msgId;
    private String senderName;
    private String senderId;
    private String senderHeadImageUrl;
    private int type;
    private String content;
    private String time;
    private int duration;
    private int state;

    /**
     * Local path of the message's media file; the JSON constructor sets it to "" rather than null,
     * and only the setter or the copy constructor gives it another value.
     */
    private String filePath;

    public ChatMsgInfo() {

    }

    /**
     * Copies every field, including the two the JSON path never fills from the payload; all of
     * them are Strings or ints, so the copy shares no mutable state with the source.
     */
    public ChatMsgInfo(ChatMsgInfo chatMsgInfo) {
        this.setGroupId(chatMsgInfo.getGroupId());
        this.setMsgId(chatMsgInfo.getMsgId());
        this.setSenderName(chatMsgInfo.getSenderName());
        this.setSenderId(chatMsgInfo.getSenderId());
        this.setSenderHeadImageUrl(chatMsgInfo.senderHeadImageUrl);
        this.setType(chatMsgInfo.getType());
        this.setContent(chatMsgInfo.getContent());
        this.setTime(chatMsgInfo.getTime());
        this.setDuration(chatMsgInfo.getDuration());
        this.setState(chatMsgInfo.getState());
        this.setFilePath(chatMsgInfo.filePath);
    }

    public ChatMsgInfo(JSONObject jsonObject) {
        this.setGroupId(jsonObject.getString("groupid"));
        this.setMsgId(jsonObject.getString("msgid"));
        this.setSenderName(jsonObject.getString("sender"));
        String senderId = jsonObject.getString("senderid");
        this.setSenderId(senderId);
        this.setSenderHeadImageUrl(jsonObject.getString("senderheadimageurl"));
        this.setType(jsonObject.getIntValue("type"));
        this.setContent(jsonObject.getString("content"));
        String time = jsonObject.getString("time");
        // The raw time string is not stored; the time field keeps the String that
        // DateTimeUtils.getDate returns for it with TIME_SDF.
        this.setTime(DateTimeUtils.getDate(time, TIME_SDF));
        this.setDuration(jsonObject.getIntValue("duration"));
        // A message whose senderid equals the logged-in user's id is the user's own and starts as
        // read; any other sender, including an id that differs only in letter case, starts unread.
        if (senderId.equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
            this.setState(MSG_STATE_READ);
        }else {
            this.setState(MSG_STATE_UNREAD);
        }
        this.setFilePath("");
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public void setSenderHeadImageUrl(String senderHeadImageUrl) {
        this.senderHeadImageUrl = senderHeadImageUrl;
    }

    public String getSenderHeadImageUrl() {
        return this.senderHeadImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }
}
