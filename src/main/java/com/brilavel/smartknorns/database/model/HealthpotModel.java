/*
 * Persisted record of one device's saved settings, keyed by devMac and model, stored through
 * afinal's SQLite mapping. @Table names the table and @Id marks id as its key column. The other
 * fields carry no column annotations, so the table takes their column names from the field names,
 * and renaming a field changes its stored column. Every value besides id is a String with no
 * parsing or range checks.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_healthpot_model")
public class HealthpotModel {

    /**
     * id is an int, so an instance that has not been saved or loaded reports 0.
     */
    @Id(column = "id")
    private int id;
    private String devMac;
    private String model;

    private String saveRemoval;

    private String saveOrder;
    private String saveGl;
    private String saveBlTimer;
    private String saveTime;
    private String saveTemp;
    /**
     * The hour and minute are kept as separate strings next to saveTime. Nothing here keeps the
     * three consistent, so a caller that updates one must update the others.
     */
    private String saveTimeHour;
    private String saveTimeMinute;

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSaveRemoval() {
        return saveRemoval;
    }

    public void setSaveRemoval(String saveRemoval) {
        this.saveRemoval = saveRemoval;
    }

    public String getSaveOrder() {
        return saveOrder;
    }

    public void setSaveOrder(String saveOrder) {
        this.saveOrder = saveOrder;
    }

    public String getSaveGl() {
        return saveGl;
    }

    public void setSaveGl(String saveGl) {
        this.saveGl = saveGl;
    }

    public String getSaveBlTimer() {
        return saveBlTimer;
    }

    public void setSaveBlTimer(String saveBlTimer) {
        this.saveBlTimer = saveBlTimer;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getSaveTemp() {
        return saveTemp;
    }

    public void setSaveTemp(String saveTemp) {
        this.saveTemp = saveTemp;
    }

    public String getSaveTimeHour() {
        return saveTimeHour;
    }

    public void setSaveTimeHour(String saveTimeHour) {
        this.saveTimeHour = saveTimeHour;
    }

    public String getSaveTimeMinute() {
        return saveTimeMinute;
    }

    public void setSaveTimeMinute(String saveTimeMinute) {
        this.saveTimeMinute = saveTimeMinute;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
