/*
 * Bean that afinal maps to a table row recording a device whose binding failed; id is the key
 * column and mac and flag map to columns named after the fields, set and read through plain
 * accessors.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A device whose binding failed, one row of norvoro_bind_fail_record; flag is "main" or "sub".
 */
@Table(name = "norvoro_bind_fail_record")
public class BindFailRecordModel {
    @Id(column = "id")
    private int id;
    private String mac;
    /**
     * Only "main" and "sub" are described for flag, but nothing here checks it, so any string,
     * null included, is stored as given.
     */
    private String flag;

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
