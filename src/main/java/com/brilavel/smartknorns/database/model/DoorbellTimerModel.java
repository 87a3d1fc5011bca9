/*
 * Doorbell settings attached to a TimerModel entry, matching DoorbellDelayModel field for field.
 * The fields cover the on state, auto-open state, sound id, volume, manual and wireless opening
 * permissions, auto-off time and a button-close flag. Every member is a direct getter or setter,
 * and no value is checked or converted.
 */
package com.brilavel.smartknorns.database.model;

public class DoorbellTimerModel extends TimerModel {

  /**
   * Both flags start false on a new instance. They are read and written only through
   * isOn()/setOn() and isAutoOpenOn()/setAutoOpenOn().
   */
  private boolean isOn;
  private boolean isAutoOpenOn;
  private String soundId;//声音id
  private String voiceValue;//铃声音量
  /**
   * 允许手动开门
   */
  private boolean enableManu;
  /**
   * 允许无线拨码开门
   */
  private boolean enableWireless;
  /**
   * autoOffTime is text rather than a number, so its unit and format are set by whoever writes it;
   * it is null until set.
   */
  private String autoOffTime;
  private boolean enableButtonClose;

  public boolean isOn() {
    return isOn;
  }

  public void setOn(boolean on) {
    isOn = on;
  }

  public boolean isAutoOpenOn() {
    return isAutoOpenOn;
  }

  public void setAutoOpenOn(boolean autoOpenOn) {
    isAutoOpenOn = autoOpenOn;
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

  public boolean isEnableManu() {
    return enableManu;
  }

  public void setEnableManu(boolean enableManu) {
    this.enableManu = enableManu;
  }

  public boolean isEnableWireless() {
    return enableWireless;
  }

  public void setEnableWireless(boolean enableWireless) {
    this.enableWireless = enableWireless;
  }

  public String getAutoOffTime() {
    return autoOffTime;
  }

  public void setAutoOffTime(String autoOffTime) {
    this.autoOffTime = autoOffTime;
  }

  public boolean isEnableButtonClose() {
    return enableButtonClose;
  }

  public void setEnableButtonClose(boolean enableButtonClose) {
    this.enableButtonClose = enableButtonClose;
  }
}
