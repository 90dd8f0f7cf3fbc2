/*
 * Models a chat group and its member list, built by copy or from a JSON object whose "members"
 * array is turned into GroupMemberInfo entries. The creator and watchId fields hold member ids,
 * and getCreatorName and getWatchName resolve them to display names by scanning the member list,
 * so they depend on that list having been set first. Type is a plain int expected to hold one of
 * the GROUP_TYPE_ constants.
 */
package com.obsalin.watch2.GuangChuang.Model.Chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupInfo implements Serializable {
    private static final long serialVersionUID = -6739913135644205294L;

    public static final String GROUP_ID_NEW_GROUP = "0";

    public static final int GROUP_TYPE_APP = 0;
    public static final int GROUP_TYPE_FRIEND = 1;
    public static final int GROUP_TYPE_FAMILY = -1;

    public static final SimpleDateFormat CREATE_TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private String id;
    private String name;
    private String creator;
    private int type;
    private String createTime;
    private String watchId;
    private List<GroupMemberInfo> groupMemberInfoList;

    public GroupInfo() {

    }

    /**
     * Field-by-field copy; the member list is passed by reference, so adding or removing members
     * through either object shows in both.
     */
    public GroupInfo(GroupInfo groupInfo) {
        this.setId(groupInfo.getId());
        this.setName(groupInfo.getName());
        this.setCreator(groupInfo.getCreator());
        this.setType(groupInfo.getType());
        this.setCreateTime(groupInfo.getCreateTime());
        this.setWatchId(groupInfo.getWatchId());
        this.setGroupMemberInfoList(groupInfo.getGroupMemberInfoList());
    }

    public GroupInfo(JSONObject jsonObject) {
        this.setId(jsonObject.getString("groupid"));
        this.setName(jsonObject.getString("groupname"));
        this.setCreator(jsonObject.getString("creator"));
        this.setType(jsonObject.getIntValue("type"));
        String createTime = jsonObject.getString("time");
        // Only the String that DateTimeUtils.getDate returns for the raw "time" value and
        // CREATE_TIME_SDF is kept.
        this.setCreateTime(DateTimeUtils.getDate(createTime, CREATE_TIME_SDF));
        this.setWatchId(jsonObject.getString("watchid"));

        // The list is created before the array is read, so a missing or empty "members" array
        // still leaves an empty, non-null list; an array of three objects yields three members in
        // array order.
        List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();
        JSONArray jsonArrayMembers = jsonObject.getJSONArray("members");
        if (jsonArrayMembers != null && !jsonArrayMembers.isEmpty()) {
            for (int i = 0; i < jsonArrayMembers.size(); i++) {
                JSONObject jsonObjectTmp = jsonArrayMembers.getJSONObject(i);
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo(jsonObjectTmp);
                groupMemberInfoList.add(groupMemberInfo);
            }
        }
        this.setGroupMemberInfoList(groupMemberInfoList);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return this.creator;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getWatchId() {
        return this.watchId;
    }

    public void setGroupMemberInfoList(List<GroupMemberInfo> groupMemberInfoList) {
        this.groupMemberInfoList = groupMemberInfoList;
    }

    public List<GroupMemberInfo> getGroupMemberInfoList() {
        return this.groupMemberInfoList;
    }

    /**
     * Linear scan for the first member whose id equals creator; returns that member's nickname, or
     * "" when no member matches.
     */
    public String getCreatorName() {
        String creatorName = "";
        for (GroupMemberInfo groupMemberInfo : this.groupMemberInfoList) {
            if (this.creator.equals(groupMemberInfo.getId())) {
                creatorName = groupMemberInfo.getNickName();
                break;
            }
        }
        return creatorName;
    }

    /**
     * Same scan for the watch's own member entry, but with a fallback: if no member has id
     * watchId, or the match has an empty or null nickname, the watch id itself is returned, so a
     * group with watchId "W1" and no such member shows "W1".
     */
    public String getWatchName() {
        String watchName = "";
        for (GroupMemberInfo groupMemberInfo : this.groupMemberInfoList) {
            if (groupMemberInfo.getId().equals(this.watchId)) {
                watchName = groupMemberInfo.getNickName();
                break;
            }
        }
        if (TextUtils.isEmpty(watchName)) {
            watchName = this.watchId;
        }
        return watchName;
    }
}
