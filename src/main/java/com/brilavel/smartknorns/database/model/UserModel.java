/*
 * A plain holder for the user row: private fields with getters and setters and no checks, mapped
 * by the afinal @Table annotation with id as the @Id key column. Every profile value except id is
 * text, so numbers such as points and dates such as birthday are neither parsed nor checked here.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The logged-in user's profile, one row of norvoro_user.
 */
@Table(name = "norvoro_user")
public class UserModel {
    @Id(column = "id")
    private int id;
    private String userid;
    private String nickname;
    private String pwd;
    private String mobilenum;
    private String sex;
    private String birthday;
    private String points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors spell the property userId while the field is userid, so a lookup by bean
     * property and one by field name do not match in case.
     */
    public String getUserId() {
        return userid;
    }

    public void setUserId(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMobilenum() {
        return mobilenum;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
