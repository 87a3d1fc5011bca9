package com.brilavel.smartknorns.activity.config.model;

/**
 * 本地保存的一个Wi-Fi: 名称, 密码, 保存时间
 */
public class WiFiInfo {

    private String ssid;
    private String key;
    private long time;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
