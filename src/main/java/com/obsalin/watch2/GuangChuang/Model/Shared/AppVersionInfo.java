/*
 * Holds one server app-version record of five fields. The JSONObject constructor fills it once,
 * and plain getters and setters expose the fields afterwards.
 */
package com.obsalin.watch2.GuangChuang.Model.Shared;

import com.alibaba.fastjson.JSONObject;

/**
 * The latest app version as the server sends it under "appinfo".
 */
public class AppVersionInfo {

    private String packageName;     // 包名
    private String versionName;     // 版本名
    private int versionCode;        // 版本号
    private String url;             // 安装包下载地址
    private String md5;             // 安装包MD5

    /**
     * Each field is read by its server key ("package", "version", "vercode", "url", "md5"). A
     * missing string key leaves its field null. fastjson's getIntValue gives 0 for a missing
     * "vercode". A null jsonObject throws NullPointerException.
     */
    public AppVersionInfo(JSONObject jsonObject) {
        setPackageName(jsonObject.getString("package"));
        setVersionName(jsonObject.getString("version"));
        setVersionCode(jsonObject.getIntValue("vercode"));
        setUrl(jsonObject.getString("url"));
        setMd5(jsonObject.getString("md5"));
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
