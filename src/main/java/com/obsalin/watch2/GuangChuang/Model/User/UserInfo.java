/*
 * Carries the signed-in user's id, phone, nickname, head-image URL and login token. It can be
 * built empty, copied field by field from another instance, or read from a server JSONObject.
 */
package com.obsalin.watch2.GuangChuang.Model.User;

import com.alibaba.fastjson.JSONObject;

/**
 * The signed-in user as the server sends it under "userinfo".
 */
public class UserInfo {

    private String id;          // 用户ID
    private String phone;       // 手机号
    private String name;        // 昵称
    private String headImage;   // 头像URL
    private String token;       // 登录token

    public UserInfo() {
    }

    /**
     * Copies each value through the getters, so a later setter call on either object leaves the
     * other unchanged.
     */
    public UserInfo(UserInfo userInfo) {
        setId(userInfo.getId());
        setPhone(userInfo.getPhone());
        setName(userInfo.getName());
        setHeadImage(userInfo.getHeadImage());
        setToken(userInfo.getToken());
    }

    /**
     * Server keys differ from field names: "userid" fills id, "username" fills name and
     * "headimageurl" fills headImage. A missing key leaves its field null.
     */
    public UserInfo(JSONObject jsonObject) {
        setId(jsonObject.getString("userid"));
        setPhone(jsonObject.getString("phone"));
        setName(jsonObject.getString("username"));
        setHeadImage(jsonObject.getString("headimageurl"));
        setToken(jsonObject.getString("token"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
