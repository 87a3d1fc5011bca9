/*
 * Doorbell settings layered on DelayModel: two on/off states, a sound id, a volume value, an
 * auto-off time and three permission flags. Each is reached only through a plain getter and setter
 * with no validation. It carries the same eight fields, with the same types, as
 * DoorbellTimerModel.
 */
package com.brilavel.smartknorns.database.model;

public class DoorbellDelayModel extends DelayModel {

  private boolean isOn;
  private boolean isAutoOpenOn;

  /**
   * soundId, voiceValue and autoOffTime are kept as text and start as null. Nothing here parses
   * them, so a value such as a volume stays whatever string the caller stored.
   */
  private String soundId;
  private String voiceValue;
  private boolean enableManu;
  private boolean enableWireless;
  private String autoOffTime;
  private boolean enableButtonClose;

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

  /**
   * The boolean getters use the is-prefix bean style, so isOn() and setOn() form the bean property
   * "on" for code that reads accessors by name.
   */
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
