/*
 * Checks that GsonUtils maps lock server JSON onto the app's model classes: String2List turns a
 * JSON array into a list of the given class, and string2Object turns one JSON object into an
 * instance of it. The fields are read back through getters named after the JSON keys.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class GsonUtilsTest {

    @Test
    public void lockServerArrayBecomesItsObjects() {
        // The second element carries only useraccount, yet the list still has two entries, so an
        // object with missing keys is kept rather than dropped.
        List<?> list = GsonUtils.String2List(
                "[{\"useraccount\":\"13800000000\",\"nickname\":\"Li\",\"usertimeset\":\"00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31\"},"
                        + "{\"useraccount\":\"13900000000\"}]", UserInfo.class);

        assertEquals(2, list.size());
        UserInfo first = (UserInfo) list.get(0);
        assertEquals("13800000000", first.getUseraccount());
        assertEquals("Li", first.getNickname());
        assertEquals("13900000000", ((UserInfo) list.get(1)).getUseraccount());
    }

    @Test
    public void lockServerObjectBecomesItsObject() {
        // string2Object returns a plain Object, so the caller casts it to the class it passed in.
        UpdateVer ver = (UpdateVer) GsonUtils.string2Object(
                "{\"appVersion\":\"1.2.0\",\"appUrl\":\"http://127.0.0.1/lock.bin\"}", UpdateVer.class);

        assertEquals("1.2.0", ver.getAppVersion());
        assertEquals("http://127.0.0.1/lock.bin", ver.getAppUrl());
    }
}
