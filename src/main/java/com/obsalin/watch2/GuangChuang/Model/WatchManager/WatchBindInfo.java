/*
 * Holds one contact bound to a watch (an id, a type of CONTACT_TYPE_APP or CONTACT_TYPE_WATCH, a
 * phone, a name, an avatar URL and a relation) and moves it between fastjson JSONObject input,
 * Java serialization and Android Parcels. The copy, JSON and parcel paths all route values through
 * the setters, so setPhone's trimming of pipe-joined numbers applies whichever of them builds the
 * object. Parcel transport works only while writeToParcel and readFromParcel handle the six fields
 * in the same order.
 */
package com.obsalin.watch2.GuangChuang.Model.WatchManager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class WatchBindInfo implements Serializable, Parcelable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those stored
     * forms unreadable.
     */
    private static final long serialVersionUID = -8236758152877051089L;

    public static final int CONTACT_TYPE_APP = 0;       // 联系人为手机APP
    public static final int CONTACT_TYPE_WATCH = 1;     // 联系人为手表

    private String id;                                  // 联系人ID
    private int type;                                   // 联系人类型 0:APP 1:Watch
    private String phone;                               // 联系人电话号码
    private String name;                                // 联系人名称
    private String headImageUrl;                        // 手表头像
    private String relation;                            // 与监护人的关系


    public WatchBindInfo() {
    }

    /**
     * Copies through the setters, so setPhone runs again on the source's stored phone; a stored
     * value keeps its form, except that a null phone left by the no-arg constructor becomes "".
     */
    public WatchBindInfo(WatchBindInfo subWatch) {
        setId(subWatch.getId());
        setType(subWatch.getType());
        setPhone(subWatch.getPhone());
        setName(subWatch.getName());
        setHeadImageUrl(subWatch.getHeadImageUrl());
        setRelation(subWatch.getRelation());
    }

    /**
     * Reads lowercase keys such as "headimageurl"; a missing "type" reads as 0 through
     * getIntValue, i.e. CONTACT_TYPE_APP, while missing string keys give null.
     */
    public WatchBindInfo(JSONObject object) {
        setId(object.getString("id"));
        setType(object.getIntValue("type"));
        setPhone(object.getString("phone"));
        setName(object.getString("name"));
        setHeadImageUrl(object.getString("headimageurl"));
        setRelation(object.getString("relation"));
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Keeps only the first number when given a pipe-joined list, e.g. "13800000000|123|456" stores
     * "13800000000"; a value with fewer than two pipes, such as "123|456", is stored whole.
     */
    public void setPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Requires at least two '|' characters anywhere in the string.
            if (phone.matches("^.*[|].*[|].*$")) {
                // The separator is a regular expression, so the brackets make '|' literal instead
                // of alternation.
                String[] phones = TextUtils.split(phone, "[|]");
                if (phones.length >= 3) {
                    this.phone = phones[0];
                }
            } else {
                this.phone = phone;
            }
        } else {
            // Null and empty input both store "", so the phone is never null once this setter has
            // run.
            this.phone = "";
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageUrl() {
        return this.headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getRelation() {
        return this.relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly, since a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeString(this.headImageUrl);
        dest.writeString(this.relation);
    }

    /**
     * Runs setPhone on the parceled value, so the phone comes back as "" when null was written.
     */
    public void readFromParcel(Parcel in) {
        setId(in.readString());
        setType(in.readInt());
        setPhone(in.readString());
        setName(in.readString());
        setHeadImageUrl(in.readString());
        setRelation(in.readString());
    }

    /**
     * Builds an empty instance and fills it with readFromParcel, keeping the field order in one
     * place.
     */
    public static final Creator<WatchBindInfo> CREATOR = new Creator<WatchBindInfo>() {
        @Override
        public WatchBindInfo createFromParcel(Parcel source) {
            WatchBindInfo subWatch = new WatchBindInfo();
            subWatch.readFromParcel(source);
            return subWatch;
        }

        @Override
        public WatchBindInfo[] newArray(int size) {
            return new WatchBindInfo[size];
        }
    };
}
