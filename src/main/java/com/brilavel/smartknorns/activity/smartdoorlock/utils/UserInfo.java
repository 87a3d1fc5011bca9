package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import java.io.Serializable;

/**
 * One user of a lock as the lock server lists it (parsed with Gson).
 */
public class UserInfo implements Serializable {

    private String useraccount;// 用户账号
    private String nickname;// 用户昵称
    private String usertimeset;// 用户时效, e.g. 00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31

    public String getUseraccount() {
        return useraccount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsertimeset() {
        return usertimeset;
    }
}
