/*
 * Persisted log entry of one button press. It records which control and which button were pressed,
 * the press time as a long, and the button's two name strings, keyed by the afinal id column.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_scene_record")
public class SceneRecordModel {

    @Id(column = "id")
    private int id;
    private int controlId;
    private int buttonId;
    /**
     * pressTime is a long, which holds values such as millisecond timestamps that would overflow
     * an int; its unit is set by the writer.
     */
    private long pressTime;
    private String buttonName;
    /**
     * buttonEname starts as an empty string while buttonName starts as null. A new record reports
     * "" for one and null for the other, so code that reads both must handle each case.
     */
    private String buttonEname = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public int getButtonId() {
        return buttonId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    public long getPressTime() {
        return pressTime;
    }

    public void setPressTime(long pressTime) {
        this.pressTime = pressTime;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getButtonEname() {
        return buttonEname;
    }

    public void setButtonEname(String buttonEname) {
        this.buttonEname = buttonEname;
    }
}
