/*
 * Holds four device values as a plain Serializable bean: an int device type plus string product
 * id, connection server type and AP SSID. Each has a getter and setter with no checks, so unset
 * strings stay null and the type stays 0.
 */
package com.brilavel.smartknorns.activity.config.model;

import java.io.Serializable;

/**
 * The device values a config method needs to start.
 */
public class ConfigCoreParams implements Serializable {

    private int deviceType;
    private String productId;
    private String connServerType;
    private String apSSID;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getConnServerType() {
        return connServerType;
    }

    public void setConnServerType(String connServerType) {
        this.connServerType = connServerType;
    }

    public String getApSSID() {
        return apSSID;
    }

    public void setApSSID(String apSSID) {
        this.apSSID = apSSID;
    }
}
