/*
 * Persisted row, mapped by afinal's @Table, that stores a device_order, a shortcut_version and a
 * label_saveTime string for a label_mac. Each value is set and read through a plain getter and
 * setter.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_label_device_order")
public class LabelDeviceOrderModel {

    @Id(column = "id")
    private int id;
    /**
     * The underscored field names become the column names under afinal's default mapping, so
     * renaming one changes the column it is stored in.
     */
    private String label_mac;
    private int shortcut_version;
    /**
     * device_order and shortcut_version are ints and read as 0 until set, so an unset value cannot
     * be told apart from a real 0.
     */
    private int device_order;
    private  String label_saveTime;

    public String getLabel_mac() {
        return label_mac;
    }

    public void setLabel_mac(String label_mac) {
        this.label_mac = label_mac;
    }

    public int getShortcut_version() {
        return shortcut_version;
    }

    public void setShortcut_version(int shortcut_version) {
        this.shortcut_version = shortcut_version;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel_saveTime() {
        return label_saveTime;
    }

    public void setLabel_saveTime(String label_saveTime) {
        this.label_saveTime = label_saveTime;
    }

    public int getDevice_order() {
        return device_order;
    }

    public void setDevice_order(int device_order) {
        this.device_order = device_order;
    }
}
