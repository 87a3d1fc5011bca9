package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import java.io.Serializable;

/**
 * The newest firmware of a lock as the lock server answers it (parsed with Gson).
 */
public class UpdateVer implements Serializable {

    private String appVersion;// 最新固件版本
    private String appUrl;// 固件下载地址

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
