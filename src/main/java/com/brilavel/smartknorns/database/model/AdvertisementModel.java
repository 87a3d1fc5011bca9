/*
 * Holds one row of the norvoro_advertisement table: image URLs, click URLs, an icon label, and
 * start and stop times for ads, icons and red-point markers on the device, scene and shop screens.
 * Every field is a String, and each getter and setter just reads or writes its field with no
 * parsing, trimming or null checks, so a time arrives here in whatever text form it was given. The
 * afinal annotations map the class and its key field to the table. Nothing here ties one window's
 * start and stop times together or checks their order.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The afinal ORM uses this name as the table for every AdvertisementModel it saves or reads.
 */
@Table(name = "norvoro_advertisement")
public class AdvertisementModel {
    /**
     * The key column is named id but is filled from deviceadimageurl, so rows are told apart by
     * the device-page ad image URL; two records with the same URL share one key.
     */
    @Id(column = "id")
    private String deviceadimageurl; // 设备界面广告图片
    private String deviceadstarttime; // 设备界面广告开始时间
    private String deviceadstoptime;// 设备界面广告结束时间
    private String deviceadclickurl;// 设备界面广告点击url
    private String sceneimageurl;// 情景界面广告图片
    private String sceneimagestarttime;// 情景界面广告 开始时间
    private String sceneimagestoptime;// 情景界面广告 结束时间
    private String sceneclickurl;// 情景界面广告点击url
    /**
     * The recommendation window has only start and stop times; unlike the ad entries above, it
     * keeps no image or click URL of its own.
     */
    private String scenetuijianstarttime;// 情景推荐界面 开始时间
    private String scenetuijianstopttime;// 情景推荐界面 结束时间
    /**
     * The red-point entries for the scene and shop screens likewise carry only a start and stop
     * time, with no URL or label.
     */
    private String sceneredpointstarttime;// 情景界面 红点  开始时间
    private String sceneredpointstoptime;// 情景界面 红点  结束时间
    private String shopredpointstarttime;// 商城界面 红点  开始时间
    private String shopredpointstoptime;// 商城界面 红点  结束时间
    /**
     * These five fields describe the device-screen icon: its label, image, click target and the
     * start and stop times around it, the same shape as the ad entries plus a name.
     */
    private String deviceiconname;// 设备界面图标文字
    private String deviceiconimageurl;// 设备界面图标图片
    private String deviceiconclickurl;// 设备界面点击url
    private String deviceiconstarttime;// 设备界面 开始时间
    private String deviceiconstoptime;// 设备界面 结束时间

    /**
     * Accessors are not in field order, but each pair touches only the field spelled the same way;
     * for example, setScenetuijianstopttime writes scenetuijianstopttime.
     */
    public String getScenetuijianstarttime() {
        return scenetuijianstarttime;
    }

    public void setScenetuijianstarttime(String scenetuijianstarttime) {
        this.scenetuijianstarttime = scenetuijianstarttime;
    }

    public String getScenetuijianstopttime() {
        return scenetuijianstopttime;
    }

    public void setScenetuijianstopttime(String scenetuijianstopttime) {
        this.scenetuijianstopttime = scenetuijianstopttime;
    }

    public String getDeviceadclickurl() {
        return deviceadclickurl;
    }

    public void setDeviceadclickurl(String deviceadclickurl) {
        this.deviceadclickurl = deviceadclickurl;
    }

    public String getDeviceadimageurl() {
        return deviceadimageurl;
    }

    public void setDeviceadimageurl(String deviceadimageurl) {
        this.deviceadimageurl = deviceadimageurl;
    }

    public String getDeviceadstarttime() {
        return deviceadstarttime;
    }

    public void setDeviceadstarttime(String deviceadstarttime) {
        this.deviceadstarttime = deviceadstarttime;
    }

    public String getDeviceadstoptime() {
        return deviceadstoptime;
    }

    public void setDeviceadstoptime(String deviceadstoptime) {
        this.deviceadstoptime = deviceadstoptime;
    }

    public String getSceneclickurl() {
        return sceneclickurl;
    }

    public void setSceneclickurl(String sceneclickurl) {
        this.sceneclickurl = sceneclickurl;
    }

    public String getSceneimagestarttime() {
        return sceneimagestarttime;
    }

    public void setSceneimagestarttime(String sceneimagestarttime) {
        this.sceneimagestarttime = sceneimagestarttime;
    }

    public String getSceneimagestoptime() {
        return sceneimagestoptime;
    }

    public void setSceneimagestoptime(String sceneimagestoptime) {
        this.sceneimagestoptime = sceneimagestoptime;
    }

    public String getSceneimageurl() {
        return sceneimageurl;
    }

    public void setSceneimageurl(String sceneimageurl) {
        this.sceneimageurl = sceneimageurl;
    }

    public String getSceneredpointstarttime() {
        return sceneredpointstarttime;
    }

    public void setSceneredpointstarttime(String sceneredpointstarttime) {
        this.sceneredpointstarttime = sceneredpointstarttime;
    }

    public String getShopredpointstarttime() {
        return shopredpointstarttime;
    }

    public void setShopredpointstarttime(String shopredpointstarttime) {
        this.shopredpointstarttime = shopredpointstarttime;
    }

    public String getShopredpointstoptime() {
        return shopredpointstoptime;
    }

    public void setShopredpointstoptime(String shopredpointstoptime) {
        this.shopredpointstoptime = shopredpointstoptime;
    }

    public String getSceneredpointstoptime() {
        return sceneredpointstoptime;
    }

    public void setSceneredpointstoptime(String sceneredpointstoptime) {
        this.sceneredpointstoptime = sceneredpointstoptime;
    }

    public String getDeviceiconimageurl() {
        return deviceiconimageurl;
    }

    public void setDeviceiconimageurl(String deviceiconimageurl) {
        this.deviceiconimageurl = deviceiconimageurl;
    }

    public String getDeviceiconclickurl() {
        return deviceiconclickurl;
    }

    public void setDeviceiconclickurl(String deviceiconclickurl) {
        this.deviceiconclickurl = deviceiconclickurl;
    }

    public String getDeviceiconstarttime() {
        return deviceiconstarttime;
    }

    public void setDeviceiconstarttime(String deviceiconstarttime) {
        this.deviceiconstarttime = deviceiconstarttime;
    }

    public String getDeviceiconstoptime() {
        return deviceiconstoptime;
    }

    public void setDeviceiconstoptime(String deviceiconstoptime) {
        this.deviceiconstoptime = deviceiconstoptime;
    }

    public String getDeviceiconname() {
        return deviceiconname;
    }

    public void setDeviceiconname(String deviceiconname) {
        this.deviceiconname = deviceiconname;
    }
}
