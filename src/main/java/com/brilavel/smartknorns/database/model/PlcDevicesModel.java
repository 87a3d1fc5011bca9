/*
 * Bean that afinal maps to one device reached through a PLC gateway: mac names the gateway, and
 * deviceMac and deviceName the device behind it, so one gateway can own many rows.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A device behind a PLC gateway, one row of norvoro_plc_devices. mac is the gateway's mac.
 */
@Table(name = "norvoro_plc_devices")
public class PlcDevicesModel {
    @Id(column = "id")
    private int id;
    private String mac;
    /**
     * Separate from mac: swapping the two would file the device under the wrong gateway.
     */
    private String deviceMac;
    private String deviceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
