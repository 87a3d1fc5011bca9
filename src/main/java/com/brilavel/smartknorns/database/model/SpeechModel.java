/*
 * Persisted speech entry: a speechName, a speechType and a relationId string, keyed by the afinal
 * id column.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_speech")
public class SpeechModel {

  @Id(column = "id")
  private int id;
  private String speechName;
  /**
   * speechType and relationId are unchecked Strings. A relationId that holds a numeric id must be
   * parsed by the caller, and every field is null until set.
   */
  private String speechType;
  private String relationId;//关联的设备ID或遥控器ID

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getSpeechName() {
    return speechName;
  }

  public void setSpeechName(String speechName) {
    this.speechName = speechName;
  }

  public String getSpeechType() {
    return speechType;
  }

  public void setSpeechType(String speechType) {
    this.speechType = speechType;
  }

  public String getRelationId() {
    return relationId;
  }

  public void setRelationId(String relationId) {
    this.relationId = relationId;
  }
}
