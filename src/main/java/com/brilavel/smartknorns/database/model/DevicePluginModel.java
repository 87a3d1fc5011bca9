/*
 * Bean that afinal maps to a row linking one plug-in module to the device that carries it; mac
 * ties the row to the device and pluginName names the module, and nothing here makes mac unique,
 * so one device can hold several rows.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A plug-in module (e.g. ir_module, nl_module) fitted to a device, one row of
 * norvoro_device_plugin.
 */
@Table(name = "norvoro_device_plugin")
public class DevicePluginModel {
    @Id(column = "id")
    private int id;
    private String mac;
    private String pluginName;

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

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
