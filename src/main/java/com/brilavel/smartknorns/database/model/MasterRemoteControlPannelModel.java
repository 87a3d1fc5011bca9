package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A button placed on a universal remote control's panel, one row of
 * norvoro_masterremotecontrolpannel. cpid is the remote control it belongs to, x and y its place
 * on the panel.
 */
@Table(name = "norvoro_masterremotecontrolpannel")
public class MasterRemoteControlPannelModel {
    @Id(column = "id")
    private int id;
    private int cpid;
    private int icon;
    private int x;
    private int y;
    private String tag;
    private String title;
    private boolean isAuto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCpid() {
        return cpid;
    }

    public void setCpid(int cpid) {
        this.cpid = cpid;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean auto) {
        this.isAuto = auto;
    }
}
