/*
 * Bean that afinal maps to one learnt remote control: the device mac and port it was learnt on,
 * its names, code record, brand details and status, plus int fields for kind, picture, model and
 * learn state. Only port has a non-zero default; every other field starts as null or 0 until set.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A remote control learnt on a plug's IR (port 3031) or RF (port 3035) module, one row of
 * norvoro_remotecontrol. type picks the kind of remote, dname is its name on the device and
 * history its code record.
 */
@Table(name = "norvoro_remotecontrol")
public class RemoteControlModel {
    @Id(column = "id")
    private int id;
    private String mac;
    private String name;
    /**
     * The name held on the device, separate from name, so the two can differ and changing one
     * leaves the other as it was.
     */
    private String dname;
    private String history;
    private String brand;
    private String brandType;
    private String status;
    /**
     * Primitive int, so a remote whose kind was never set reads as type 0.
     */
    private int type;
    /**
     * Starts at 3031, the IR port in the class comment, so a new instance points at IR until
     * setPort(3035) selects RF.
     */
    private int port = 3031;
    private int photo;
    private int model;
    /**
     * Learn state held as an int rather than a boolean; it starts at 0 and any int is stored as
     * given.
     */
    private int isLearn;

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

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPhoto() {
        return photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getIsLearn() {
        return isLearn;
    }

    public void setIsLearn(int isLearn) {
        this.isLearn = isLearn;
    }
}
