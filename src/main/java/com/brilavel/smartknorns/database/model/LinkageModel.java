/*
 * Persisted linkage entry, identified by linkageNum, that points at a scene through sceneId. It
 * records in one String per kind whether it has temperature, humidity, lum, timer, body, doorbell,
 * doorbell node, gas, magnetometer, device state, PLC and DoorLockDSM parts. isDo and needPush are
 * Strings too, so the encoding of every flag is fixed by the code that writes it, not here. afinal
 * maps the class to its table with id as the key, and the other columns are named after the
 * fields.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_linkage")
public class LinkageModel {

    /**
     * id is the afinal key column and linkageNum is a separate String. The two identifiers are
     * independent, and neither is checked for uniqueness here.
     */
    @Id(column = "id")
    private int id;
    private String linkageNum;
    private String sceneId;

    /**
     * Every has* field starts null, so readers must handle null as well as whatever values the
     * writer uses.
     */
    private String hasTemp;
    private String hasHum;
    private String hasLum;
    private String hasTimer;
    private String hasBody;
    /**
     * addtime is a String, so its format comes from the caller; nothing here parses or orders it.
     */
    private String addtime;

    private String hasDoorbell;
    private String hasDoorbellNode;
    private String hasGas;
    private String hasMagnetometer;

    /**
     * isDo and needPush are strings like the has* flags, so comparisons against them must use
     * equals, not ==.
     */
    private String isDo;
    private String needPush;
    private String hasDeviceState;
    private String hasPlc;
    private String hasDoorLockDSM;

    public String getHasPlc() {
        return hasPlc;
    }

    public void setHasPlc(String hasPlc) {
        this.hasPlc = hasPlc;
    }

    public String getHasDeviceState() {
        return hasDeviceState;
    }

    public void setHasDeviceState(String hasDeviceState) {
        this.hasDeviceState = hasDeviceState;
    }

    public String getNeedPush() {
        return needPush;
    }

    public void setNeedPush(String needPush) {
        this.needPush = needPush;
    }

    public String getIsDo() {
        return isDo;
    }

    public void setIsDo(String isDo) {
        this.isDo = isDo;
    }

    public String getHasTimer() {
        return hasTimer;
    }

    public void setHasTimer(String hasTimer) {
        this.hasTimer = hasTimer;
    }

    public String getHasBody() {
        return hasBody;
    }

    public void setHasBody(String hasBody) {
        this.hasBody = hasBody;
    }

    public String getHasTemp() {
        return hasTemp;
    }

    public void setHasTemp(String hasTemp) {
        this.hasTemp = hasTemp;
    }

    public String getHasHum() {
        return hasHum;
    }

    public void setHasHum(String hasHum) {
        this.hasHum = hasHum;
    }

    public String getHasLum() {
        return hasLum;
    }

    public void setHasLum(String hasLum) {
        this.hasLum = hasLum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkageNum() {
        return linkageNum;
    }

    public void setLinkageNum(String linkageNum) {
        this.linkageNum = linkageNum;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getHasDoorbell() {
        return hasDoorbell;
    }

    public void setHasDoorbell(String hasDoorbell) {
        this.hasDoorbell = hasDoorbell;
    }

    public String getHasMagnetometer() {
        return hasMagnetometer;
    }

    public void setHasMagnetometer(String hasMagnetometer) {
        this.hasMagnetometer = hasMagnetometer;
    }

    public String getHasDoorbellNode() {
        return hasDoorbellNode;
    }

    public void setHasDoorbellNode(String hasDoorbellNode) {
        this.hasDoorbellNode = hasDoorbellNode;
    }

    public String getHasGas() {
        return hasGas;
    }
    
    /**
     * The hasDoorLockDSM accessors sit between getHasGas and setHasGas; the order of accessors in
     * the class has no effect.
     */
    public String getHasDoorLockDSM() {
        return hasDoorLockDSM;
    }

    public void setHasDoorLockDSM(String hasDoorLockDSM) {
        this.hasDoorLockDSM = hasDoorLockDSM;
    }

    public void setHasGas(String hasGas) {
        this.hasGas = hasGas;
    }
}
