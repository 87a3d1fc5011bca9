/*
 * Persisted scene remote-control panel: a controlPannelName, an icon string and a codeNo, keyed by
 * the afinal id column.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_sceneremotecontrol_model")
public class SceneRemoteControlModel {

  @Id(column = "id") private int id;
  private String controlPannelName;
  private String icon;
  /**
   * codeNo reads 0 until set, and nothing here checks it against any range.
   */
  private int codeNo;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getControlPannelName() {
    return controlPannelName;
  }

  public void setControlPannelName(String controlPannelName) {
    this.controlPannelName = controlPannelName;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public int getCodeNo() {
    return codeNo;
  }

  public void setCodeNo(int codeNo) {
    this.codeNo = codeNo;
  }
}
