/*
 * Bean that afinal maps to a named preset position of a camera, tied to it by mac; point holds the
 * preset's number and name the label given to it.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A named preset point of a camera, one row of norvoro_kcamera_preset_point.
 */
@Table(name = "norvoro_kcamera_preset_point")
public class KcameraPresetPointModel {
    @Id(column = "id")
    private int id;
    private String mac;
    private String name;
    /**
     * Primitive int, so an unset point reads as 0 rather than null.
     */
    private int point;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
