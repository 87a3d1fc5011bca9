package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A label (room) that devices are grouped under, one row of norvoro_device_label. save_time is
 * the label's key towards its devices, label_order its place in the list and count the number
 * of devices under it.
 */
@Table(name = "norvoro_device_label")
public class DeviceLabelModel {
    @Id(column = "id")
    private int id;
    private String title;
    private String save_time;
    private int label_order;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }

    public int getLabel_order() {
        return label_order;
    }

    public void setLabel_order(int label_order) {
        this.label_order = label_order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
