/*
 * Holds one group member's id, type, nickname, avatar URL and phone, built by copy or from a JSON
 * object; the only logic is in setPhone, which normalises the phone value on every construction
 * path.
 */
package com.obsalin.watch2.GuangChuang.Model.Chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {

    private static final long serialVersionUID = -2294017651808107867L;

    /**
     * Values expected in type; the JSON constructor reads "type" with getIntValue, which yields 0
     * when the key is absent.
     */
    public static final int GROUP_MEMBER_TYPE_APP = 0;
    public static final int GROUP_MEMBER_TYPE_WATCH = 1;

    private String id;
    private int type;
    private String nickName;
    private String headImageUrl;
    private String phone;

    public GroupMemberInfo() {

    }

    public GroupMemberInfo(GroupMemberInfo groupMemberInfo) {
        this.setId(groupMemberInfo.getId());
        this.setType(groupMemberInfo.getType());
        this.setNickName(groupMemberInfo.getNickName());
        this.setHeadImageUrl(groupMemberInfo.getHeadImageUrl());
        this.setPhone(groupMemberInfo.getPhone());
    }

    public GroupMemberInfo(JSONObject jsonObject) {
        this.setId(jsonObject.getString("memberid"));
        this.setType(jsonObject.getIntValue("type"));
        this.setNickName(jsonObject.getString("nickname"));
        this.setHeadImageUrl(jsonObject.getString("headimageurl"));
        this.setPhone(jsonObject.getString("phone"));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageUrl() {
        return this.headImageUrl;
    }

    /**
     * Null or empty input becomes ""; a value with at least two '|' characters keeps only the text
     * before the first '|', so "123|x|y" stores "123"; any other value, such as "123" or "1|2", is
     * stored unchanged.
     */
    public void setPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.matches("^.*[|].*[|].*$")) {
                String[] ss = TextUtils.split(phone, "[|]");
                // If the split gives fewer than three parts, this branch leaves the previous phone
                // value in place.
                if (ss.length >= 3) {
                    this.phone = ss[0];
                }
            }else {
                this.phone = phone;
            }
        }else {
            this.phone = "";
        }
    }

    public String getPhone() {
        return this.phone;
    }
}
