/*
 * Bean that afinal maps to one doorbell button and its settings: the device mac, a name, message
 * and sound ids, voiceValue, a start and end time and three switches. The constructors build it in
 * steps: an empty one for the mapper, one taking the node id and on state, and one that also sets
 * the list slot by chaining to the two-argument one. Serializable lets a whole node pass through
 * Java serialization.
 */
package com.brilavel.smartknorns.database.model;

import java.io.Serializable;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A button (node) of a doorbell, one row of norvoro_doorbell_node. Its id is the node id the
 * doorbell gives, so the key is text.
 */
@Table(name = "norvoro_doorbell_node")
public class DoorbellNodeModel implements Serializable {
    /**
     * Text key, so two nodes with the same id string address the same row; both non-empty
     * constructors take it as their first argument.
     */
    @Id(column = "id")
    private String id;
    private String mac;
    private String name;
    private String msgId;
    private String soundId;
    private String voiceValue;
    private String startTime;
    private String endTime;
    /**
     * Not part of the key; it stays 0 unless the three-argument constructor or setPosition sets
     * it.
     */
    private int position;
    /**
     * The three switches start false; the accessors drop the is prefix, so setOn, setPush and
     * setSilenceOn are the writers.
     */
    private boolean isOn;
    private boolean isPush;
    private boolean isSilenceOn;

    /**
     * No-argument constructor that lets the mapper create instances by reflection before it fills
     * the fields.
     */
    public DoorbellNodeModel() {
    }

    public DoorbellNodeModel(String id, boolean isOn) {
        this.id = id;
        this.isOn = isOn;
    }

    /**
     * @param position the node's slot in the doorbell's node list
     */
    public DoorbellNodeModel(String id, int position, boolean isOn) {
        // Chains to the two-argument constructor for id and isOn, then adds the slot; every other
        // field stays null or false.
        this(id, isOn);
        this.position = position;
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

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getVoiceValue() {
        return voiceValue;
    }

    public void setVoiceValue(String voiceValue) {
        this.voiceValue = voiceValue;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        this.isOn = on;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setPush(boolean push) {
        this.isPush = push;
    }

    public boolean isSilenceOn() {
        return isSilenceOn;
    }

    public void setSilenceOn(boolean silenceOn) {
        this.isSilenceOn = silenceOn;
    }
}
