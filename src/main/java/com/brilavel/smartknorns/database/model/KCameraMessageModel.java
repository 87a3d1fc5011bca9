package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A camera alarm message already seen, kept by its picture address; one row of
 * norvoro_kcamera_message.
 */
@Table(name = "norvoro_kcamera_message")
public class KCameraMessageModel {
    @Id(column = "id")
    private int id;
    private String picurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
