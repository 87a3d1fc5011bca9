/*
 * A plain holder for one scene row: private fields with plain getters and setters, and no checks
 * or derived values. The afinal @Table annotation maps it to its table, with id as the @Id key
 * column. Rules such as the meaning of status or the order of orderNo are kept by the code that
 * fills and reads these objects, not here.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A scene, one row of norvoro_scene. orderNo is its place in the list, status 5 marks a scene that
 * can not be run by hand, and shareSceneId is set on a scene taken from the scene square.
 */
@Table(name = "norvoro_scene")
public class SceneModel {
    @Id(column = "id")
    private int id;
    private String sceneName;
    private String userid;
    private String shareSceneId;
    private String canShare;
    private String linkType;
    private String linkContent;
    /**
     * sceneImage is an int here, unlike SceneImage.data, which holds picture text; nothing in this
     * class links the two.
     */
    private int sceneImage;
    /**
     * No setter renumbers other scenes, so keeping orderNo values distinct and in sequence falls
     * to callers.
     */
    private int orderNo;
    private int status;
    private int count;
    /**
     * addtime is a long, so it can hold a millisecond count; the unit is not fixed by this class.
     */
    private long addtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShareSceneId() {
        return shareSceneId;
    }

    public void setShareSceneId(String shareSceneId) {
        this.shareSceneId = shareSceneId;
    }

    public String getCanShare() {
        return canShare;
    }

    public void setCanShare(String canShare) {
        this.canShare = canShare;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public int getSceneImage() {
        return sceneImage;
    }

    public void setSceneImage(int sceneImage) {
        this.sceneImage = sceneImage;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
}
