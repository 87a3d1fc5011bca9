/*
 * Stores one device as a row of the norvoro_device table, with network, status, naming, sharing
 * and USB-port details as fields. Most accessors read or write a field directly; getIp and
 * setDefaultName are the two with logic. setDefaultName derives a localized display name from
 * version using string resources, so it needs an Android Context and gives the right name only
 * after version has been set.
 */
package com.brilavel.smartknorns.database.model;

import android.content.Context;

import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Row class for norvoro_device. String fields start as "" rather than null so reads give empty
 * text. A setter can still store null, though, and only getIp() turns that back into "".
 */
@Table(name = "norvoro_device")
public class DeviceModel {
    /**
     * The int key is 0 until setId assigns one.
     */
    @Id(column = "id")
    private int id = 0;
    @Transient
    private static final long serialVersionUID = 1L;
    private String mac = "";
    private String ip = "";
    private String status = "";
    /**
     * flag starts as "old" rather than empty; only it, isAuth and shareFlag among the String
     * fields have a non-empty default.
     */
    private String flag = "old";
    private String name = "";//name是从小微获得设备类型，用户也可以修改
    private String shortCutExists = "";
    private String password = "";
    private long time = 0;
    /**
     * version drives setDefaultName below, which picks the resource string for the default name
     * from it.
     */
    private int version = 0;//version是版本号，用于区分设备类型

    private String port = "";
    private int isOnline = 0; //默认是0 离线，1是在线，2是注册中
    /**
     * isDirect and isFriend are ints starting at 0; this class fixes no other values for them.
     */
    private int isDirect = 0;
    private int isFriend = 0;//是否是好友设备
    private String lightStatus = "";//灯的状态 是从设备获得，为了从getdevicelist获得灯的状态，存入数据库
    /**
     * isAuth and shareFlag follow a y/n text convention, defaulting to "y" and "n" respectively.
     */
    private String isAuth = "y"; // 和设备是否在一个局域网
    private String configWiFiBssid = ""; //配置网络的WiFi
    private String mulIndex = ""; // 多路索引
    private String shareFlag = "n";

    //两个USB口的名字
    private String usbName1 = "";
    private String usbName2 = "";
    private String usbState = "";

    private String doorType = "";

    public String getDoorType() {
        return doorType;
    }

    public void setDoorType(String doorType) {
        this.doorType = doorType;
    }

    public String getUsbState() {
        return usbState;
    }

    public void setUsbState(String usbState) {
        this.usbState = usbState;
    }

    public String getUsbName1() {
        return usbName1;
    }

    public void setUsbName1(String usbName1) {
        this.usbName1 = usbName1;
    }

    public String getUsbName2() {
        return usbName2;
    }

    public void setUsbName2(String usbName2) {
        this.usbName2 = usbName2;
    }

    public String getMulIndex() {
        return mulIndex;
    }

    public void setMulIndex(String mulIndex) {
        this.mulIndex = mulIndex;
    }

    public String getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(String lightStatus) {
        this.lightStatus = lightStatus;
    }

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

    /**
     * Example: after setIp(null) the field holds null, yet getIp() returns "", so string calls on
     * the result do not throw.
     */
    public String getIp() {
        if (ip == null) {
            return "";
        }

        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortCutExists() {
        return shortCutExists;
    }

    public void setShortCutExists(String shortCutExists) {
        this.shortCutExists = shortCutExists;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsDirect() {
        return isDirect;
    }

    public void setIsDirect(int isDirect) {
        this.isDirect = isDirect;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    /**
     * Overwrites name with a localized default chosen by version, replacing any name the user set;
     * a null Context returns early and leaves all fields as they were. Example: with version 7 the
     * name comes from smart_extension_socket_181 and usbName1/usbName2 become "USB1"/"USB2"; with
     * version 8 only the name changes; a version not listed, such as 0, gets update_title_smart.
     */
    public void setDefaultName(Context context) {
        if (context == null) {
            return;
        }

        // Versions 50 and 51 share one name, as do 61 and 62; context.getString and
        // getResources().getString return the same string, so mixing the two calls does not change
        // the result.
        switch (this.version) {
            case 60:
                this.setName(context.getResources().getString(R.string.light_187));
                break;
            case 6:
                this.setName(context.getResources().getString(R.string.homeplug_1334));
                break;
            case 7:
                this.setName(context.getResources().getString(R.string.smart_extension_socket_181));
                // Only this branch writes the USB names, so other versions keep whatever usbName1
                // and usbName2 held, "" by default.
                this.setUsbName1("USB1");
                this.setUsbName2("USB2");
                break;
            case 9:
                this.setName(context.getString(R.string.kit_name_def));
                break;
            case 8:
                this.setName(context.getResources().getString(R.string.smart_micro_extension_socket_183));
                break;
            case 50:
            case 51:
                this.setName(context.getResources().getString(R.string.humidifier_186));
                break;
            case 65:
                this.setName(context.getString(R.string.k2_light));
                break;
            case 61:
            case 62:
                this.setName(context.getResources().getString(R.string.doorbell_name));
                break;
            case 70:
                this.setName(context.getResources().getString(R.string.snj_configuration_name));
                break;
            case 71:
                this.setName(context.getResources().getString(R.string.healthpot_configuration_name));
                break;
            case 72:
                this.setName(context.getString(R.string.doorlock_name));
                break;
            default:
                this.setName(context.getResources().getString(R.string.update_title_smart));
                break;
        }
    }

    public String getConfigWiFiBssid() {
        return configWiFiBssid;
    }

    public void setConfigWiFiBssid(String configWiFiBssid) {
        this.configWiFiBssid = configWiFiBssid;
    }
}
