/*
 * Bean that afinal maps to a group of lights switched together: a title, the member lights' macs
 * packed into one string, a password, the shared on/off state and a version number. Nothing here
 * splits lightmacs or checks status; callers read and write them as whole strings.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A group of K lights switched together, one row of norvoro_klightgroup_model. lightmacs holds
 * the group's light macs, status its on/off state.
 */
@Table(name = "norvoro_klightgroup_model")
public class KLightGroupModel {
    @Id(column = "id")
    private int id;
    private String groupTitle;
    /**
     * One text column for every light in the group, so adding or removing a light means rewriting
     * the whole string.
     */
    private String lightmacs;
    private String pwd;
    private String status;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getLightmacs() {
        return lightmacs;
    }

    public void setLightmacs(String lightmacs) {
        this.lightmacs = lightmacs;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
