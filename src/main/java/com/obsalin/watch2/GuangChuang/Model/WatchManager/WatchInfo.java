/*
 * Models one watch as the app sees it: identity, admin and online flags, battery level, up to
 * three call numbers, the child's profile, the device model and the firmware. The copy and JSON
 * constructors first reset every field to the same defaults as the no-arg one (empty strings, 0,
 * Sex.Unknown), then fill fields through the setters, either from another WatchInfo or from a
 * fastjson JSONObject whose keys differ from the field names. The three phone fields travel as one
 * pipe-joined string: getWatchPhone builds it and setWatchPhone splits it back, which is how the
 * copy constructor transfers them.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchManager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Model.Shared.Sex;

import java.io.Serializable;

public class WatchInfo implements Serializable {
    /**
     * Fixed so that earlier serialized instances stay readable; changing it breaks their
     * deserialization.
     */
    private static final long serialVersionUID = 5838854131089088947L;

    private String id;                      // 手表ID
    private boolean isAdmin;                // 是否为管理员
    private String name;                    // 宝贝昵称（宝贝名称）
    /**
     * Boxed, so it can hold null when the JSON constructor finds no "electricity" key.
     */
    private Integer electricity;            // 手表电量
    private String headImageUrl;            // 宝贝头像
    private boolean isOnline;               // 是否在线
    private String watchPhoneNum;           // 手表主通话号码
    private String shortPhoneNum;           // 手表副通话号码
    private String secondPhoneNum;          // 手表第三通话号码
    private Sex sex;                        // 宝贝性别
    /**
     * Boxed like electricity; the JSON constructor stores null here when "time" is absent.
     */
    private Long time;                      // 手表最近联网时间
    private String height;                  // 身高
    private String weight;                  // 体重
    private String relation;                // 关系
    private String birth;                   // 宝贝出生日期
    private String productType;             // 手表型号
    private String firmwareVersion;         // 固件版本

    /**
     * Wire values of the "isadmin" flag; the JSON constructor treats any value other than
     * NOT_ADMIN as admin, so 2 also counts.
     */
    public final static int NOT_ADMIN = 0;
    public final static int IS_ADMIN = 1;

    /**
     * Starts every field at a non-null default, so the getters return "" or 0 rather than null
     * until a setter stores null.
     */
    public WatchInfo() {
        this.id = "";
        this.isAdmin = false;
        this.name = "";
        this.electricity = 0;
        this.headImageUrl = "";
        this.isOnline = false;
        this.watchPhoneNum = "";
        this.shortPhoneNum = "";
        this.secondPhoneNum = "";
        this.sex = Sex.Unknown;
        this.time = (long) 0;
        this.height = "";
        this.weight = "";
        this.relation = "";
        this.birth = "";
        this.productType = "";
        this.firmwareVersion = "";
    }

    /**
     * Resets defaults first, because setWatchPhone writes only the fields that its input yields.
     */
    public WatchInfo(WatchInfo watch) {
        this.id = "";
        this.isAdmin = false;
        this.name = "";
        this.electricity = 0;
        this.headImageUrl = "";
        this.isOnline = false;
        this.watchPhoneNum = "";
        this.shortPhoneNum = "";
        this.secondPhoneNum = "";
        this.sex = Sex.Unknown;
        this.time = (long) 0;
        this.height = "";
        this.weight = "";
        this.relation = "";
        this.birth = "";
        this.productType = "";
        this.firmwareVersion = "";

        setId(watch.getId());
        setIsAdmin(watch.isAdmin());
        setName(watch.getName());
        setElectricity(watch.getElectricity());
        setHeadImageUrl(watch.getHeadImageUrl());
        setIsOnline(watch.isOnline());
        // Round-trips the three numbers through the joined form, e.g. "138", "66" and "" become
        // "138|66|" and split back to the same three values.
        setWatchPhone(watch.getWatchPhone());
        setSex(watch.getSex());
        setTime(watch.getTime());
        setHeight(watch.getHeight());
        setWeight(watch.getWeight());
        setRelation(watch.getRelation());
        setBirth(watch.getBirth());
        setProductType(watch.getProductType());
        setFirmwareVersion(watch.getFirmwareVersion());
    }

    public WatchInfo(JSONObject watch) {
        this.id = "";
        this.isAdmin = false;
        this.name = "";
        this.electricity = 0;
        this.headImageUrl = "";
        this.isOnline = false;
        this.watchPhoneNum = "";
        this.shortPhoneNum = "";
        this.secondPhoneNum = "";
        this.sex = Sex.Unknown;
        this.time = (long) 0;
        this.height = "";
        this.weight = "";
        this.relation = "";
        this.birth = "";
        this.productType = "";
        this.firmwareVersion = "";
        // A null object leaves the defaults in place instead of failing on the first read.
        if (watch == null) {
            return;
        }

        setId(watch.getString("watchid"));
        // getIntValue returns 0 for a missing key, so a missing "isadmin", "isonline" or "sex"
        // reads as not admin, offline and Unknown respectively.
        setIsAdmin(watch.getIntValue("isadmin") != NOT_ADMIN);
        setName(watch.getString("watchname"));
        // Unlike getIntValue, getInteger returns null for a missing key, which replaces the
        // default 0.
        setElectricity(watch.getInteger("electricity"));
        setHeadImageUrl(watch.getString("headimageurl"));
        setIsOnline(watch.getIntValue("isonline") != 0);
        // Expects one number or a "main|short|second" string, parsed by setWatchPhone.
        setWatchPhone(watch.getString("watchphone"));
        // Maps 1 to Man and 2 to Woman; any other value, e.g. 3, becomes Unknown.
        int sex = watch.getIntValue("sex");
        if (sex == 1) {
            setSex(Sex.Man);
        } else if (sex == 2) {
            setSex(Sex.Woman);
        } else {
            setSex(Sex.Unknown);
        }
        // getLong also gives null for a missing key, which replaces the default 0.
        setTime(watch.getLong("time"));
        setHeight(watch.getString("height"));
        setWeight(watch.getString("weight"));
        setRelation(watch.getString("relation"));
        setBirth(watch.getString("birth"));
        // These keys, "product_type" and "fwversion", differ in style from the others.
        setProductType(watch.getString("product_type"));
        setFirmwareVersion(watch.getString("fwversion"));
    }


    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getElectricity() {
        return this.electricity;
    }

    public void setElectricity(Integer electricity) {
        this.electricity = electricity;
    }

    public String getHeadImageUrl() {
        return this.headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getWatchPhoneNum() {
        return this.watchPhoneNum;
    }

    public void setWatchPhoneNum(String watchPhoneNum) {
        this.watchPhoneNum = watchPhoneNum;
    }

    public String getShortPhoneNum() {
        return this.shortPhoneNum;
    }

    public void setShortPhoneNum(String shortPhoneNum) {
        this.shortPhoneNum = shortPhoneNum;
    }

    public String getSecondPhoneNum() {
        return this.secondPhoneNum;
    }

    public void setSecondPhoneNum(String secondPhoneNum) {
        this.secondPhoneNum = secondPhoneNum;
    }

    public Sex getSex() {
        return this.sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getHeight() {
        return this.height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return this.weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRelation() {
        return this.relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getBirth() {
        return this.birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * Always has exactly two '|' separators, e.g. "138||" when only the main number is set, so
     * setWatchPhone on this output takes the split branch.
     */
    public String getWatchPhone() {
        String watchPhone = getWatchPhoneNum() + "|" + getShortPhoneNum() + "|" + getSecondPhoneNum();
        return watchPhone;
    }

    /**
     * Only the split branch writes all three numbers; a single number or empty input changes
     * watchPhoneNum alone and leaves the short and second numbers as they were.
     */
    public void setWatchPhone(String watchPhone) {
        if (!TextUtils.isEmpty(watchPhone)) {
            // Requires at least two '|' characters; "138|66" has only one and is stored whole as
            // the main number.
            if (watchPhone.matches("^.*[|].*[|].*$")) {
                // The separator is a regular expression whose brackets make '|' literal; extra
                // parts are dropped, so "1|2|3|4" keeps "1", "2" and "3".
                String[] phones = TextUtils.split(watchPhone, "[|]");
                if (phones.length >= 3) {
                    setWatchPhoneNum(phones[0]);
                    setShortPhoneNum(phones[1]);
                    setSecondPhoneNum(phones[2]);
                }
            } else {
                setWatchPhoneNum(watchPhone);
            }
        } else {
            // Null or empty input clears only the main number, to "".
            setWatchPhoneNum("");
        }
    }

    public String getProductType() {
        return this.productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
