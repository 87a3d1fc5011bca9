/*
 * Table-mapped record of a device entry used with scenes. It holds an icon string, a deviceName,
 * an operateType, a pwd string and a delaySec count, each reached through a direct getter and
 * setter.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_scenedevice_model") public class SceneDeviceModel {

  private int id;
  private String icon;
  private String deviceName;
  private int operateType;
  private String pwd;
  /**
   * delaySec starts at 0, so an unset delay and an explicit zero delay look the same.
   */
  private int delaySec;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public int getOperateType() {
    return operateType;
  }

  public void setOperateType(int operateType) {
    this.operateType = operateType;
  }

  public String getPwd() {
    return pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public int getDelaySec() {
    return delaySec;
  }

  public void setDelaySec(int delaySec) {
    this.delaySec = delaySec;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }
}
