package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A ring tone of a doorbell, one row of norvoro_doorbell_sound. Its id is the sound id the
 * doorbell gives, so the key is text.
 */
@Table(name = "norvoro_doorbell_sound")
public class DoorbellSoundModel {
    @Id(column = "id")
    private String id;
    private String mac;
    private String name;
    private boolean isSystem;
    private boolean isClicked;

    public DoorbellSoundModel() {
    }

    public DoorbellSoundModel(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        this.isSystem = system;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        this.isClicked = clicked;
    }
}
