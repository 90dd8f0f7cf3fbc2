/*
 * Serializable record of a watch Wi-Fi network's SSID, password and MAC address. It can be built
 * empty, copied from another instance, or read from a JSONObject with the keys "ssid", "pwd" and
 * "mac".
 */
package com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/*
 * 手表Wi-Fi信息
 */
public class WifiInfo implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3188764501948313725L;

	private String ssid; //名称
	private String pwd; //密码
	private String mac; //MAC地址

	public WifiInfo() {

	}

	public WifiInfo(WifiInfo wifiInfo) {
		setSsid(wifiInfo.getSsid());
		setPwd(wifiInfo.getPwd());
		setMac(wifiInfo.getMac());
	}

	public WifiInfo(JSONObject jsonObject) {
		setSsid(jsonObject.getString("ssid"));
		setPwd(jsonObject.getString("pwd"));
		setMac(jsonObject.getString("mac"));
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
