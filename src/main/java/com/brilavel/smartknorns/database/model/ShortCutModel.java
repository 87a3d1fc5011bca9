/*
 * Persisted shortcut entry holding a shortcutType, an isOn state, a relatedid, an icon, an orderNo
 * and a title. It also holds the MAC and type of its plugin and the MAC, online state and title of
 * its device. All members are direct getters and setters, with the afinal id as the key.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_shortcut")
public class ShortCutModel {

    @Id(column = "id")
    private int id;
    //判断是父亲类型 pluginType
    private String shortcutType;
    /**
     * isOn is a String while isOnline is an int, so the two state fields are compared differently:
     * equals for isOn, numeric comparison for isOnline.
     */
    private String isOn;//是否打开
    private int relatedid;//对应relatedshortcuts type的序号
    /**
     * icon is an int here, while SceneDeviceModel and SceneRemoteControlModel keep icon as a
     * String.
     */
    private int icon;
    /**
     * orderNo is an int with no uniqueness rule here, so nothing stops two shortcuts from sharing
     * a position.
     */
    private int orderNo;
    private String title;

    /**
     * pluginMac, pluginType and deviceTitle default to "" but deviceMac defaults to null. A new
     * shortcut whose device was never set returns null from getDeviceMac() while the other three
     * return empty strings.
     */
    private String pluginMac = "";
    private String pluginType = "";
    private String deviceMac;
    private int isOnline;
    private String deviceTitle = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShortcutType() {
        return shortcutType;
    }

    public void setShortcutType(String shortcutType) {
        this.shortcutType = shortcutType;
    }

    public String getIsOn() {
        return isOn;
    }

    public void setIsOn(String isOn) {
        this.isOn = isOn;
    }

    public int getRelatedid() {
        return relatedid;
    }

    public void setRelatedid(int relatedid) {
        this.relatedid = relatedid;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPluginMac() {
        return pluginMac;
    }

    public void setPluginMac(String pluginMac) {
        this.pluginMac = pluginMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getPluginType() {
        return pluginType;
    }

    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }
}
