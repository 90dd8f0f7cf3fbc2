package com.obsalin.watch2.GuangChuang.Model.Map;

/**
 * One Wi-Fi network the phone sees, sent with a shared location; fastjson writes it as
 * {"mac","ssid","rssi"}.
 */
public class PhoneWifiInfo {

    private String mac;
    private String ssid;
    private int rssi;

    /**
     * There are no setters, so values are fixed at construction; fastjson reads them through the
     * getters.
     */
    public PhoneWifiInfo(String mac, String ssid, int rssi) {
        this.mac = mac;
        this.ssid = ssid;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }
}
